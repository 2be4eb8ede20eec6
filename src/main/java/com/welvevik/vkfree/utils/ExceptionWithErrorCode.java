/*
 * Gathers failures into one error type with a numeric code, an optional subcode and message, and
 * captcha or validation details when VK sends them. The VKError constructor maps VK's codes, and
 * the setters let other code build errors with codes of its own.
 */
package com.welvevik.vkfree.utils;

import com.vk.sdk.api.VKError;

import java.io.Serializable;

/**
 * Error of a command. Codes: 1 no network, 2 http, 3 file, 4 database, 8 authorization,
 * 13 web page, 16 VK API error (subcode = VK error_code), 20 bad response.
 */
public class ExceptionWithErrorCode extends Exception {

    public static class CaptchaInfo implements Serializable {
        public String captchaSid;
        public String captchaImageUrl;
        public String validationUrl;
    }

    private int errorCode;
    private int errorSubcode;
    private String errorMessage;
    private String tag;
    private CaptchaInfo details;

    public ExceptionWithErrorCode() {
    }

    public ExceptionWithErrorCode(Throwable cause) {
        super(cause);
        errorMessage = cause.getMessage();
    }

    public ExceptionWithErrorCode(VKError error) {
        // Code -101 wraps an API error; its inner apiError carries the real code and message, so
        // the rest of the mapping reads that one.
        if (error.errorCode == -101 && error.apiError != null) {
            error = error.apiError;
        }

        errorMessage = error.errorMessage != null ? error.errorMessage : error.errorReason;
        // For example, -105 becomes 1, any other negative code becomes 2, code 5 becomes 8 with
        // subcode 5, and code 14 becomes 16 with subcode 14.
        if (error.errorCode == -105) {
            errorCode = 1;
        } else if (error.errorCode < 0) {
            errorCode = 2;
        } else {
            errorCode = error.errorCode == 5 ? 8 : 16;
            errorSubcode = error.errorCode;
        }

        // Details are made when either a captcha sid or a redirect URI is present; otherwise
        // getDetails returns null.
        if (error.captchaSid != null || error.redirectUri != null) {
            details = new CaptchaInfo();
            details.captchaSid = error.captchaSid;
            details.captchaImageUrl = error.captchaImg;
            details.validationUrl = error.redirectUri;
        }
    }

    public ExceptionWithErrorCode setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public ExceptionWithErrorCode setErrorSubcode(int errorSubcode) {
        this.errorSubcode = errorSubcode;
        return this;
    }

    public int getErrorSubcode() {
        return errorSubcode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public CaptchaInfo getDetails() {
        return details;
    }

    /**
     * The user can clear the error himself: VK asks to validate the account.
     */
    public boolean isRecoverable() {
        return errorCode == 16 && errorSubcode == 17;
    }

    @Override
    public String getMessage() {
        // Without a message the codes stand in, for example "error 16/17" for a validation
        // request.
        return errorMessage != null ? errorMessage : "error " + errorCode + "/" + errorSubcode;
    }
}
