/*
 * Fetches the Mat configuration with GET from the URL supplied by TheApp. It reads the whole body
 * as UTF-8 text, parses it as a JSON object and wraps that object in MatResponseLevels.
 */
package app.network.request;

import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.network.MatResponseLevels;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class MatLevelsRequest extends BaseHttpRequest<MatResponseLevels> {

    public MatLevelsRequest() {
        setMethod(0);
        // The URL is taken once at construction, so a later change to the configured URL affects
        // only new instances.
        setUrl(TheApp.getMatConfigUrl());
        setPriority(2);
        connectTimeout = 10000;
        readTimeout = 30000;
    }

    @Override
    protected MatResponseLevels parseResponse(InputStream stream, int length) throws IOException, ExceptionWithErrorCode {
        InputStreamReader is = null;
        BufferedReader reader = null;
        try {
            is = new InputStreamReader(stream, "UTF-8");
            reader = new BufferedReader(is);
            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are concatenated without their line breaks; this does not change JSON
            // structure outside string values.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            JSONObject jobj = new JSONObject(sb.toString());
            return new MatResponseLevels(jobj);
        } catch (JSONException e1) {
            // A body that is not a JSON object becomes error code 20; I/O errors propagate as
            // IOException and become code 1 in handleError.
            throw new ExceptionWithErrorCode(e1).setErrorCode(20);
        } finally {
            if (reader != null) {
                reader.close();
            }
            if (is != null) {
                is.close();
            }
        }
    }
}
