package com.welvevik.vkfree.commands;

import android.text.TextUtils;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

import app.util.MessageText;
import app.vk.task.ChainedTask;

/**
 * Votes in a poll for the given answers.
 */
public class AddVoteCommand extends ChainedTask<Integer> {

    /** One answer of a poll, as a poll view hands it around. */
    public static class VoteHolder implements Serializable {
        public int ownerId;
        public int pollId;
        public long answerId;
        public boolean isBoard;

        public VoteHolder(int ownerId, int pollId, long answerId, boolean isBoard) {
            this.ownerId = ownerId;
            this.pollId = pollId;
            this.answerId = answerId;
            this.isBoard = isBoard;
        }
    }

    private final int ownerId;
    private final int pollId;
    private final ArrayList<Long> answerIds;
    private final boolean isBoard;

    public AddVoteCommand(int ownerId, int pollId, ArrayList<Long> answerIds, boolean isBoard) {
        this.ownerId = ownerId;
        this.pollId = pollId;
        this.answerIds = answerIds;
        this.isBoard = isBoard;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        VKParameters params = VKParameters.from("owner_id", ownerId, "poll_id", pollId,
                "answer_ids", TextUtils.join(",", answerIds), "is_board", isBoard ? 1 : 0);
        Object response = MessageText.executeRequest(new VKRequest("polls.addVote", params));
        if (response instanceof JSONObject) {
            return ((JSONObject) response).optInt("response");
        }
        return null;
    }
}
