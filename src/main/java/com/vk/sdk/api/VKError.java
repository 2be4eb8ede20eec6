package com.vk.sdk.api;

import org.json.JSONObject;

/**
 * An error of a request: a transport error (negative codes) or VK's {"error":{...}} object
 * (then errorCode is VK's error_code).
 */
public class VKError extends Exception {
    public static final int VK_API_ERROR = -101;
    public static final int VK_CANCELED = -102;
    public static final int VK_JSON_FAILED = -104;
    public static final int VK_REQUEST_HTTP_FAILED = -105;

    public int errorCode;
    public String errorMessage;
    public String errorReason;
    public VKError apiError;
    public VKRequest request;
    public String captchaSid;
    public String captchaImg;
    public String redirectUri;

    public VKError(int errorCode) {
        this.errorCode = errorCode;
    }

    /** @param json VK's error object, or a root object holding it under "error" */
    public VKError(JSONObject json) {
        JSONObject error = json.optJSONObject("error");
        if (error != null) {
            json = error;
        }
        errorCode = json.optInt("error_code", VK_API_ERROR);
        errorMessage = json.optString("error_msg", null);
        captchaSid = json.optString("captcha_sid", null);
        captchaImg = json.optString("captcha_img", null);
        redirectUri = json.optString("redirect_uri", null);
    }

    @Override
    public String getMessage() {
        return "VKError " + errorCode + ": " + (errorMessage != null ? errorMessage : errorReason);
    }
}
