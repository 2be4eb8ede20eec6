/*
 * Turns API errors into UI reactions. handleApiError shows a captcha dialog, restarts the app or
 * opens an error screen, depending on the error code and subcode. showValidation opens a
 * validation page when the error carries a validation URL, and otherwise opens the login screen.
 * The two logging helpers write only a fixed verbose tag and ignore their arguments.
 */
package com.welvevik.vkfree.utils;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.welvevik.vkfree.TheApp;
import com.vk.sdk.VKOpenAuthActivity;

import app.util.AppLog;
import app.vk.task.ApiTask;

import api.IntentFactory;

import app.dialog.CaptchaDialog;

public class ApiErrorHandler {

    public static void logMessage(String errorText, Object obj) {
        AppLog.verboseTagged(32);
    }

    public static void logWarning(String errorText) {
        AppLog.verboseTagged(32);
    }

    /*
     * captcha errors are shown in a dialog, other errors restart the app or open an error screen
     */
    public static void handleApiError(FragmentActivity activity, String message, ExceptionWithErrorCode error, ApiTask<?> task) {
        AppLog.verboseTagged(32);
        if (error != null && activity != null) {
            try {
                // Code 16 with subcode 14 is the only case that shows a dialog. The error details,
                // the message and the task are passed into the dialog.
                if (error.getErrorCode() == 16 && error.getErrorSubcode() == 14) {
                    DialogFragment newFragment = CaptchaDialog.newInstanceWithError(5632,
                            error.getDetails(), message, task);
                    newFragment.setCancelable(true);

                    // show can throw, for example once the activity has saved its state. The
                    // exception is dropped, so in that case nothing is shown and nothing is
                    // logged.
                    try {
                        newFragment.show(activity.getSupportFragmentManager(), "captcha_dialog");
                    } catch (Exception ignored) {
                    }
                } else if (error.getErrorCode() == 8) {
                    // Code 8 restarts the whole app from this activity and shows nothing.
                    TheApp.restartApp(activity);
                } else {
                    Intent intent = IntentFactory.openError(error);
                    activity.startActivity(intent);
                }
            } catch (Throwable t) {
                // Anything thrown while choosing or starting the reaction is logged here, so
                // callers never see an exception from this method.
                AppLog.error(32, t, "failed to deliver error");
            }
        }
    }

    public static void showValidation(Context context, String message, ExceptionWithErrorCode error, ApiTask<?> task) {
        AppLog.verboseTagged(32);
        Intent authIntent;
        // Each step of the chain is null-checked, so a missing error, missing details or missing
        // URL all lead to the login screen branch.
        if (error != null && error.getDetails() != null && error.getDetails().validationUrl != null) {
            String validationUrl = error.getDetails().validationUrl;
            // The intent is built from the application context rather than the passed context, so
            // it is created even when context is null; it is only started if context is non-null.
            authIntent = VKOpenAuthActivity.createIntent(TheApp.getAppContext());
            authIntent.putExtra("extra-validation-url", validationUrl);
            if (context != null) context.startActivity(authIntent);
        } else {
            authIntent = IntentFactory.openLoginScreen();
            // openLoginScreen may return null, and then nothing is started.
            if (authIntent != null && context != null) context.startActivity(authIntent);
        }
    }
}
