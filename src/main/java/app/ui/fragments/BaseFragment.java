/*
 * Shared base for the app's fragments: it connects each fragment to the command service, shows
 * progress and message dialogs, and handles common errors and video playback. onCreate creates a
 * command result receiver bound to this fragment, so command successes, errors and queue notices
 * arrive in the onCommand methods. onDestroy tears the receiver down together with any pending
 * video task. Errors with code 1 offer a retry snackbar that resends the same task, other errors
 * go to ApiErrorHandler, and confirmed captcha dialogs resend their request. The progress dialog
 * lives under one fragment tag, which lets show and dismiss find it from any call site.
 */
package app.ui.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.app.LoaderManager.LoaderCallbacks;

import api.IntentFactory;
import app.dialog.Callback;
import app.dialog.CaptchaDialog;
import app.dialog.MessageDialog;
import app.image.ImageLoader;
import app.image.ImageLoaderOwner;
import app.util.BackgroundTask;
import app.util.DimensionUtils;
import app.util.AppLog;
import app.util.VideoLauncher;
import app.vk.task.ApiTask;
import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.commands.CommandService;
import com.welvevik.vkfree.ui.BaseActivity;
import com.welvevik.vkfree.ui.RefreshFabActivity;
import com.welvevik.vkfree.utils.ApiErrorHandler;
import com.welvevik.vkfree.utils.DetachableCommandResultReceiver;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.github.mrengineer13.snackbar.SnackBar;
import com.vk.sdk.api.model.VKApiVideo;
import com.vk.sdk.api.model.VKVideoArray;

public class BaseFragment extends Fragment implements DetachableCommandResultReceiver.CommandResultListener, Callback, ImageLoaderOwner {

    /**
     * Read from the arguments in onCreate and written back by setFragmentTag, so the arguments
     * bundle carries it across recreation.
     */
    private String fragmentTag;

    /**
     * Created in onCreate and destroyed in onDestroy. Subclasses pass it to command calls so that
     * the results come back to this fragment.
     */
    protected DetachableCommandResultReceiver commandReceiver;
    private ImageLoader imageLoader;

    /**
     * Task returned by VideoLauncher when playback starts. It is kept so that onDestroy can
     * destroy it.
     */
    private BackgroundTask pendingTask;
    /**
     * Last video taken from a video result. It is saved and restored across recreation under the
     * "video" key.
     */
    private VKApiVideo video;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A Handler made with no arguments binds to the looper of the thread running onCreate, the
        // main thread, so command results are delivered there.
        commandReceiver = new DetachableCommandResultReceiver(TheApp.getAppContext(), CommandService.class, new Handler());

        commandReceiver.attach(BaseFragment.this);

        imageLoader = new ImageLoader();

