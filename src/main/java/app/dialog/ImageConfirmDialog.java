/*
 * Shows a fixed-width dialog with a title, message, picture and overlay picture chosen by an
 * integer type, plus confirm and cancel buttons. The builder or create stores the dialog id and
 * type in the arguments. onCreateDialog reads them, uses type as an index into the DialogContent
 * and OverlayImages arrays, and wires both buttons. Each button reports the id and type to a host
 * that implements Callback, or else finishes the host, and then dismisses.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;

import app.feed.OverlayImages;
import app.util.DialogContent;

/**
 * Диалог для вывода картинки с сообщением
 */
public class ImageConfirmDialog extends DialogFragment {
    /**
     * Read from the arguments in onCreateDialog and used later by the click handlers.
     */
    private int dialogId;

    public static class Builder {
        private int dialogId;

        /**
         * Defaults to 0 when setType is never called.
         */
        private int type = 0;

        public Builder(final int dialogId) {
            this.dialogId = dialogId;
        }

        public ImageConfirmDialog build() {
            ImageConfirmDialog instance = new ImageConfirmDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("dialog_id", this.dialogId);
            bundle.putInt("type", this.type);

            instance.setArguments(bundle);

            return instance;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }
    }

    public static ImageConfirmDialog create(final int dlgId, final int type) {
        return new Builder(dlgId).setType(type).build();

    }

    /**
     * Widens the window to the dialog_width dimension once it exists, and the height wraps its
     * content. When getDialog returns null there is no window to size.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() == null) {
            return;
        }

        int width = getResources().getDimensionPixelSize(R.dimen.dialog_width);

        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        int type = getArguments().getInt("type");
        dialogId = getArguments().getInt("dialog_id");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View customView = inflater.inflate(R.layout.dialog_custom_widget, null, false);

        TextView title = customView.findViewById(R.id.title);
        TextView message = customView.findViewById(R.id.message);
        AppCompatImageView picture = customView.findViewById(R.id.image);
        AppCompatImageView picture2 = customView.findViewById(R.id.image_over);
        TextView confirm = customView.findViewById(R.id.dialog_custom_confirm);
        TextView cancel = customView.findViewById(R.id.dialog_custom_cancel);

        // type must be a valid index into each of these arrays, or an
        // ArrayIndexOutOfBoundsException is thrown while the dialog is built.
        title.setText(DialogContent.titles[type]);
        message.setText(DialogContent.messages[type]);
        picture.setImageResource(DialogContent.images[type]);
        // The overlay stays unset only for type 0 in the reader variant; every other case draws
        // one from OverlayImages.overlays[type].
        if (!(TheApp.isReaderVariant() && type == 0)) {
            picture2.setImageResource(OverlayImages.overlays[type]);
        }

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Activity host = getActivity();
                if (host != null) {
                    // A host without Callback cannot receive the answer, and confirming closes
                    // that whole activity.
                    if (host instanceof Callback) {
                        ((Callback) host).onConfirm(dialogId, type);
                    } else {
                        host.finish();
                    }
                }

                // Any exception from dismiss is discarded, so the click handler never fails on it.
                try {
                    dismiss();
                } catch (Exception ignore) {
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Activity host = getActivity();
                if (host != null) {
                    // Same reporting rule as confirm, but through onCancel2.
                    if (host instanceof Callback) {
                        ((Callback) host).onCancel2(dialogId, type);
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
