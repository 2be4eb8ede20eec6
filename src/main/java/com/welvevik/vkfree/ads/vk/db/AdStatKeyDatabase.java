package com.welvevik.vkfree.ads.vk.db;

import app.coroutines.DatabaseBase;

import stats.StatKeyDao;

public abstract class AdStatKeyDatabase extends DatabaseBase {

    public abstract StatKeyDao getStatKey();
}
