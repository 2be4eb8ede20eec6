/*
 * POSTs a JSON message to a remote answering service and returns the reply text. The constructor
 * builds the JSON body, adding a value derived from the current session user, and parseResponse
 * extracts the "Message" field from the JSON reply.
 */
package app.network.request;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.model.VKApiUserFull;

import api.VkSession;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BotAnswerRequest extends BaseHttpRequest<String> {

    public BotAnswerRequest(String message) {

        setMethod(1);

        final HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        setHeaders(headers);

        setUrl("https://botomaker.ru/api/get_answer.php");

        final JSONObject jobj = new JSONObject();
        final VKApiUserFull user = VkSession.getInstance().getCurrentUser();
        try {
            // The current user's sex field value 1 is sent as 2 and any other value as 1; when the
            // session has no current user, 1 is sent.
            if (user != null) {
                jobj.put("", user.sex == 1 ? 2 : 1);
            } else {
                jobj.put("", 1);
            }
            jobj.put("DisableMat", true);

            jobj.put("Message", message);
        } catch (JSONException e) {
        }
        // The body is serialized once here, so changes made to the session user later do not
        // affect this request.
        setBody(jobj.toString());

        setPriority(2);
        connectTimeout = 10000;
        readTimeout = 30000;
    }

    @Override
    protected String parseResponse(InputStream stream, int length) throws IOException, ExceptionWithErrorCode {
        InputStreamReader is = null;
        BufferedReader reader = null;
        try {
            is = new InputStreamReader(stream, "UTF-8");
            reader = new BufferedReader(is);
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line breaks, so a multi-line reply is joined into one string before
            // parsing.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            JSONObject jobj = new JSONObject(sb.toString());
            // A missing "Message" key throws a JSONException just as malformed JSON does, and both
            // become error code 20.
            return jobj.getString("Message");
        } catch (JSONException e1) {
            throw new ExceptionWithErrorCode(e1).setErrorCode(20);
        } finally {
            // The reader is closed first; closing it also closes the wrapped reader and the body
            // stream.
            if (reader != null) {
                reader.close();
            }
            if (is != null) {
                is.close();
            }
        }
    }
}
