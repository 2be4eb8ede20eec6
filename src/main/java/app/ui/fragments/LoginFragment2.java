/*
 * Login screen that signs the user in through the VK SDK and then moves on to the main screen. The
 * sign-in button starts the inherited login flow. The SDK's result comes back through
 * onActivityResult, which stores the new user id in the session, the SDK and GeneralPrefs, then
 * requests the user's profile and keeps the returned request id. onCommandSuccess opens the main
 * screen and finishes the activity only for that id, while the error callbacks hide the loading
 * indicator shown during the request. A confirm dialog can instead route to a direct login screen,
 * and a successful result from it closes this activity.
 */
package app.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import api.IntentFactory;
import api.VkSession;

import app.dialog.Callback;
import app.prefs.GeneralPrefs;
import app.vk.task.ApiTask;
import app.util.Analytics;
import app.util.ClickableTextFactory;
import app.util.DialogContent;

public class LoginFragment2 extends VkLoginFragment implements Callback {

    private TextView privacyText;
    private View loadingView;
    /**
     * Request id returned by loadUserProfile, so that onCommandSuccess reacts only to the result
     * that carries this id.
     */
    private String pendingRequestTag;

    /**
     * Restarts the inherited login flow, used once a permission request has finished.
     */
    private void retrySignIn() {
        startVkLogin();
    }

    public static LoginFragment2 newInstance() {
        LoginFragment2 fragment = new LoginFragment2();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login, container, false);
        View startVkLogin = v.findViewById(R.id.sign_in_button);
        startVkLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startVkLogin();
            }
        });

        privacyText = (TextView) v.findViewById(R.id.text_privacy);
        loadingView = v.findViewById(R.id.loading);

        // The terms line is built from four strings that alternate plain text and links: the
        // second opens the terms and the fourth opens the privacy policy, both styled with the
        // link and pressed-link colors.
        ClickableTextFactory factory = new ClickableTextFactory(TheApp.getAppContext().getResources().getColor(R.color.link_color), TheApp.getAppContext().getResources().getColor(R.color.link_color_pressed), true);

        factory.append(TheApp.getAppContext().getString(R.string.label_login_terms1));
        factory.appendLink(TheApp.getAppContext().getString(R.string.label_login_terms2), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(IntentFactory.openTerms());
            }
        });
        factory.append(TheApp.getAppContext().getString(R.string.label_login_terms3));
        factory.appendLink(TheApp.getAppContext().getString(R.string.label_login_terms4), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(IntentFactory.openPrivacyPolicy());
            }
        });

        // The view's own text color is also set to the link color before the factory binds its
        // content to it.
        int color = TheApp.getAppContext().getResources().getColor(R.color.link_color);
        privacyText.setTextColor(color);

        factory.bindTo(privacyText);

        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled here. Sign-in is retried whether the permission was
        // granted or not, and a denial or an empty result first shows a toast.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(getActivity(), R.string.error_permissions, Toast.LENGTH_SHORT).show();
                }
                retrySignIn();
                break;
            }

            default: {
                // Ignore all other request codes.
                break;
            }
        }
    }

    @Override
    public void onCancel2(int id, Object data) {
    }

    @Override
    public void onCommandRecoverableError(String requestId, ExceptionWithErrorCode ex, ApiTask<?> task) {
        super.onCommandRecoverableError(requestId, ex, task);
        // Hides the loading indicator shown when the profile request started; posting queues the
        // change on the view's UI thread, whatever thread delivers the error.
        loadingView.post(new Runnable() {

            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onCommandError(String requestId, ExceptionWithErrorCode ex, ApiTask<?> task) {
        super.onCommandError(requestId, ex, task);
        // Hides the indicator the same way as the recoverable case, after the base class has
        // handled the error.
        loadingView.post(new Runnable() {

            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onCommandSuccess(String requestId, Object result) {
        // Results of other requests are ignored, and nothing happens if the fragment is no longer
        // attached to an activity.
        if (TextUtils.equals(pendingRequestTag, requestId)) {
            Activity activity = getActivity();
            if (activity != null) {
                startActivity(IntentFactory.openMainScreen());
                activity.finish();
            }
        }
    }

    @Override
    public void onConfirm(int id, Object data) {
        // For dialog id 0 the data must be an Integer error code. A positive code such as 1 opens
        // the direct login screen for result 100, while zero or a negative code starts the SDK
        // login with the shared scope.
        if (id == 0) {
            Integer response = (Integer) data;
            final int errorCode = response.intValue();
            if (errorCode > 0) {
                startActivityForResult(IntentFactory.openLoginDirect(true), 100);
            } else {
                VKSdk.login(LoginFragment2.this, false, DialogContent.scope);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles every result before the checks below.
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful direct login (request 100 with RESULT_OK) closes the activity here.
        // Everything else, including a request 100 that did not succeed, is passed to the SDK to
        // decode a token.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            finishActivity();
        } else {
            VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {

                @Override
                public void onResult(VKAccessToken res) {
                    // A null token is reported as an unknown error and ends the flow before any
                    // user id is stored.
                    if (res == null) {
                        showErrorMessageWithTitle(TheApp.getAppContext().getString(R.string.title_error), TheApp.getAppContext().getString(R.string.error_message_unknown));
                        return;
                    }

                    loadingView.post(new Runnable() {

                        @Override
                        public void run() {
                            loadingView.setVisibility(View.VISIBLE);
                        }
                    });

                    // The same user id is written to the session, the SDK and preferences, so all
                    // three agree before the profile request starts.
                    VkSession.getInstance().setActiveUserId(res.userId);

                    VKSdk.setCurrentUserId(res.userId);
                    GeneralPrefs.setActiveUserId(res.userId, false);

                    Analytics.logEvent("login", "web");

                    // The returned id is kept so that onCommandSuccess can recognise this
                    // request's result.
                    pendingRequestTag = VkSession.loadUserProfile(res.userId, true, commandReceiver);
                }

                @Override
                public void onError(VKError error2) {
                    // A user cancel, or a missing error object, ends the flow with no message.
                    if (error2 == null || error2.errorCode == VKError.VK_CANCELED) {
                        return;
                    }

                    // The message falls back in order: the API error's text, then the SDK error's
                    // text, then the generic unknown-error string.
                    String errorMessage = TheApp.getAppContext().getString(R.string.error_message_unknown);
                    if (error2.apiError != null && !TextUtils.isEmpty(error2.apiError.errorMessage)) {
                        errorMessage = error2.apiError.errorMessage;
                    } else if (!TextUtils.isEmpty(error2.errorMessage)) {
                        errorMessage = error2.errorMessage;
                    }
                    showErrorMessageWithTitle(TheApp.getAppContext().getString(R.string.title_error), errorMessage);
                }
            });
        }
    }
}
