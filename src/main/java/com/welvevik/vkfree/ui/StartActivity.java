/*
 * Shows a numeric password field and acts on each submitted PIN according to the int extra type.
 * It checks the entry against the stored PIN, then opens the main screen or updates the PIN and
 * fingerprint settings and closes. Changing the PIN takes two entries, the old one then the new
 * one, with the changing flag carrying state between them.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.welvevik.vkfree.R;

import api.IntentFactory;
import app.prefs.GeneralPrefs;

/**
 * The PIN lock. Without a type it unlocks the app and opens the main screen; the types come from the PIN settings:
 * 1 change the PIN, 2 turn it off, 3 set a new one, 5 turn the fingerprint on, 6 turn it off.
 */
public class StartActivity extends AppCompatActivity {

    private int type;
    /**
     * Set once the old PIN is confirmed for type 1, so the next entry is saved as the new PIN.
     */
    private boolean changing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("com.welvevik.vkfree.ui.EXTRA_TYPE", 0);

        final EditText pinView = new EditText(this);
        pinView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pinView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        if (type == 1 || type == 3) {
            pinView.setHint(R.string.label_change_pin_code);
        }
        // Each submit clears the field, correct or not, and returning true consumes the editor
        // action.
        pinView.setOnEditorActionListener((v, actionId, event) -> {
            onPinEntered(pinView.getText().toString());
            pinView.setText(null);
            return true;
        });
        setContentView(pinView);
    }

    private void onPinEntered(String pin) {
        // An empty submit is ignored and the screen stays.
        if (TextUtils.isEmpty(pin)) {
            return;
        }
        // Type 3 saves the first entry with no check. For example, with type 1 and a stored 1234,
        // entering 1234 sets changing, then entering 5678 saves it and closes the screen.
        if (type == 3 || changing) {
            GeneralPrefs.setPin(pin, true);
            finish();
            return;
        }
        if (!TextUtils.equals(pin, GeneralPrefs.getPin())) {
            Toast.makeText(this, R.string.label_notification_title_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Types with no case here, such as 4, just close after a correct PIN.
        switch (type) {
            case 0:
                startActivity(IntentFactory.openMainScreen());
                break;
            case 1:
                changing = true;
                return;
            case 2:
                GeneralPrefs.setPin(null, true);
                GeneralPrefs.setFingerprint(false, true);
                break;
            case 5:
                GeneralPrefs.setFingerprint(true, true);
                break;
            case 6:
                GeneralPrefs.setFingerprint(false, true);
                break;
        }
        finish();
    }
}
