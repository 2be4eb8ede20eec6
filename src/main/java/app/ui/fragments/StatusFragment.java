/*
 * Base class for screens that show a status line; subclasses supply the text, whether it can be
 * edited, an attached audio and a length limit, and they store new text. updateStatusView renders
 * either an editable line with a trailing edit icon, or read-only text with a leading music icon
 * when an audio is set. Tapping an editable line opens a text input dialog. Its confirmation comes
 * back to onConfirm with action -10006, which sends the new status, and a successful result is
 * stored through setStatusText and drawn again.
 */
package app.ui.fragments;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.DialogFragment;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.ui.ThemeUtils;
import com.welvevik.vkfree.ui.view.ScrollViewExt;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.welvevik.vkfree.utils.StringUtils;
import com.vk.sdk.api.model.VKApiAudio;

import api.VkSession;
import app.dialog.TextInputDialog;
import app.vk.task.ApiTask;

public abstract class StatusFragment extends BaseFragment {
    private String pendingStatusKey;

    protected View contentView;
    protected ScrollViewExt scrollView;
    protected TextView statusView;

    /**
     * Inserts two spaces at the start and puts the icon over the first one, leaving one space
     * before the text; e.g. "Hi" becomes "  Hi" with the icon at index 0. When no audio is set,
     * the text is unchanged.
     */
    private SpannableStringBuilder appendMusicIcon(SpannableStringBuilder ssb) {

        if (getAudio() != null) {
            final Drawable d = AppCompatResources.getDrawable(TheApp.getAppContext(), R.drawable.ic_music_status_svg);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            final ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            ssb.insert(0, "  ");
            ssb.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return ssb;
    }

    /**
     * Passed to VkSession.setStatus with each update; subclasses override it to supply a limit.
     */
    protected int getStatusLimit() {
        return 0;
    }

    protected void updateStatusView() {

        final String statusText = getStatusText();

        if (isStatusEditable()) {
            final SpannableStringBuilder ssb = new SpannableStringBuilder();

            final Drawable d = AppCompatResources.getDrawable(TheApp.getAppContext(), R.drawable.i_edit);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            final ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            // Real text uses the theme's pressable color, while an empty status shows a
            // placeholder in gray instead.
            if (!TextUtils.isEmpty(statusText)) {
                ssb.append(statusText);
                statusView.setTextColor(TheApp.getAppContext().getResources().getColorStateList(ThemeUtils.resolveResourceId(statusView.getContext(), R.attr.themePressableTextColor)));
            } else {
                String editStatusText = TheApp.getAppContext().getString(R.string.label_edit_status);
                ssb.append(editStatusText);
                statusView.setTextColor(TheApp.getAppContext().getResources().getColorStateList(R.color.text_gray_pressed));
            }
            // The icon covers the last of the two appended spaces; e.g. "abc" becomes "abc  " with
            // the icon at index 4 and one space before it.
            ssb.append("  ");
            ssb.setSpan(span, ssb.length() - 1, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            statusView.setText(ssb);

            statusView.setVisibility(View.VISIBLE);
            statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String editStatus = TheApp.getAppContext().getString(R.string.label_edit_status);
                    String editStatusHint = TheApp.getAppContext().getString(R.string.label_hint_enter_status);
                    // The dialog is prefilled with the current status text, and its action id
                    // matches the case in onConfirm.
                    final DialogFragment dialog = TextInputDialog.create(-10006, editStatus, null,
                            editStatusHint, getStatusText(), false);
                    dialog.setCancelable(true);
                    showDialog(dialog, "edit_dialog");
                }
            });
        } else {
            if (!TextUtils.isEmpty(statusText)) {
                final SpannableStringBuilder ssb = new SpannableStringBuilder(statusText);
                appendMusicIcon(ssb);

                statusView.setText(ssb);
                statusView.setVisibility(View.VISIBLE);
            } else {
                // An empty read-only status hides the view entirely.
                statusView.setVisibility(View.GONE);
            }
        }
    }

    protected abstract boolean isStatusEditable();

    protected abstract String getStatusText();

    protected abstract void setStatusText(String text);

    protected abstract VKApiAudio getAudio();

    public abstract void reload();

    @Override
    public void onCommandError(String requestKey, ExceptionWithErrorCode errorCode, ApiTask<?> task) {
        super.onCommandError(requestKey, errorCode, task);

        // Only the status request closes the progress dialog; other errors are left to the base
        // class.
        if (StringUtils.isSameText(pendingStatusKey, requestKey)) {
            dismissProgressDialog();
        }
    }

    @Override
    public void onCommandSuccess(String requestKey, Object result) {
        super.onCommandSuccess(requestKey, result);

        if (StringUtils.isSameText(pendingStatusKey, requestKey)) {
            String text = (String) result;
            // A null result skips the update, but the progress dialog is still closed.
            if (text != null) {
                setStatusText(text);

                // Posted to statusView so the redraw runs on the UI thread.
                statusView.post(new Runnable() {
                    @Override
                    public void run() {
                        updateStatusView();
                    }
                });
            }

            dismissProgressDialog();
        }
    }

    @Override
    public void onConfirm(int action, Object args) {
        switch (action) {
            case -10006:
                showLoading();
                // The entered text arrives as args; the progress shown here is closed by
                // dismissProgressDialog in either command callback.
                pendingStatusKey = VkSession.setStatus((String) args, getStatusLimit(), commandReceiver);
                break;

            default:
                super.onConfirm(action, args);
        }
    }
}
