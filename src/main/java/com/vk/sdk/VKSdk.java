package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.vk.sdk.api.VKError;

/**
 * Entry point of the SDK. Keeps a token per account; requests are signed with the token of the
 * account set by {@link #setCurrentUserId(String)}.
 */
public class VKSdk {
    public static boolean DEBUG = false;
    public static boolean DEBUG_API_ERRORS = false;

    /** VK API version the requests ask for. */
    public static final String API_VERSION = "5.131";

    private static int sAppId;
    private static volatile String sCurrentUserId;

    public static void initialize(Context context, int appId, String userId) {
        VKUIHelper.setApplicationContext(context);
        sAppId = appId;
        setCurrentUserId(userId);
    }

    public static int getAppId() {
        return sAppId;
    }

    public static String getApiVersion() {
        return API_VERSION;
    }

    /** VK's sign-in host (the OAuth page and direct sign-in); the system property "vk.oauth.url" replaces it. */
    public static String getOAuthUrl() {
        return System.getProperty("vk.oauth.url", "https://oauth.vk.com/");
    }

    public static void setCurrentUserId(String userId) {
        sCurrentUserId = userId;
    }

    static VKAccessToken currentToken() {
        return VKAccessToken.load(VKUIHelper.getApplicationContext(), sCurrentUserId);
    }

    /** @return true when the account has a stored token that has not expired */
    public static boolean wakeUpSession(Context context, String userId) {
        VKUIHelper.setApplicationContext(context);
        VKAccessToken token = VKAccessToken.load(context, userId);
        return token != null && !token.isExpired();
    }

    public static void saveTokenToSharedPreferences(VKAccessToken token) {
        token.save(VKUIHelper.getApplicationContext());
    }

    public static void logout(String userId) {
        VKAccessToken.remove(VKUIHelper.getApplicationContext(), userId);
    }

    /** Opens the OAuth page; the result comes to the fragment's onActivityResult. */
    public static void login(Fragment fragment, boolean revoke, String[] scope) {
        Intent intent = VKOpenAuthActivity.createIntent(fragment.requireContext())
                .putExtra(VKOpenAuthActivity.EXTRA_SCOPE, scope == null ? "" : String.join(",", scope))
                .putExtra(VKOpenAuthActivity.EXTRA_REVOKE, revoke);
        fragment.startActivityForResult(intent, VKServiceActivity.VKServiceType.Authorization.getOuterCode());
    }

    /** @return false when the request code is not the SDK's or no token came back */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != VKServiceActivity.VKServiceType.Authorization.getOuterCode()
                && requestCode != VKServiceActivity.VKServiceType.Validation.getOuterCode()) {
            return false;
        }
        return processActivityResult(resultCode, data, callback);
    }

    public static boolean processActivityResult(int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        VKAccessToken token = resultCode == Activity.RESULT_OK && data != null
                ? VKAccessToken.tokenFromUrlString(data.getStringExtra(VKOpenAuthActivity.EXTRA_TOKEN_DATA)) : null;
        if (token == null) {
            if (callback != null) {
                callback.onError(new VKError(VKError.VK_CANCELED));
            }
            return false;
        }
        saveTokenToSharedPreferences(token);
        if (callback != null) {
            callback.onResult(token);
        }
        return true;
    }
}
