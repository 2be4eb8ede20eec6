/*
 * Casts a vote in a poll through polls.addVote and reports the number the API returns. The
 * constructor fixes the owner, poll, answer ids and board flag. call joins the answer ids with
 * commas, sends the request through MessageText.executeRequest and reads the integer under
 * response. VoteHolder is a Parcelable that carries one answer with its voted and anonymous marks.
 */
package com.welvevik.vkfree.commands;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import java.util.ArrayList;

import org.json.JSONObject;

import app.util.MessageText;
import app.vk.task.ChainedTask;

/**
 * Votes in a poll for the given answers.
 */
public class AddVoteCommand extends ChainedTask<Integer> {

    /** One answer of a poll, as a poll view hands it around. */
    public static class VoteHolder implements Parcelable {
        public int ownerId;
        public int pollId;
        public long answerId;
        public boolean isBoard;
        public boolean voted;
        public boolean anonymous;

        public VoteHolder(int ownerId, int pollId, long answerId, boolean isBoard) {
            this.ownerId = ownerId;
            this.pollId = pollId;
            this.answerId = answerId;
            this.isBoard = isBoard;
        }

        /**
         * Reads in exactly the order writeToParcel writes: two ints, a long, then three bytes.
         * Java evaluates the this(...) arguments left to right, so the first four reads land in
         * ownerId, pollId, answerId and isBoard.
         */
        protected VoteHolder(Parcel in) {
            this(in.readInt(), in.readInt(), in.readLong(), in.readByte() != 0);
            voted = in.readByte() != 0;
            anonymous = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ownerId);
            dest.writeInt(pollId);
            dest.writeLong(answerId);
            dest.writeByte((byte) (isBoard ? 1 : 0));
            dest.writeByte((byte) (voted ? 1 : 0));
            dest.writeByte((byte) (anonymous ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<VoteHolder> CREATOR = new Creator<VoteHolder>() {
            @Override
            public VoteHolder createFromParcel(Parcel in) {
                return new VoteHolder(in);
            }

            @Override
            public VoteHolder[] newArray(int size) {
                return new VoteHolder[size];
            }
        };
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
        // For answers 11 and 12 the answer_ids value is "11,12", and the board flag goes out as 1
        // or 0.
        VKParameters params = VKParameters.from("owner_id", ownerId, "poll_id", pollId,
                "answer_ids", TextUtils.join(",", answerIds), "is_board", isBoard ? 1 : 0);
        Object response = MessageText.executeRequest(new VKRequest("polls.addVote", params));
        if (response instanceof JSONObject) {
            // optInt gives 0 when response is missing or not a number. Any response that is not a
            // JSONObject yields null.
            return ((JSONObject) response).optInt("response");
        }
        return null;
    }
}
