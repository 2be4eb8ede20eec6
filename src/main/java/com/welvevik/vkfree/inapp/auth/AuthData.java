package com.welvevik.vkfree.inapp.auth;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The answer of the direct sign-in (oauth token with login and password): a token, or the error and what it asks for.
 */
public class AuthData implements Serializable {
    public final String accessToken;
    public final String userId;
    public final String error;
    public final String captchaSid;
    public final String captchaImg;
    public final String validationUrl;

    public AuthData(JSONObject json) {
        accessToken = json.optString("access_token", null);
        userId = json.has("user_id") ? String.valueOf(json.optLong("user_id")) : null;
        error = json.optString("error", null);
        captchaSid = json.optString("captcha_sid", null);
        captchaImg = json.optString("captcha_img", null);
        validationUrl = json.optString("redirect_uri", null);
    }
}
