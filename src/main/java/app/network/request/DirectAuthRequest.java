package app.network.request;

import android.net.Uri;

import com.vk.sdk.VKSdk;
import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.inapp.auth.AuthData;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.welvevik.vkfree.utils.StringUtils;

import app.util.StreamUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Direct sign-in with login and password at the OAuth server (the setting vk.oauth.url, by default VK's);
 * the answer, a token or an error (wrong password, captcha, validation), is an {@link AuthData}.
 */
public class DirectAuthRequest extends BaseHttpRequest<AuthData> {

    public DirectAuthRequest(String username, String password, String captchaSid, String captchaKey) {
        setMethod(1);
        setUrl(VKSdk.getOAuthUrl() + "token");
        Uri.Builder form = new Uri.Builder()
                .appendQueryParameter("grant_type", "password")
                .appendQueryParameter("client_id", TheApp.getAppContext().getString(R.string.vk_id))
                .appendQueryParameter("client_secret", StringUtils.getServerKey())
                .appendQueryParameter("username", username)
                .appendQueryParameter("password", password)
                .appendQueryParameter("2fa_supported", "1");
        if (captchaSid != null && captchaKey != null) {
            form.appendQueryParameter("captcha_sid", captchaSid).appendQueryParameter("captcha_key", captchaKey);
        }
        setBody(form.build().getEncodedQuery());
        // errors (wrong password, captcha) come with 400 and 401 and a JSON body
        setAcceptedCodes(new ArrayList<>(Arrays.asList(200, 400, 401)));
    }

    @Override
    protected String getContentType() {
        return "application/x-www-form-urlencoded";
    }

    @Override
    protected AuthData parseResponse(InputStream stream, int length) throws ExceptionWithErrorCode {
        try {
            return new AuthData(new JSONObject(StreamUtils.readString(stream)));
        } catch (JSONException | NullPointerException e) {
            throw new ExceptionWithErrorCode(e).setErrorCode(20);
        }
    }
}
