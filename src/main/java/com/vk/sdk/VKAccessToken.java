/*
 * Holds one account's access token, which is either built directly or parsed from a query-style
 * string. The same format serves two purposes: the fragment of the OAuth redirect, and the string
 * that save writes to the "vk_sdk_tokens" preferences under the user id. Because of this, load can
 * reuse tokenFromUrlString to read a stored token.
 */
package com.vk.sdk;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

/**
 * An access token of one account; stored in the SDK's shared preferences under the account's user id.
 */
public class VKAccessToken {
    private static final String PREFS = "vk_sdk_tokens";

    public String accessToken;
    public String userId;
    public int expiresIn;
    public long created;

    public static VKAccessToken createToken(String accessToken, String userId) {
        VKAccessToken token = new VKAccessToken();
        token.accessToken = accessToken;
        token.userId = userId;
        token.created = System.currentTimeMillis();
        return token;
    }

    /** Reads the fragment part of the OAuth redirect: access_token=..&expires_in=..&user_id=.. */
    public static VKAccessToken tokenFromUrlString(String fragment) {
        if (fragment == null) {
            return null;
        }
        // The prefix exists only so that Uri can read the fragment as a query string and decode
        // each value.
        Uri uri = Uri.parse("vk://token?" + fragment);
        String accessToken = uri.getQueryParameter("access_token");
        if (TextUtils.isEmpty(accessToken)) {
            return null;
        }
        VKAccessToken token = createToken(accessToken, uri.getQueryParameter("user_id"));
        String expires = uri.getQueryParameter("expires_in");
        // Zero stands for no expiry. A value that is not a number throws NumberFormatException.
        token.expiresIn = TextUtils.isEmpty(expires) ? 0 : Integer.parseInt(expires);
        // A stored token carries "created", which restores its original time. A redirect fragment
        // lacks it, so the creation time stays at now.
        String created = uri.getQueryParameter("created");
        if (!TextUtils.isEmpty(created)) {
            token.created = Long.parseLong(created);
        }
        return token;
    }

    public boolean isExpired() {
        // Example: with expiresIn 86400 and created 1000, the token expires after 86,401,000 ms.
        // The 1000L keeps the product in long arithmetic.
        return expiresIn > 0 && expiresIn * 1000L + created < System.currentTimeMillis();
    }

    /**
     * This writes the keys that tokenFromUrlString reads. Both strings are encoded so that an "&"
     * or "=" inside them cannot split a pair.
     */
    String serialize() {
        return "access_token=" + Uri.encode(accessToken) + "&user_id=" + Uri.encode(userId)
                + "&expires_in=" + expiresIn + "&created=" + created;
    }

    void save(Context context) {
        // apply writes in the background, and saving again replaces the earlier token for the same
        // user.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(userId, serialize()).apply();
    }

    static VKAccessToken load(Context context, String userId) {
        if (context == null || userId == null) {
            return null;
        }
        return tokenFromUrlString(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(userId, null));
    }

    static void remove(Context context, String userId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(userId).apply();
    }

    /** The token of the account chosen by {@link VKSdk#setCurrentUserId(String)}, or null. */
    public static VKAccessToken currentToken() {
        return VKSdk.currentToken();
    }
}
