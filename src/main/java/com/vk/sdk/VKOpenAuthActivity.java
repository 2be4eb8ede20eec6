/*
 * Shows either the VK sign-in page or a validation page passed in the intent, inside a WebView. It
 * watches every navigation for the redirect address. When the redirect arrives, the activity
 * finishes: it returns RESULT_OK with the URL fragment if that fragment holds an access token, and
 * RESULT_CANCELED otherwise. VKSdk.processActivityResult then reads the fragment.
 */
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The VK OAuth page (or the validation page of "extra-validation-url") in a WebView.
 * Ends with RESULT_OK and the token fragment of the redirect in {@link #EXTRA_TOKEN_DATA}.
 */
public class VKOpenAuthActivity extends Activity {
    static final String EXTRA_TOKEN_DATA = "extra-token-data";
    static final String EXTRA_VALIDATION_URL = "extra-validation-url";
    static final String EXTRA_SCOPE = "extra-scope";
    static final String EXTRA_REVOKE = "extra-revoke";
    /**
     * The redirect address is fixed when the instance is created, from the current OAuth host. The
     * authorize URL and the redirect check both use this same value.
     */
    private final String redirectUrl = VKSdk.getOAuthUrl() + "blank.html";

    public static Intent createIntent(Context context) {
        return new Intent(context, VKOpenAuthActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the redirect page itself.
                return checkRedirect(url);
            }
        });
        setContentView(webView);
        // A validation URL from the intent takes precedence. Only without one is the authorize URL
        // built.
        String url = getIntent().getStringExtra(EXTRA_VALIDATION_URL);
        if (url == null) {
            // The scope arrives already comma-joined from VKSdk.login. response_type "token" makes
            // the token come back in the redirect's fragment.
            url = Uri.parse(VKSdk.getOAuthUrl() + "authorize").buildUpon()
                    .appendQueryParameter("client_id", String.valueOf(VKSdk.getAppId()))
                    .appendQueryParameter("scope", getIntent().getStringExtra(EXTRA_SCOPE))
                    .appendQueryParameter("redirect_uri", redirectUrl)
                    .appendQueryParameter("display", "mobile")
                    .appendQueryParameter("response_type", "token")
                    .appendQueryParameter("v", VKSdk.getApiVersion())
                    .appendQueryParameter("revoke", getIntent().getBooleanExtra(EXTRA_REVOKE, false) ? "1" : "0")
                    .build().toString();
        }
        webView.loadUrl(url);
    }

    private boolean checkRedirect(String url) {
        // Any other address loads as usual inside the WebView.
        if (!url.startsWith(redirectUrl)) {
            return false;
        }
        // The encoded fragment is passed on unchanged. tokenFromUrlString decodes its values
        // later.
        String fragment = Uri.parse(url).getEncodedFragment();
        if (fragment != null && fragment.contains("access_token=")) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_TOKEN_DATA, fragment));
        } else {
            // A redirect without a token ends as canceled, which processActivityResult reports as
            // VK_CANCELED.
            setResult(RESULT_CANCELED);
        }
        finish();
        return true;
    }
}
