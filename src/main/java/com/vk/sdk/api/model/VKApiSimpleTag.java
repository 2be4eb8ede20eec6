/*
 * Holds a tag with an id and a name; getId lets lists look it up by id through Identifiable.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A tag {id, name}.
 */
public class VKApiSimpleTag extends VKApiModel implements Identifiable {
    public int id;
    public String name;

    @Override
    public VKApiSimpleTag parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }

    @Override
    public int getId() {
        return id;
    }
}
