/*
 * Reports a user, sending the reason string as the "type" parameter, and returns the server's
 * integer result or null.
 */
package app.vk.task;

import app.util.AppLog;
import app.util.MessageText;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportUser extends ChainedTask<Integer> {
    private String reportReason;
    private int reportType;
    private int userId;

    public ReportUser(int type, int userId, String reason) {
        this.reportType = type;
        this.userId = userId;
        this.reportReason = reason;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        VKParameters params = VKParameters.from("user_id", userId, "type", reportReason);
        VKRequest request;
        // Only report type 6 leads to a request; every other type returns null at once.
        switch (reportType) {
            case 6:
                request = VKApi.users().report(params);
                break;
            default:
                return null;
        }

        Object response = MessageText.executeRequest(request);
        // A null or non-JSON result gives null; a JSONException while reading "response" is logged
        // with code 1024 and also gives null.
        if( response != null && response instanceof JSONObject) {
            try {
                return ((JSONObject) response).getInt("response");
            } catch (JSONException e) {
                AppLog.errorWithThrowable(1024, e);
            }
        }
        return null;
    }
}
