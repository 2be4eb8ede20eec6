/*
 * Feedback payload that carries a free-text comment and no rating. Its query fragment is the
 * comment, URL-encoded, as a feedback parameter.
 */
package vigo.sdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.util.AppLog;
class CommentFeedbackResponse extends FeedbackPayload {

    private final String comment;

    CommentFeedbackResponse(String comment) {
        this.comment = comment;
    }

    @Override
    Integer getRating() {
        // A null rating marks this payload as comment-only.
        return null;
    }

    @Override
    String toQuery() {
        try {
            // Form encoding with UTF-8, so "bad video" becomes "&feedback=bad+video". The leading
            // ampersand means the fragment is appended to an existing query.
            return "&feedback=" + URLEncoder.encode(comment, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            AppLog.error("CommentFeedbackResponse", "Failed to encode the comment", e);
            // If encoding fails, no feedback parameter is added at all.
            return "";
        }
    }
}
