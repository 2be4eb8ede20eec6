package com.welvevik.vkfree.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import api.IntentFactory;
import app.prefs.GeneralPrefs;

/**
 * The launcher: the login screen when no account is active, else the main screen, through the PIN lock when one is set.
 */
public class StartupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(GeneralPrefs.getActiveUserId())) {
            startActivity(IntentFactory.openLoginScreen());
        } else if (!TextUtils.isEmpty(GeneralPrefs.getPin())) {
            startActivity(IntentFactory.openStart());
        } else {
            startActivity(IntentFactory.openMainScreen());
        }
        finish();
    }
}
