package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * Voters for one answer of a poll: {answer_id, users{count, items}}.
 */
public class VKApiAnswerUsers extends VKApiModel {
    public int answer_id;
    public VKUsersArray users;

    @Override
    public VKApiAnswerUsers parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }
}
