/*
 * Common base for the app's screens. It wraps every content view under a Toolbar that becomes the
 * action bar, owns a command result receiver for the activity's lifetime, and supplies theme
 * colours and dialog helpers. Dialog, list and item update callbacks go to the fragment each
 * subclass returns from getResultHandler, and back presses consult that fragment too. Command
 * outcomes go to ApiErrorHandler. Subclasses call setContentView before addTitleView, because the
 * action bar is set only there.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.commands.CommandService;
import com.welvevik.vkfree.utils.ApiErrorHandler;
import com.welvevik.vkfree.utils.DetachableCommandResultReceiver;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;

import app.dialog.Callback;
import app.dialog.MessageDialog;
import app.image.ImageLoader;
import app.ui.fragments.BaseAttachmentFragment;
import app.ui.fragments.BaseFragment;
import app.ui.fragments.ItemUpdateListener;
import app.ui.fragments.ListDialogFragment;
import app.util.StatusBarTinter;
import app.vk.task.ApiTask;

/**
 * Base of the app's screens: a toolbar over the content, the command receiver, dialog callbacks and theme colours.
 */
public abstract class BaseActivity extends AppCompatActivity implements
        DetachableCommandResultReceiver.CommandResultListener, Callback, ListDialogFragment.Callback, ItemUpdateListener {

    /**
     * Built with the activity on the thread that constructs it, and given to the command receiver
     * in onCreate.
     */
    protected final Handler handler = new Handler();
    protected DetachableCommandResultReceiver commandReceiver;
    protected StatusBarTinter themeHelper;
    protected Toolbar toolbar;
    public FirebaseAnalytics analytics;
    private ImageLoader imageLoader;

    /** The fragment that gets the results of activities and dialogs started from this screen. */
    protected abstract BaseFragment getResultHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);
        themeHelper = StatusBarTinter.create(this);
        imageLoader = new ImageLoader();
        // Attached here and destroyed in onDestroy before super.onDestroy, so its lifetime matches
        // the activity's.
        commandReceiver = new DetachableCommandResultReceiver(TheApp.getAppContext(), CommandService.class, handler);
        commandReceiver.attach(this);
    }

    @Override
    protected void onDestroy() {
        commandReceiver.destroy();
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent drops the layout root's own layout params; the View
        // overload sets new ones.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    /** Puts the toolbar, the screen's action bar, over the content. */
    @Override
    public void setContentView(View view) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        toolbar = new Toolbar(this);
        toolbar.setBackgroundColor(getPrimaryColor());
        root.addView(toolbar, ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.header_bar_min_height));
        // A height of 0 with weight 1 lets the content take all the space left under the
        // fixed-height toolbar.
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        super.setContentView(root);
        // addTitleView changes the title only once an action bar exists, so subclasses call it
        // after this.
        setSupportActionBar(toolbar);
    }

    /** Shows the screen's fragment, or on a restart finds the one the fragment manager restored. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T showFragment(Bundle savedInstanceState, T fragment, String tag) {
        // On a restore no transaction runs, and the result is whatever fragment the manager holds
        // under tag, or null if there is none.
        if (savedInstanceState != null) {
            return (T) getSupportFragmentManager().findFragmentByTag(tag);
        }
        // The content layout must contain a container with the id R.id.fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment, tag).commit();
        return fragment;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public ViewGroup getActionBarContainer() {
        // Returns the toolbar itself, so views added here, such as the apps sort spinner, sit
        // inside it.
        return toolbar;
    }

    public void addTitleView(boolean showBack, String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(showBack);
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled by addTitleView(true) closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public int getPrimaryColor() {
        // Resolves the theme attribute to a colour resource through ThemeUtils.resolveResourceId,
        // then reads the colour; the next three getters work the same way.
        return ContextCompat.getColor(this, ThemeUtils.resolveResourceId(this, R.attr.colorPrimary));
    }

    public int getPrimaryDarkColor() {
        return ContextCompat.getColor(this, ThemeUtils.resolveResourceId(this, R.attr.colorPrimaryDark));
    }

    public int getAccentColor() {
        return ContextCompat.getColor(this, ThemeUtils.resolveResourceId(this, R.attr.colorAccent));
    }

    public int getOverlayColor() {
        return ContextCompat.getColor(this, ThemeUtils.resolveResourceId(this, R.attr.themeOverlayColor));
    }

    public int getGrayColor() {
        return ContextCompat.getColor(this, R.color.gray_bf);
    }

    public void showDialogSafe(DialogFragment dialog, String tag) {
        // Showing a dialog after state is saved would throw IllegalStateException, so the dialog
        // is skipped instead, as it also is while the activity is finishing.
        if (!isFinishing() && !getSupportFragmentManager().isStateSaved()) {
            dialog.show(getSupportFragmentManager(), tag);
        }
    }

    public void showProgressDialog() {
        // The progress_dialog tag is how hideProgressDialog finds this dialog again.
        showDialogSafe(MessageDialog.newInstance(1001, 1, null, getString(R.string.label_loading)), "progress_dialog");
    }

    public void hideProgressDialog() {
        Fragment dialog = getSupportFragmentManager().findFragmentByTag("progress_dialog");
        // Nothing happens when no progress dialog is shown. Dismissing with state loss allowed
        // lets hiding work even after state was saved.
        if (dialog != null) {
            ((DialogFragment) dialog).dismissAllowingStateLoss();
        }
    }

    @Override
    public void onConfirm(int dialogId, Object extra) {
        BaseFragment handler = getResultHandler();
        // Answers are dropped when there is no result handler, and onCancel2 below does the same.
        if (handler != null) {
            handler.onConfirm(dialogId, extra);
        }
    }

    @Override
    public void onCancel2(int dialogId, Object extra) {
        BaseFragment handler = getResultHandler();
        if (handler != null) {
            handler.onCancel2(dialogId, extra);
        }
    }

    // list dialogs and the photo source dialog answer the activity: the shown screen gets the choice
    @Override
    public void onItemSelected(int dialogId, int itemId, Parcelable extra) {
        BaseFragment handler = getResultHandler();
        // Forwarded only when the fragment implements the callback; otherwise the choice is
        // ignored.
        if (handler instanceof ListDialogFragment.Callback) {
            ((ListDialogFragment.Callback) handler).onItemSelected(dialogId, itemId, extra);
        }
    }

    @Override
    public void onItemUpdated(int which) {
        BaseFragment handler = getResultHandler();
        if (handler instanceof ItemUpdateListener) {
            ((ItemUpdateListener) handler).onItemUpdated(which);
        }
    }

    // a composer first hides the keyboard or asks whether to drop what is written
    @Override
    public void onBackPressed() {
        BaseFragment handler = getResultHandler();
        // When the attachment fragment reports that it hid the keyboard, this back press is
        // consumed and the screen stays open.
        if (handler instanceof BaseAttachmentFragment && ((BaseAttachmentFragment) handler).hideKeyboardIfShown()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCommandQueued(String tag) {
        // Queued commands are logged as warnings and successes as messages. Errors go to
        // ApiErrorHandler together with the failed task: recoverable ones to showValidation, the
        // rest to handleApiError.
        ApiErrorHandler.logWarning(tag);
    }

    @Override
    public void onCommandSuccess(String tag, Object result) {
        ApiErrorHandler.logMessage(tag, result);
    }

    @Override
    public void onCommandError(String tag, ExceptionWithErrorCode e, ApiTask<?> task) {
        ApiErrorHandler.handleApiError(this, tag, e, task);
    }

    @Override
    public void onCommandRecoverableError(String tag, ExceptionWithErrorCode e, ApiTask<?> task) {
        ApiErrorHandler.showValidation(this, tag, e, task);
    }
}
