/*
 * Shows a challenge image with a text field and hands the typed answer back to the host activity.
 * The factories pack the challenge into a serializable CaptchaData stored in the fragment
 * arguments. onCreateDialog unpacks it, loads the image and wires the buttons, and onStart sizes
 * the window. Confirm fills in the answer and passes that same CaptchaData object to
 * Callback.onConfirm, so the receiver gets the sid, the answer and the saved request together.
 * Cancel calls onCancel2 with null.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;

import java.io.Serializable;

import app.vk.task.ApiTask;
import app.image.ImageLoader;

public class CaptchaDialog extends androidx.fragment.app.DialogFragment {

    /**
     * Travels through the Bundle as a Serializable. answer stays null until confirm sets it, and
     * only newInstanceWithError sets errorMessage and request.
     */
    public static class CaptchaData implements Serializable {
        public String imageUrl;
        public String captchaSid;
        public String answer;
        public ApiTask<?> request;
        public String errorMessage;
    }

    private int dialogId;
    private EditText input;
    private CaptchaData captcha;

    /**
     * Same as newInstance, but also keeps the error message and the request that triggered the
     * challenge.
     */
    public static CaptchaDialog newInstanceWithError(int dialogId, ExceptionWithErrorCode.CaptchaInfo captchaInfo, String errorMessage, ApiTask<?> request) {
        CaptchaDialog fragment = new CaptchaDialog();
        Bundle args = new Bundle();
        args.putInt("dialog_id", dialogId);
        CaptchaData captchaData = new CaptchaData();
        captchaData.imageUrl = captchaInfo.captchaImageUrl;
        captchaData.captchaSid = captchaInfo.captchaSid;
        captchaData.errorMessage = errorMessage;
        captchaData.request = request;
        args.putSerializable("captcha", captchaData);
        fragment.setArguments(args);
        return fragment;
    }

    public static CaptchaDialog newInstance(int dialogId, String captchaSid, String imageUrl) {
        CaptchaDialog fragment = new CaptchaDialog();
        Bundle args = new Bundle();
        args.putInt("dialog_id", dialogId);
        CaptchaData captchaData = new CaptchaData();
        captchaData.imageUrl = imageUrl;
        captchaData.captchaSid = captchaSid;
        args.putSerializable("captcha", captchaData);
        fragment.setArguments(args);
        return fragment;
    }

    public CaptchaDialog() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no dialog there is no window to size, so stop before the calls below dereference
        // it.
        if (getDialog() == null) {
            return;
        }

        // Width is fixed from the dimension resource and height follows the content.
        int width = getResources().getDimensionPixelSize(R.dimen.dialog_width);
        getDialog().getWindow().setLayout(width,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Keep the soft keyboard up so the answer can be typed without an extra tap.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments exist only when a factory built the fragment; the bare constructor leaves them
        // null, and this line then throws.
        dialogId = getArguments().getInt("dialog_id");
        captcha = (CaptchaData) getArguments().getSerializable("captcha");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View body = inflater.inflate(R.layout.dialog_captcha, null);

        ImageView ivImage = (ImageView) body.findViewById(R.id.image);

        TextView cancel = (TextView) body.findViewById(R.id.dialog_custom_cancel);
        TextView confirm = (TextView) body.findViewById(R.id.dialog_custom_confirm);
        input = (EditText) body.findViewById(R.id.edit);

        confirm.setText(getString(R.string.button_ok).toUpperCase());

        cancel.setText(getString(android.R.string.cancel).toUpperCase());
        // The placeholder drawable shows until the image arrives.
        ImageLoader.getInstance(getActivity()).load(captcha.imageUrl, ivImage, R.drawable.bg_default_image);

        confirm.setVisibility(View.VISIBLE);
        cancel.setVisibility(View.VISIBLE);

        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String code = input.getText().toString();
                // Empty input shows a toast and keeps the dialog open; text made only of spaces is
                // not empty and passes.
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(getActivity(),
                            TheApp.getAppContext().getString(R.string.label_invalid_captcha), Toast.LENGTH_SHORT).show();
                    return;
                }

                FragmentActivity activity = getActivity();
                // The answer is stored only when the host implements Callback; otherwise it is
                // dropped and the dialog still closes below.
                if (activity != null && activity instanceof Callback) {
                    captcha.answer = code;
                    ((Callback) getActivity()).onConfirm(dialogId, captcha);
                }

                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                // Cancel reports null as the extra rather than the challenge data.
                if (activity != null && activity instanceof Callback) {
                    ((Callback) activity).onCancel2(dialogId, null);
                }
                dismiss();
            }
        });

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(body);

        return builder.create();
    }

}
