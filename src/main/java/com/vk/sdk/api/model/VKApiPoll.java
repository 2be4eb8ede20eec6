/*
 * Parses a poll attachment with its question, vote total, answers and the ids of the chosen
 * answers. Answer holds one option with its votes and rate.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A poll (polls.getById, poll attachments).
 */
public class VKApiPoll extends VKAttachments.VKApiAttachment {
    public int id;
    public int owner_id;
    public String question;
    public int votes;
    public VKList<Answer> answers;
    public int[] answer_ids;
    /** "anonymous" */
    public boolean isAnonymous;
    public boolean multiple;
    public boolean is_board;
    public VKApiPollBackground background;

    @Override
    public VKApiPoll parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        // The JSON key "anonymous" differs from the field name, so it is read by hand with
        // ParseUtils.parseBoolean.
        isAnonymous = ParseUtils.parseBoolean(from, "anonymous");
        return this;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getType() {
        return "poll";
    }

    public boolean isAnonymous() {
        return isAnonymous;
    }

    /** An answer {id, text, votes, rate}. */
    public static class Answer extends VKApiModel {
        public int id;
        public String text;
        public int votes;
        /**
         * rate comes from the JSON as a double, next to the integer vote count of the answer.
         */
        public double rate;

        @Override
        public Answer parse(JSONObject from) {
            fields = from;
            ParseUtils.fillFields(this, from);
            return this;
        }
    }
}
