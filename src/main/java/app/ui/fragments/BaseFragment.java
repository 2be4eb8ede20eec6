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

    private String fragmentTag;

    protected DetachableCommandResultReceiver commandReceiver;
    private ImageLoader imageLoader;

    private BackgroundTask pendingTask;
    private VKApiVideo video;

    @Override
    public void A2(Bundle savedInstanceState) {
        super.A2(savedInstanceState);

        commandReceiver = new DetachableCommandResultReceiver(TheApp.getAppContext(), CommandService.class, new Handler());

        commandReceiver.attach(BaseFragment.this);

        imageLoader = new ImageLoader();

        if (w1() != null) {
            fragmentTag = w1().getString("arg.FRAGMENT_TAG");
        }
    }

    public BaseFragment setFragmentTag(String tag) {
        final Bundle args;

        args = w1();
        args.putString("arg.FRAGMENT_TAG", tag);
        this.fragmentTag = tag;
        return this;
    }

    @Override
    public void onCancel(int id, Object result) {

    }

    @Override
    public void onConfirm(int arg0, Object data) {
        if (arg0 == 5632) {
            CaptchaDialog.CaptchaData c = (CaptchaDialog.CaptchaData) data;

            c.request.label = c.captchaSid;
            c.request.details = c.answer;

            setLoadingVisible(true);
            CommandService.resend(c.errorMessage, c.request, commandReceiver);
        } else if (arg0 == 1013) {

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
        if (video.converting) {
            DialogFragment dlg = MessageDialog.newInstanceWithOptions(1009, 0,
                    TheApp.getAppContext().getString(R.string.label_warning),
                    TheApp.getAppContext().getString(R.string.label_video_converting),
                    TheApp.getAppContext().getString(R.string.button_ok), false, null, 0);
            dlg.m4(true);
            showDialog(dlg, "open_activity_error_dialog");
        } else {
            pendingTask = VideoLauncher.playVideo(r1(), video);
        }
    }

    @Override
    public void F2() {

        if (commandReceiver != null) {
            commandReceiver.destroy();
        }

        if (pendingTask != null) {
            pendingTask.destroy();
            pendingTask = null;
        }

        super.F2();
    }

    @Override
    public void onCommandError(String cmd, ExceptionWithErrorCode ex, ApiTask<?> task) {
        if (ex.getErrorCode() == 1) {
            Activity a = r1();
            if (a != null && a instanceof RefreshFabActivity) {
                RefreshFabActivity act = (RefreshFabActivity) a;
                View rootView = act.findViewById(R.id.snackContainer);
                if (rootView != null) {
                    act.hideSnackbar();

                    new SnackBar.Builder(TheApp.getAppContext(), rootView)
                            .withOnClickListener(new SnackBar.OnMessageClickListener() {
                                @Override
                                public void onMessageClick(Parcelable token) {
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
            ApiErrorHandler.handleApiError(r1(), cmd, ex, task);
        }
    }

    @Override
    public void onCommandRecoverableError(String cmd, ExceptionWithErrorCode ex, ApiTask<?> task) {
        setLoadingVisible(false);
        ApiErrorHandler.showValidation(r1(), cmd, ex, task);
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
    public void I2() {
        super.I2();
    }

    @Override
    public void Q2() {
        super.Q2();
    }

    @Override
    public void V2() {
        super.V2();
    }

    @Override
    public void W2(Bundle outState) {
        super.W2(outState);

        outState.putParcelable("video", video);

        AppLog.recordActivityCrash(this.getClass());
    }

    protected boolean isFragmentActive() {
        AppLog.debug(32, " FRAGMENT ", this, " ADDED=" + j2() + " DETACHED=" + k2());
        Activity act = r1();
        return j2() && !k2() && act != null && !act.isFinishing();
    }

    @Override
    public void W3(Intent intent) {
        try {
            if (intent != null) {
                super.W3(intent);
            }
        } catch (ActivityNotFoundException e) {
            DialogFragment dlg = MessageDialog.newInstanceWithOptions(1009, 0,
                    TheApp.getAppContext().getString(R.string.label_warning),
                    TheApp.getAppContext().getString(R.string.label_open_activity_error),
                    TheApp.getAppContext().getString(R.string.button_ok), false, null, 0);
            dlg.m4(true);
            showDialog(dlg, "open_activity_error_dialog");
        } catch (Exception ignore) {
        }
    }

    @Override
    public void X2() {
        super.X2();
    }

    @Override
    public void Y2() {
        super.Y2();
    }

    @Override
    public void a3(Bundle savedInstanceState) {
        super.a3(savedInstanceState);
        dismissProgressDialog();
    }

    @Override
    public void u2(Bundle savedInstanceState) {
        super.u2(savedInstanceState);
        if (savedInstanceState != null) {
            video = (VKApiVideo) savedInstanceState.getParcelable("video");
        }
        updateContentPadding();
    }

    public int getPrimaryColor() {

        Activity act = r1();
        if (act != null) {
            return ((BaseActivity) act).getAccentColor();
        }
        return 0xff000000;
    }

    protected int getListId() {
        return android.R.id.list;
    }

    protected View getListView() {
        return null;
    }

    public int getAccentColor() {

        Activity act = r1();
        if (act != null) {
            return ((BaseActivity) act).getGrayColor();
        }
        return TheApp.getAppContext().getResources().getColor(R.color.gray_bf);
    }

    public int getSecondaryColor() {

        Activity act = r1();
        if (act != null) {
            return ((BaseActivity) act).getOverlayColor();
        }
        return 0xff000000;
    }

    public int getTertiaryColor() {

        Activity act = r1();
        if (act != null) {
            return ((BaseActivity) act).getPrimaryColor();
        }
        return 0xff000000;
    }

    public DetachableCommandResultReceiver getCommandReceiver() {
        return commandReceiver;
    }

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
                        return;

                    } else {
                        DialogFragment dlg = MessageDialog.newInstanceWithOptions(1013, 0,
                                TheApp.getAppContext().getString(R.string.label_video_cookie_title),
                                TheApp.getAppContext().getString(R.string.label_video_cookie_message),
                                TheApp.getAppContext().getString(R.string.label_video_login), true, null, 0);
                        dlg.m4(true);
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
        dismissProgressDialog();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        updateContentPadding();
    }

    @Override
    public void w2(Activity activity) {
        super.w2(activity);
    }

    protected void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) TheApp.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    protected void toggleKeyboard() {
        InputMethodManager imm = (InputMethodManager) TheApp.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    protected void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) TheApp.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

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
                LoaderManager lm = J1();
                if (lm != null) {
                    lm.d(id, args, listener);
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
                LoaderManager lm = J1();
                if (lm != null) {
                    if (lm.c(id) != null) {
                        lm.f(id, args, listener);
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
        if (G1() != null && G1().j0("progress_dialog") == null) {
            DialogFragment dlg = MessageDialog.newInstance(1001, 1, null,
                    TheApp.getAppContext().getString(R.string.label_loading));
            dlg.m4(cancelable);
            showDialog(dlg, "progress_dialog");
        }
    }

    public void showLoading() {
        showLoadingDialog(false);
    }

    protected void dismissProgressDialog() {
        FragmentManager fm = G1();
        if (fm == null) return;
        Fragment dlg = fm.j0("progress_dialog");
        if (dlg != null) {
            try {
                ((DialogFragment) dlg).d4();
            } catch (Exception ignore) {
            }
        }
    }

    public void showDialog(DialogFragment dialog, String tag) {
        try {
            dialog.r4(G1(), tag);
        } catch (Exception ignore) {
        }
    }

    protected void showErrorMessage(String err) {
        try {
            Context ctx = r1();
            if (err != null && ctx != null) {
                ctx.startActivity(IntentFactory.openErrorMessage(TheApp.getAppContext().getString(R.string.label_notification_title_error), err));
            }
        } catch (Throwable th) {
            AppLog.errorWithThrowable(32, th, "failed to deliver error");
        }
    }

    protected void showErrorMessageWithTitle(String title, String err) {
        try {
            Context ctx = r1();
            if (err != null && ctx != null) {
                ctx.startActivity(IntentFactory.openErrorMessage(title, err));
            }
        } catch (Throwable th) {
            AppLog.errorWithThrowable(32, th, "failed to deliver error");
        }
    }

    protected void showInvisibleModeWarning(String msg) {
        DialogFragment dlg = MessageDialog.newInstanceWithOptions(10066329, 0,
                TheApp.getAppContext().getString(R.string.label_invisible_mode),
                TheApp.getAppContext().getString(R.string.label_invisible_warning),
                TheApp.getAppContext().getString(R.string.label_post_btn), true, msg, 0);
        dlg.m4(false);
        showDialog(dlg, "invisible_dialog");
    }

    @Override
    public void v2(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1927 && resultCode == Activity.RESULT_OK) {
            return;
        }
        super.v2(requestCode, resultCode, data);
    }

    protected void finishActivity() {
        Activity act = r1();
        if (act != null) {
            act.finish();
        }
    }

    protected void setResultAndFinish(int resultCode, Intent data) {
        Activity act = r1();
        if (act != null) {
            act.setResult(resultCode, data);
            act.finish();
        }
    }

    protected void updateContentPadding() {
        if (this instanceof PhotosFragment) return;

        View view = getListView();
        Activity act = r1();

        if (view != null || act != null) {
            View list = null;
            if (view != null) {
                list = view.findViewById(getListId());
            } else {
                list = act.findViewById(getListId());
            }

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
