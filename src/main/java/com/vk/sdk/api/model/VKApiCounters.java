/*
 * Holds counts for a user page, a community page or the app menu. parse keeps the JSON and lets
 * ParseUtils.fillFields set the counters.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * Counters of a user or community, or the menu counters (execute.getInfo).
 */
public class VKApiCounters extends VKApiModel {
    /**
     * One class serves several responses, so which of these counters carry values depends on the
     * response the object came from.
     */
    public int friends;
    public int online_friends;
    public int mutual_friends;
    public int followers;
    public int subscriptions;
    public int pages;
    public int groups;
    public int photos;
    public int user_photos;
    public int videos;
    public int audios;
    public int docs;
    public int topics;
    public int stories;
    public int messages;
    public int notifications;
    public int gifts;
    public int albums;
    public int articles;
    public int market;

    @Override
    public VKApiCounters parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }
}
