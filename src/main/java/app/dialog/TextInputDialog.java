/*
 * Asks the user for one piece of text, optionally a URL, and hands it to the host activity. The
 * factories store title, message, hint, starting text and flags in the arguments. onCreateDialog
 * reads them, fills the inflated dialog_edit layout and keeps the input field in a field, so the
 * OK handler reads what was typed. OK can check the text as a URL before reporting it through
 * Callback.onConfirm, and cancel reports null through onCancel2. A host without Callback is
 * finished instead.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;

/**
 * Диалог ввода текста
 */
public class TextInputDialog extends DialogFragment {
    private int dialogId;
    /**
     * Set in onCreateDialog; the OK handler reads its current text at click time.
     */
    private EditText inputField;

    /**
     * Single-line input is the default here; createWithOptions lets callers allow multiple lines.
     */
    public static TextInputDialog create(final int dialogId, final String title, final String message, final String hint, final String previousText, final boolean isUrl) {
        return createWithOptions(dialogId, title, message, hint, previousText, isUrl, true);
    }

    public static TextInputDialog createWithOptions(final int dialogId, final String title, final String message, final String hint, final String previousText, final boolean isUrl, boolean singleline) {
        TextInputDialog instance = new TextInputDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("dialog_id", dialogId);
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("hint", hint);
        bundle.putString("text", previousText);
        bundle.putBoolean("is_url", isUrl);
        bundle.putBoolean("singleline", singleline);

        instance.setArguments(bundle);

        return instance;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() == null) {
            return;
        }

        int width = getResources().getDimensionPixelSize(R.dimen.dialog_width);

        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Asks for the keyboard to be shown whenever the dialog window takes focus, so typing can
        // start without tapping the field.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        String hint = getArguments().getString("hint");
        String text = getArguments().getString("text");
        final boolean isUrl = getArguments().getBoolean("is_url");
        boolean singleline = getArguments().getBoolean("singleline");
        dialogId = getArguments().getInt("dialog_id");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View customView = inflater.inflate(R.layout.dialog_edit, null, false);

        TextView titleTV = customView.findViewById(R.id.title);
        TextView messageTV = customView.findViewById(R.id.message);
        TextView cancel = customView.findViewById(R.id.dialog_custom_cancel);
        TextView confirm = customView.findViewById(R.id.dialog_custom_confirm);
        inputField = customView.findViewById(R.id.edit);

        if (hint != null) {
            inputField.setHint(hint);
        }
        // Places the cursor after the starting text, so typing appends: a 5-character text gets
        // selection 5.
        if (text != null) {
            inputField.setText(text);
            inputField.setSelection(text.length());
        }
        // setSingleLine is called with the flag either way, so a false value actively allows
        // multi-line input.
        inputField.setSingleLine(singleline);

        confirm.setText(getString(R.string.button_ok).toUpperCase());
        cancel.setText(getString(android.R.string.cancel).toUpperCase());

        // A null title or message hides its view instead of showing an empty line.
        if (title == null) {
            titleTV.setVisibility(View.GONE);
        } else {
            titleTV.setText(title);
            titleTV.setVisibility(View.VISIBLE);
        }
        if (message == null) {
            messageTV.setVisibility(View.GONE);
        } else {
            messageTV.setText(message);
            messageTV.setVisibility(View.VISIBLE);
        }

        confirm.setVisibility(View.VISIBLE);
        cancel.setVisibility(View.VISIBLE);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                String text = inputField.getText().toString();
                if (isUrl) {
                    if (TextUtils.isEmpty(text) || !URLUtil.isValidUrl(text)) {
                        text = "http://" + text;
                        if (!URLUtil.isValidUrl(text)) {
                            Toast.makeText(getActivity(), TheApp.getAppContext().getString(R.string.label_invalid_url), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                // The host receives the text after any prefixing; a host without Callback is
                // finished instead.
                Activity host = getActivity();
                if (host != null) {
                    if (host instanceof Callback) {
                        ((Callback) host).onConfirm(dialogId, text);
                    } else {
                        host.finish();
                    }
                }

                dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Cancel reports a null payload, or finishes a host without Callback, and then
                // dismisses with any exception discarded.
                Activity host = getActivity();
                if (host != null) {
                    if (host instanceof Callback) {
                        ((Callback) host).onCancel2(dialogId, null);
                    } else {
                        host.finish();
                    }
                }

                try {
                    dismiss();
                } catch (Exception ignore) {
                }
            }
        });

        builder.setView(customView);

        return builder.create();
    }

}
