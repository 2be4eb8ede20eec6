/*
 * Shows an error as a dialog and closes when the dialog goes away, so the dialog is all this
 * screen shows.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;

/** Shows an error: a title and a message, or an API error. */
public class ErrorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is read from arg.EXTRA_USER_ID; when that extra is missing, a generic error
        // title is used.
        String title = getIntent().getStringExtra("arg.EXTRA_USER_ID");
        String message = getIntent().getStringExtra("arg.EXTRA_MESSAGE");
        ExceptionWithErrorCode error = (ExceptionWithErrorCode) getIntent().getSerializableExtra("arg.EXTRA_ERROR");
        // An error object in arg.EXTRA_ERROR takes precedence over the plain text in
        // arg.EXTRA_MESSAGE.
        if (error != null) {
            message = error.getErrorMessage();
        }
        new AlertDialog.Builder(this)
                .setTitle(title != null ? title : getString(R.string.label_notification_title_error))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> finish())
                .show();
    }
}
