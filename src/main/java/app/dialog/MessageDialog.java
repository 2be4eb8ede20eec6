/*
 * General-purpose message dialog whose options travel through fragment arguments built by Builder
 * or the static factories. onCreateDialog reads them back, picks alongside or stacked buttons, and
 * may show a progress bar, an image or a rating bar. It wires confirm, cancel and, for one dialog
 * id, a "do not show" option. Each of these buttons reports to the host's Callback, or finishes
 * the activity when the host is not one. A local broadcast receiver, registered in onAttach and
 * removed in onDetach, updates the progress bar and the message while the dialog is shown.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;

import app.prefs.GeneralPrefs;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MessageDialog extends androidx.fragment.app.DialogFragment {

    /**
     * Collects options and writes them into a Bundle in build(); unset strings stay null, and
     * onCreateDialog turns them into default labels.
     */
    public static class Builder {
        private int dialogId;
        /**
         * onCreateDialog treats 1 to 4 as progress, cancellable progress, image and rating; any
         * other value shows a plain message.
         */
        private int type = 0;
        private String title;
        private String message;
        private String confirmText = null;
        private String extra = null;
        private int extraImage = 0;
        private boolean hasCancel = false;
        private String cancelText = null;
        private boolean needHtml = false;

        public Builder(int dialogId, String title, String message) {
            this.dialogId = dialogId;
            this.title = title;
            this.message = message;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder setExtraImage(int image) {
            this.extraImage = image;
            return this;
        }

        /**
         * Setting cancel text also turns the cancel button on; a null text then falls back to the
         * system cancel label.
         */
        public Builder setCancelText(String cancelText) {
            this.hasCancel = true;
            this.cancelText = cancelText;
            return this;
        }

        public Builder setHasCancel(boolean hasCancel) {
            this.hasCancel = hasCancel;
            return this;
        }

        /**
         * Every option is written, nulls included, so onCreateDialog can read each key directly.
         */
        public MessageDialog build() {
            MessageDialog fragment = new MessageDialog();
            Bundle args = new Bundle();
            args.putInt("dialog_id", dialogId);
            args.putInt("type", type);
            args.putString("title", title);
            args.putString("message", message);
            args.putString("confirm_text", confirmText);
            args.putString("extra", extra);
            args.putInt("extra_image", extraImage);
            args.putBoolean("has_cancel", hasCancel);
            args.putString("cancel_text", cancelText);
            args.putBoolean("need_html", needHtml);
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * String resource used as a format with two integer arguments, progress then total.
     */
    private int progressLabelResId = R.string.label_uploaded;

    /**
     * Ignores broadcasts until onCreateDialog has found the progress bar. Missing extras default
     * to progress 0 and total 1, so an intent without them never sets a max of 0. The view updates
     * are posted to the bar's queue. For progress 3 and total 10, the bar shows 3 of 10 and the
     * label is formatted with 3 and 10.
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (progressBar != null) {
                final int progress = intent.getIntExtra("com.welvevik.vkfree.EXTRA_PROGRESS", 0);
                final int total = intent.getIntExtra("com.welvevik.vkfree.EXTRA_TOTAL", 1);
                progressBar.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setIndeterminate(false);
                        progressBar.setMax(total);
                        progressBar.setProgress(progress);
                        messageView.setText(String.format(TheApp.getAppContext().getString(progressLabelResId), progress, total));
                    }
                });
            }
        }
    };

    private ProgressBar progressBar;
    private TextView messageView;
    private RatingBar ratingBar;
    private String extra;

    private int dialogId;

    @Override
    public void onDetach() {
        // Pairs with the registration in onAttach, so the receiver stops holding this fragment
        // once it leaves the activity.
        LocalBroadcastManager.getInstance(TheApp.getAppContext()).unregisterReceiver(progressReceiver);
        super.onDetach();
    }


    // util methods

    public static MessageDialog newInstanceFull(int dialogId, int type, String title, String message, String confirmText, boolean hasCancel, String extra, int extraImage, String cancelText) {
        // Cancel is enabled through setCancelText, which turns it on whatever cancelText holds; a
        // null cancelText shows the system label.
        return new MessageDialog.Builder(dialogId, title, message)
                .setType(type)
                .setConfirmText(confirmText)
                .setCancelText(cancelText)
                .setExtra(extra)
                .setExtraImage(extraImage)
                .build();
    }

    /**
     * Plain variant: default confirm label, no cancel button and no extra.
     */
    public static MessageDialog newInstance(int dialogId, int type, String title, String message) {
        return new MessageDialog.Builder(dialogId, title, message)
                .setType(type)
                .build();
    }

    /**
     * Cancel follows hasCancel here and always uses the system label, since no cancel text is set.
     */
    public static MessageDialog newInstanceWithOptions(int dialogId, int type, String title, String message, String confirmText, boolean hasCancel, String extra, int extraImage) {
        return new MessageDialog.Builder(dialogId, title, message)
                .setType(type)
                .setConfirmText(confirmText)
                .setHasCancel(hasCancel)
                .setExtra(extra)
                .setExtraImage(extraImage)
                .build();
    }

    /**
     * The receiver reads this field on each broadcast, so a change applies from the next update.
     */
    public void setProgressLabelResId(int progressLabelResId) {
        this.progressLabelResId = progressLabelResId;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }

        int width = getResources().getDimensionPixelSize(R.dimen.dialog_width);
        getDialog().getWindow().setLayout(width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String title = getArguments().getString("title");
        final String message = getArguments().getString("message");
        final int type = getArguments().getInt("type");
        final String confirmText = getArguments().getString("confirm_text");
        final String cancelText = getArguments().getString("cancel_text");
        boolean needHtml = getArguments().getBoolean("need_html", false);
        // Kept in a field because the button listeners pass it back to the host.
        extra = getArguments().getString("extra");

        boolean hasCancel = getArguments().getBoolean("has_cancel");

        dialogId = getArguments().getInt("dialog_id");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View body = inflater.inflate(R.layout.dialog_custom, null);

        TextView header = (TextView) body.findViewById(R.id.title);
        messageView = (TextView) body.findViewById(R.id.message);

        TextView confirm = (TextView) body.findViewById(R.id.dialog_custom_confirm);
        TextView cancel = (TextView) body.findViewById(R.id.dialog_custom_cancel);
        TextView option = (TextView) body.findViewById(R.id.dialog_custom_option);

        // check width to be able offer all buttons inside dialog
        if (confirmText != null && hasCancel) {
            // Measures the uppercase confirm label with the header's paint, so the title's text
            // size decides the width. With a 300-pixel dialog, a 160-pixel label exceeds half
            // (150) and switches to the stacked layout. The special dialog id checked below always
            // stacks when it has both buttons.
            Rect bounds = new Rect();
            String text = confirmText.toUpperCase();
            Paint textPaint = header.getPaint();
            textPaint.getTextBounds(text, 0, text.length(), bounds);

            // stack the buttons if the confirm text is wider than half the dialog
            int width = getResources().getDimensionPixelSize(R.dimen.dialog_width);
            if (bounds.width() > width / 2 || dialogId == 10066329) {
                // The stacked row has its own buttons, so the local references are swapped before
                // any text or listener is set on them.
                cancel = (TextView) body.findViewById(R.id.dialog_custom_cancel_stacked);
                confirm = (TextView) body.findViewById(R.id.dialog_custom_confirm_stacked);
                option = (TextView) body.findViewById(R.id.dialog_custom_option_stacked);

                View alongsideButtons = body.findViewById(R.id.dialog_custom_alongside_buttons);
                alongsideButtons.setVisibility(View.GONE);
                View stackedButtons = body.findViewById(R.id.dialog_custom_stacked_buttons);
                stackedButtons.setVisibility(View.VISIBLE);
            }
        }

        // this dialog id offers a "do not show" option
        if (dialogId == 10066329) {
            option.setVisibility(View.VISIBLE);
            option.setText(R.string.btn_do_not_show);
            option.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Switches the warning preference off, then reports a confirm with extra, so
                    // the host receives the same call as for a normal confirm.
                    GeneralPrefs.setShowInvisibleWarning(false, false);
                    Activity activity = getActivity();
                    if (activity != null) {
                        if (activity instanceof Callback) {
                            ((Callback) activity).onConfirm(dialogId, extra);
                        } else {
                            activity.finish();
                        }
                    }
                    try {
                        dismiss();
                    } catch (Exception ignored) {
                    }
                }
            });
        } else {
            option.setVisibility(View.GONE);
        }

        if (hasCancel) {
            cancel.setVisibility(View.VISIBLE);
            // Shows the custom text uppercased, or the system cancel label when none was given.
            cancel.setText(cancelText != null ? cancelText.toUpperCase() : getString(android.R.string.cancel).toUpperCase());
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        // As with the other buttons, a host without Callback is finished rather
                        // than notified.
                        if (activity instanceof Callback) {
                            ((Callback) activity).onCancel2(dialogId, extra);
                        } else {
                            activity.finish();
                        }
                    }
                    // Exceptions from dismiss are swallowed so a late tap cannot crash.
                    try {
                        dismiss();
                    } catch (Exception ignored) {
                    }
                }
            });
        }

        if (confirmText != null) {
            confirm.setText(confirmText.toUpperCase());
        } else {
            confirm.setText(getString(R.string.button_ok).toUpperCase());
        }
        confirm.setVisibility(View.VISIBLE);

        progressBar = (ProgressBar) body.findViewById(R.id.progress);
        ratingBar = (RatingBar) body.findViewById(R.id.rating_bar);
        if (title == null) {
            header.setVisibility(View.GONE);
        } else {
            header.setText(title);
            header.setVisibility(View.VISIBLE);
        }

        // types: 1 progress, 2 cancellable progress, 3 image, 4 rating
        if (type == 1 || type == 2) {
            progressBar.setVisibility(View.VISIBLE);
            // Type 2 relabels confirm as cancel, but its tap still goes to onConfirm; type 1 hides
            // confirm entirely.
            if (type == 2) {
                confirm.setText(getString(android.R.string.cancel).toUpperCase());
            } else {
                confirm.setVisibility(View.GONE);
            }
        } else if (type == 3) {
            ImageView imageView = (ImageView) body.findViewById(R.id.image);
            int image = getArguments().getInt("extra_image", 0);
            // A resource id of 0 or less leaves the image hidden.
            if (image > 0) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(image);
            }
        } else if (type == 4) {
            ratingBar.setVisibility(View.VISIBLE);
        }

        if (needHtml) {
            // HTML rendering applies only when need_html is set; otherwise the message is plain
            // text.
            messageView.setText(Html.fromHtml(message));
        } else {
            messageView.setText(message);
        }

        messageView.setVisibility(View.VISIBLE);

        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    if (activity instanceof Callback) {
                        // A rating dialog refuses a zero rating with a toast and stays open;
                        // otherwise the rating is truncated to an int, so a rating of 3.5 is sent
                        // as 3.
                        if (type == 4) {
                            if (ratingBar.getRating() == 0) {
                                Toast.makeText(activity,
                                        TheApp.getAppContext().getString(R.string.label_rating_select), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            ((Callback) activity).onConfirm(dialogId, (int) ratingBar.getRating());
                        } else {
                            ((Callback) activity).onConfirm(dialogId, extra);
                        }
                    } else {
                        activity.finish();
                    }
                }
                try {
                    dismiss();
                } catch (Exception ignored) {
                }
            }
        });

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(body);

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration happens here, before onCreateDialog runs, which is why the receiver checks
        // progressBar for null.
        LocalBroadcastManager.getInstance(TheApp.getAppContext()).registerReceiver(progressReceiver,
                new IntentFilter("com.welvevik.vkfree.PROGRESS_UPDATE"));
    }

}