        if (getArguments() != null) {
            fragmentTag = getArguments().getString("arg.FRAGMENT_TAG");
        }
    }

    /**
     * Requires arguments to be set first, because the tag goes into the existing bundle and no
     * bundle is created here. Returns this so the call can be chained after construction.
     */
    public BaseFragment setFragmentTag(String tag) {
        final Bundle args;

        args = getArguments();
        args.putString("arg.FRAGMENT_TAG", tag);
        this.fragmentTag = tag;
        return this;
    }

    @Override
    public void onCancel2(int id, Object result) {

    }

    @Override
    public void onConfirm(int arg0, Object data) {
        // 5632 answers a captcha dialog. The captcha sid and the typed answer go into the failed
        // request's label and details fields. The request is then resent with this receiver, so
        // the reply reaches this fragment again.
        if (arg0 == 5632) {
            CaptchaDialog.CaptchaData c = (CaptchaDialog.CaptchaData) data;

            c.request.label = c.captchaSid;
            c.request.details = c.answer;

            setLoadingVisible(true);
            CommandService.resend(c.errorMessage, c.request, commandReceiver);
        } else if (arg0 == 1013) {

            // 1013 is the id of the video cookie dialog shown by handleVideoResult. Confirming it
            // opens the mobile login page with a flag to clear cookies, and the page reports back
            // under request code 1927.
            Intent i = IntentFactory.openWeb(
                    TheApp.getAppContext().getString(R.string.label_direct_login_title),
                    "https://m.vk.ru/",
                    true,
                    false);
            i.putExtra("arg.EXTRA_CLEAR_COOKIE", true);
            startActivityForResult(i, 1927);
        }
    }

    protected void handleVideo(VKApiVideo video) {
        // A video flagged as converting gets a dismissable warning instead of playback. Otherwise
        // the launcher's task is kept so it can be destroyed along with the fragment.
        if (video.converting) {
            DialogFragment dlg = MessageDialog.newInstanceWithOptions(1009, 0,
                    TheApp.getAppContext().getString(R.string.label_warning),
                    TheApp.getAppContext().getString(R.string.label_video_converting),
                    TheApp.getAppContext().getString(R.string.button_ok), false, null, 0);
            dlg.setCancelable(true);
            showDialog(dlg, "open_activity_error_dialog");
        } else {
            pendingTask = VideoLauncher.playVideo(getActivity(), video);
        }
    }

    @Override
    public void onDestroy() {

        if (commandReceiver != null) {
            commandReceiver.destroy();
        }

        // The field is cleared after destroying so the task is not destroyed a second time.
        if (pendingTask != null) {
            pendingTask.destroy();
            pendingTask = null;
        }

        super.onDestroy();
    }

    @Override
    public void onCommandError(String cmd, ExceptionWithErrorCode ex, ApiTask<?> task) {
        // Code 1 gets a retry snackbar only when the host is a RefreshFabActivity with a snack
        // container. On any other host the error is dropped with no message.
        if (ex.getErrorCode() == 1) {
            Activity a = getActivity();
            if (a != null && a instanceof RefreshFabActivity) {
                RefreshFabActivity act = (RefreshFabActivity) a;
                View rootView = act.findViewById(R.id.snackContainer);
                if (rootView != null) {
                    // Any snackbar already showing is hidden first, so only this one is on screen.
                    act.hideSnackbar();

                    new SnackBar.Builder(TheApp.getAppContext(), rootView)
                            .withOnClickListener(new SnackBar.OnMessageClickListener() {
                                @Override
                                public void onMessageClick(Parcelable token) {
                                    // Retry shows the progress dialog again and resends the same
                                    // command and task to this receiver.
                                    setLoadingVisible(true);
                                    CommandService.resend(cmd, task, commandReceiver);
                                }
                            })
                            .withMessage(TheApp.getAppContext().getString(R.string.label_error_no_connection))
                            .withActionMessage(TheApp.getAppContext().getString(R.string.label_retry))
                            .withActionIconId(0)
                            .withStyle(SnackBar.Style.INFO)
                            .withDuration((short) 0)
                            .withVisibilityChangeListener(act.getSnackbarListener())
                            .show();
                }
            }
        } else {
            ApiErrorHandler.handleApiError(getActivity(), cmd, ex, task);
        }
    }

    @Override
    public void onCommandRecoverableError(String cmd, ExceptionWithErrorCode ex, ApiTask<?> task) {
        // A recoverable error ends the request, so the progress indicator is hidden before the
        // validation message is shown.
        setLoadingVisible(false);
        ApiErrorHandler.showValidation(getActivity(), cmd, ex, task);
    }

    @Override
    public void onCommandSuccess(String cmdName, Object result) {
        ApiErrorHandler.logMessage(cmdName, result);
    }

    @Override
    public void onCommandQueued(String tag) {
        ApiErrorHandler.logWarning(tag);
    }

    @Override
    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the last video so onActivityCreated can restore it. A null value is stored as is
        // when no video was received.
        outState.putParcelable("video", video);

        AppLog.recordActivityCrash(this.getClass());
    }

    /**
     * True only while the fragment is added and not detached and its activity exists and is not
     * finishing. The loader helpers below skip their work when this is false.
     */
    protected boolean isFragmentActive() {
        AppLog.debug(32, " FRAGMENT ", this, " ADDED=" + isAdded() + " DETACHED=" + isDetached());
        Activity act = getActivity();
        return isAdded() && !isDetached() && act != null && !act.isFinishing();
    }

    @Override
    public void startActivity(Intent intent) {
        try {
            // A null intent is ignored. A missing target activity shows a warning dialog, and any
            // other failure is swallowed.
            if (intent != null) {
                super.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            DialogFragment dlg = MessageDialog.newInstanceWithOptions(1009, 0,
                    TheApp.getAppContext().getString(R.string.label_warning),
                    TheApp.getAppContext().getString(R.string.label_open_activity_error),
                    TheApp.getAppContext().getString(R.string.button_ok), false, null, 0);
            dlg.setCancelable(true);
            showDialog(dlg, "open_activity_error_dialog");
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Dismisses any progress dialog restored with the saved state, so it does not stay open
        // after recreation.
        dismissProgressDialog();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            video = (VKApiVideo) savedInstanceState.getParcelable("video");
        }
        // Padding runs once the activity exists, because updateContentPadding falls back to the
        // activity to find the list.
        updateContentPadding();
    }

    /**
     * Each color getter casts the activity to BaseActivity, so it needs that host. Without an
     * activity it falls back to opaque black, except getAccentColor, which uses the gray_bf color
     * resource.
     */
    public int getPrimaryColor() {

        Activity act = getActivity();
        if (act != null) {
            return ((BaseActivity) act).getAccentColor();
        }
        return 0xff000000;
    }

    protected int getListId() {
        return android.R.id.list;
    }

    /**
     * Returns null here, which makes updateContentPadding look up the list in the activity.
     * Subclasses can return their own view instead.
     */
    protected View getListView() {
        return null;
    }

    // the page's scroll view, whose scrolling shows or hides the host's toolbar; 0 when the page has none
    protected int getScrollViewId() {
        return 0;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scrolling is tracked only when a subclass names a scroll view and that view is found in
        // this layout.
        final View scroll = getScrollViewId() != 0 ? view.findViewById(getScrollViewId()) : null;
        if (scroll != null) {
            final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                // Previous scroll offset, used to report the change on each event; a scroll from
                // 100 to 140 reaches the host as onScrolled2(140, 40).
                private int lastY;

                @Override
                public void onScrollChanged() {
                    Activity act = getActivity();
                    if (act instanceof RefreshFabActivity) {
                        ((RefreshFabActivity) act).onScrolled2(scroll.getScrollY(), scroll.getScrollY() - lastY);
                    }
                    lastY = scroll.getScrollY();
                }
            };
            // The scroll listener is registered on the window's view tree observer, so it is added
            // on each attach and removed on detach to keep it tied to the current window.
            scroll.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    v.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
                }
            });
            // If the view is already attached, the attach callback will not fire for this
            // attachment, so the listener is added at once.
            if (scroll.getWindowToken() != null) {
                scroll.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
            }
        }
    }

    public int getAccentColor() {

        Activity act = getActivity();
        if (act != null) {
            return ((BaseActivity) act).getGrayColor();
        }
        return TheApp.getAppContext().getResources().getColor(R.color.gray_bf);
    }

    public int getSecondaryColor() {

        Activity act = getActivity();
        if (act != null) {
            return ((BaseActivity) act).getOverlayColor();
        }
        return 0xff000000;
    }

    public int getTertiaryColor() {

        Activity act = getActivity();
        if (act != null) {
            return ((BaseActivity) act).getPrimaryColor();
        }
        return 0xff000000;
    }

    public DetachableCommandResultReceiver getCommandReceiver() {
        return commandReceiver;
    }

    /**
     * A non-zero status keeps the first video. Status 1 opens the mobile login page straight away,
     * and any other non-zero status first asks with dialog 1013, whose confirm opens the same page
     * in onConfirm. Status 0 plays the first video, if there is one, through handleVideo. Results
     * of any other type only close the progress dialog.
     */
    protected void handleVideoResult(Object result) {
        if (result != null) {
            if (result instanceof VKVideoArray) {
                VKVideoArray response = (VKVideoArray) result;
                if (response.status != 0) {

                    video = response.get(0);
                    if (response.status == 1) {
                        dismissProgressDialog();

                        Intent i = IntentFactory.openWeb(
                                TheApp.getAppContext().getString(R.string.label_direct_login_title),
                                "https://m.vk.ru/",
                                true,
                                false);
                        startActivityForResult(i, 1927);
                        // The progress dialog was already closed just above, so returning here
                        // skips nothing.
                        return;

                    } else {
                        DialogFragment dlg = MessageDialog.newInstanceWithOptions(1013, 0,
                                TheApp.getAppContext().getString(R.string.label_video_cookie_title),
                                TheApp.getAppContext().getString(R.string.label_video_cookie_message),
                                TheApp.getAppContext().getString(R.string.label_video_login), true, null, 0);
                        dlg.setCancelable(true);
                        showDialog(dlg, "video_cookie_dialog");
                    }
                } else {
                    if (response.size() > 0) {
                        VKApiVideo v = response.get(0);
                        handleVideo(v);
                    }
                }
            }
        }
        // Reached on every path except status 1, so the progress dialog is closed once the result
        // is handled.
        dismissProgressDialog();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        updateContentPadding();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    protected void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) TheApp.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    protected void toggleKeyboard() {
        InputMethodManager imm = (InputMethodManager) TheApp.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * The view must be attached, because its window token identifies the window whose keyboard is
     * hidden.
     */
    protected void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) TheApp.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * True shows the non-cancelable progress dialog and false closes it. Subclasses may override
     * this to show an inline indicator instead.
     */
    protected void setLoadingVisible(boolean visible) {
        if (visible) {
            showLoading();
        } else {
            dismissProgressDialog();
        }
    }

    protected <D> void initLoaderSafely(int id, Bundle args, LoaderCallbacks<D> listener) {
        AppLog.verboseTagged(32, "loaderId=", id);

        try {
            if (isFragmentActive()) {
                LoaderManager lm = getLoaderManager();
                if (lm != null) {
                    // initLoader reuses an existing loader with this id and only swaps its
                    // callbacks. Failures here are logged, not thrown.
                    lm.initLoader(id, args, listener);
                }
            } else {
                AppLog.debug(32, "fragment ", this, " detached! initLoader() ignored");
            }
        } catch (Exception ex) {
            AppLog.errorWithThrowable(32, ex);
        }
    }

    protected <D> void restartLoaderSafely(int id, Bundle args, LoaderCallbacks<D> listener) {
        AppLog.verboseTagged(32, "loaderId=", id);

        try {
            if (isFragmentActive()) {
                LoaderManager lm = getLoaderManager();
                if (lm != null) {
                    // restartLoader throws away an existing loader's data and starts it anew. If
                    // there is no loader yet, the call falls back to initLoaderSafely, which
                    // checks the fragment state again.
                    if (lm.getLoader(id) != null) {
                        lm.restartLoader(id, args, listener);
                    } else {
                        initLoaderSafely(id, args, listener);
                    }
                }
            } else {
                AppLog.debug(32, "fragment ", this, " detached! restartLoader() ignored");
            }
        } catch (Exception ex) {
            AppLog.errorWithThrowable(32, ex);
        }
    }

    protected void showLoadingDialog(boolean cancelable) {
        // A second call finds the dialog by its tag and does nothing, so repeated requests do not
        // stack progress dialogs.
        if (getFragmentManager() != null && getFragmentManager().findFragmentByTag("progress_dialog") == null) {
            DialogFragment dlg = MessageDialog.newInstance(1001, 1, null,
                    TheApp.getAppContext().getString(R.string.label_loading));
            dlg.setCancelable(cancelable);
            showDialog(dlg, "progress_dialog");
        }
    }

    public void showLoading() {
        showLoadingDialog(false);
    }

    protected void dismissProgressDialog() {
        FragmentManager fm = getFragmentManager();
        if (fm == null) return;
        // Looks up the same tag used in showLoadingDialog. Errors from dismiss are ignored.
        Fragment dlg = fm.findFragmentByTag("progress_dialog");
        if (dlg != null) {
            try {
                ((DialogFragment) dlg).dismiss();
            } catch (Exception ignore) {
            }
        }
    }

    public void showDialog(DialogFragment dialog, String tag) {
        try {
            // Exceptions from show are swallowed, so a dialog requested when the fragment manager
            // cannot take it is simply not shown.
            dialog.show(getFragmentManager(), tag);
        } catch (Exception ignore) {
        }
    }

    protected void showErrorMessage(String err) {
        try {
            Context ctx = getActivity();
            // Nothing is shown when the message is null or the fragment has no activity. Launch
            // failures are logged.
            if (err != null && ctx != null) {
                ctx.startActivity(IntentFactory.openErrorMessage(TheApp.getAppContext().getString(R.string.label_notification_title_error), err));
            }
        } catch (Throwable th) {
            AppLog.errorWithThrowable(32, th, "failed to deliver error");
        }
    }

    protected void showErrorMessageWithTitle(String title, String err) {
        try {
            Context ctx = getActivity();
            if (err != null && ctx != null) {
                ctx.startActivity(IntentFactory.openErrorMessage(title, err));
            }
        } catch (Throwable th) {
            AppLog.errorWithThrowable(32, th, "failed to deliver error");
        }
    }

    protected void showInvisibleModeWarning(String msg) {
        // The dialog is non-cancelable, so it closes only through its buttons. msg is passed into
        // the dialog options along with the texts.
        DialogFragment dlg = MessageDialog.newInstanceWithOptions(10066329, 0,
                TheApp.getAppContext().getString(R.string.label_invisible_mode),
                TheApp.getAppContext().getString(R.string.label_invisible_warning),
                TheApp.getAppContext().getString(R.string.label_post_btn), true, msg, 0);
        dlg.setCancelable(false);
        showDialog(dlg, "invisible_dialog");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful return from the login page opened with request 1927 stops here and is not
        // passed to super. All other results go up as usual.
        if (requestCode == 1927 && resultCode == Activity.RESULT_OK) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void finishActivity() {
        Activity act = getActivity();
        if (act != null) {
            act.finish();
        }
    }

    /**
     * Without an activity, no result is set and nothing is finished.
     */
    protected void setResultAndFinish(int resultCode, Intent data) {
        Activity act = getActivity();
        if (act != null) {
            act.setResult(resultCode, data);
            act.finish();
        }
    }

    protected void updateContentPadding() {
        // PhotosFragment is never padded.
        if (this instanceof PhotosFragment) return;

        View view = getListView();
        Activity act = getActivity();

        // The list is looked up in the subclass's list view when one is given, otherwise in the
        // activity.
        if (view != null || act != null) {
            View list = null;
            if (view != null) {
                list = view.findViewById(getListId());
            } else {
                list = act.findViewById(getListId());
            }

            // Side padding is applied only in dev builds.
            if (list != null && TheApp.isDevBuild()) {
                int pad = 0;

                int width = DimensionUtils.getScreenWidth();
                int height = DimensionUtils.getScreenHeight();

                // width becomes the longer side, height the shorter one
                if (height > width) {
                    int tmp = width;
                    width = height;
                    height = tmp;
                }

                // Example on a 1080 by 1920 screen: after the swap, width is 1920 and height 1080,
                // so landscape pads 384 pixels per side and portrait pads 108.
                if (DimensionUtils.isLandscape()) {
                    pad = (int) (width * 0.2);
                } else {
                    pad = (int) (height * 0.1);
                }

                list.setPadding(pad, 0, pad, 0);
            }
        }
    }
}
