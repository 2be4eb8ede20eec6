/*
 * Signs a user in either through the VK SDK's web login, which starts on its own once the activity
 * is created, or directly with a username and password sent through VkSession. Both paths end the
 * same way: the user id goes into the session, the SDK and the preferences, and then a profile
 * load is requested. Only the result whose tag equals loginRequestId finishes the hosting
 * activity. A direct-login reply may instead ask for a captcha, which resends the request with the
 * answer, or for validation, which opens the SDK's auth activity and comes back through
 * onActivityResult into tokenCallback. The loading overlay is shown when a request starts and
 * hidden on the error and cancellation paths.
 */
package app.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.inapp.auth.AuthData;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKOpenAuthActivity;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKServiceActivity;
import com.vk.sdk.api.VKError;

import api.IntentFactory;
import api.VkSession;
import app.dialog.Callback;
import app.dialog.CaptchaDialog;
import app.prefs.GeneralPrefs;
import app.util.Analytics;
import app.util.DialogContent;
import app.vk.task.ApiTask;

public class LoginFragment extends BaseFragment implements Callback {
    /**
     * Read from the "start" argument in onActivityCreated. It defaults to true when the key is
     * missing.
     */
    private boolean openOnStart;
    private View loadingView;
    private EditText usernameField;
    private EditText passwordField;
    /**
     * Request tags for matching results in onCommandSuccess. Each new request overwrites its tag,
     * so a reply to an older request no longer matches.
     */
    private String loginRequestId;
    private String directLoginRequestId;

    /**
     * Receives the outcome of both the web login and the validation flow. A null token is handled
     * like a cancellation.
     */
    private VKCallback<VKAccessToken> tokenCallback = new VKCallback<VKAccessToken>() {
        @Override
        public void onResult(VKAccessToken res) {
            if (res != null) {
                finishTokenLogin(res);
            } else {
                setLoadingVisible(false);
            }
        }

        @Override
        public void onError(VKError error) {
            setLoadingVisible(false);
        }
    };

    /**
     * Follows the same steps as the direct-login success branch in onCommandSuccess, except that
     * it does not save a token to shared preferences.
     */
    private void finishTokenLogin(VKAccessToken res) {
        setLoadingVisible(true);
        VkSession.getInstance().setActiveUserId(res.userId);
        VKSdk.setCurrentUserId(res.userId);
        GeneralPrefs.setActiveUserId(res.userId, false);
        Analytics.logEventValue("login", "web");
        // The new tag replaces loginRequestId, so only this profile load's success finishes the
        // activity.
        loginRequestId = VkSession.loadUserProfile(res.userId, true, commandReceiver);
    }

    /**
     * The flag is stored under "start" and read back as openOnStart, which decides whether the
     * main screen opens before the activity finishes.
     */
    public static LoginFragment newInstance(boolean showMain) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putBoolean("start", showMain);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_login_direct, container, false);
        this.loadingView = view.findViewById(R.id.loading);
        this.usernameField = (EditText) view.findViewById(R.id.edit_username);
        this.passwordField = (EditText) view.findViewById(R.id.edit_password);
        this.passwordField.setTransformationMethod(new PasswordTransformationMethod());
        view.findViewById(R.id.btn_web_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLoadingVisible(true);
                // The result of this login comes back through onActivityResult.
                VKSdk.login(LoginFragment.this, true, DialogContent.loginScope);
            }
        });
        view.findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("register");
                Intent i = IntentFactory.openUrl(getActivity(), TheApp.getAppContext().getString(R.string.btn_register), "https://m.vk.ru/join", getTertiaryColor());
                // A null intent from IntentFactory means nothing is opened.
                if (i != null) {
                    i.putExtra("arg.EXTRA_CLEAR_COOKIE", true);
                    i.putExtra("arg.EXTRA_NO_LOGIN", true);
                    startActivity(i);
                }
            }
        });
        view.findViewById(R.id.btn_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = IntentFactory.openUrl(getActivity(), TheApp.getAppContext().getString(R.string.label_password_restore_title), "https://m.vk.ru/restore", getTertiaryColor());
                if (i != null) {
                    startActivity(i);
                }
            }
        });
        view.findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = usernameField.getText().toString();
                String password = passwordField.getText().toString();
                setLoadingVisible(true);
                // The captcha id and answer are null on the first attempt. onConfirm resends with
                // them once the captcha dialog is confirmed.
                directLoginRequestId = VkSession.signInWithPassword(username, password, null, null, commandReceiver);
            }
        });
        return view;
    }

    // 5632 identifies the captcha dialog.
    @Override
    public void onCancel2(int dialogId, Object data) {
        if (dialogId == 5632) {
            setLoadingVisible(false);
        }
    }

    @Override
    public void onCommandRecoverableError(String tag, ExceptionWithErrorCode e, ApiTask<?> api) {
        super.onCommandRecoverableError(tag, e, api);
        // The base class handles the error first, then the overlay is hidden so the form can be
        // used again.
        setLoadingVisible(false);
    }

    @Override
    public void onCommandError(String tag, ExceptionWithErrorCode e, ApiTask<?> api) {
        super.onCommandError(tag, e, api);
        setLoadingVisible(false);
    }

    @Override
    public void onCommandSuccess(String tag, Object data) {
        // If the fragment is detached there is no activity, and the result is dropped.
        Activity a = getActivity();
        if (a != null) {
            String user_id;
            // The profile load that follows either login path has succeeded.
            if (TextUtils.equals(this.loginRequestId, tag)) {
                if (this.openOnStart) {
                    startActivity(IntentFactory.openMainScreen());
                }
                // -1 is Activity.RESULT_OK, so the caller sees a successful login.
                a.setResult(-1);
                a.finish();
            } else if (TextUtils.equals(this.directLoginRequestId, tag)) {
                AuthData auth = (AuthData) data;
                // A non-empty access token means the password was accepted. Otherwise the error
                // string picks the next step, and an error not listed below leaves the overlay
                // showing.
                if (!TextUtils.isEmpty(auth.accessToken)) {
                    user_id = auth.userId;
                    VKSdk.saveTokenToSharedPreferences(VKAccessToken.createToken(auth.accessToken, user_id));
                    VkSession.getInstance().setActiveUserId(user_id);
                    VKSdk.setCurrentUserId(user_id);
                    GeneralPrefs.setActiveUserId(user_id, false);
                    Analytics.logEventValue("login", "direct");
                    this.loginRequestId = VkSession.loadUserProfile(user_id, true, this.commandReceiver);
                } else if (TextUtils.equals(auth.error, "need_captcha")) {
                    // Dialog id 5632 routes the answer to onConfirm and a cancel to onCancel2. The
                    // overlay stays visible while the dialog is open.
                    androidx.fragment.app.DialogFragment fragment = CaptchaDialog.newInstance(5632, auth.captchaSid, auth.captchaImg);
                    fragment.setCancelable(true);
                    showDialog(fragment, "captcha_dialog");
                } else if (TextUtils.equals(auth.error, "need_validation")) {
                    Intent vk = VKOpenAuthActivity.createIntent(TheApp.getAppContext());
                    vk.putExtra("extra-validation-url", auth.validationUrl);
                    // Using the validation outer code as the request code makes onActivityResult
                    // send the reply to processActivityResult.
                    startActivityForResult(vk, VKServiceActivity.VKServiceType.Validation.getOuterCode());
                } else if (TextUtils.equals(auth.error, "invalid_client")) {
                    setLoadingVisible(false);
                    // Posted to the field so the error is set from the view's message queue.
                    this.passwordField.post(new Runnable() {
                        @Override
                        public void run() {
                            passwordField.setError(TheApp.getAppContext().getString(R.string.label_error_login));
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onConfirm(int dialogId, Object data) {
        if (dialogId == 5632) {
            CaptchaDialog.CaptchaData d = (CaptchaDialog.CaptchaData) data;
            // Resends the credentials as they are in the fields now, together with the captcha id
            // and the typed answer. The new tag replaces directLoginRequestId.
            this.directLoginRequestId = VkSession.signInWithPassword(this.usernameField.getText().toString(), this.passwordField.getText().toString(), d.captchaSid, d.answer, this.commandReceiver);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // newInstance always sets arguments, which this call depends on.
        this.openOnStart = getArguments().getBoolean("start", true);
        setLoadingVisible(true);
        // A web login is attempted each time the activity is created, before the user touches the
        // form.
        VKSdk.login(this, true, DialogContent.loginScope);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean isLoading;
        // Validation replies go to processActivityResult and all other requests go to
        // onActivityResult. Both report to tokenCallback.
        if (requestCode == VKServiceActivity.VKServiceType.Validation.getOuterCode()) {
            isLoading = VKSdk.processActivityResult(resultCode, data, this.tokenCallback);
        } else {
            isLoading = VKSdk.onActivityResult(requestCode, resultCode, data, this.tokenCallback);
        }
        // When the SDK call returns false, the overlay is hidden here because tokenCallback may
        // not run.
        if (!isLoading) {
            setLoadingVisible(false);
        }
    }

    @Override
    protected void setLoadingVisible(final boolean visible) {
        // Posting lets callers on any thread change visibility. loadingView must already be set,
        // so onCreateView has to have run.
        this.loadingView.post(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }
}
