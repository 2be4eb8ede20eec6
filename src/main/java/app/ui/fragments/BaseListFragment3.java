/*
 * Shared base for account screens, adding logout and switch-account confirmation dialogs and
 * LogoutTask. LogoutTask shows the loading view, then in the background asks Firebase for the push
 * token and waits up to three seconds for it. It unregisters the device when a token arrives, logs
 * the account out of the SDK and deletes that account's cached data. It then either wipes
 * everything or logs in as the first remaining account. Back on the UI thread it hides the loading
 * view, finishes the activity or calls onLogoutFailed, and restarts the app after a full logout.
 * The dialogs use request codes 1 and 2, which subclasses handle in onConfirm.
 */
package app.ui.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.storage.manager.CommunityCache;
import com.welvevik.vkfree.storage.manager.ConversationCache;
import com.welvevik.vkfree.storage.manager.FriendsManager;
import com.welvevik.vkfree.storage.manager.MessagesManager;
import com.welvevik.vkfree.storage.manager.NewsDatabase;
import com.welvevik.vkfree.storage.manager.NotificationCache;
import com.welvevik.vkfree.storage.manager.ProfileDatabase;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.model.VKApiOwner;
import com.vk.sdk.api.model.VKApiUserFull;

import java.util.ArrayList;

import api.VkSession;
import app.dialog.Callback;
import app.dialog.MessageDialog;
import app.prefs.GeneralPrefs;
import app.vk.task.UnregisterDeviceTask;

abstract class BaseListFragment3 extends BaseAttachmentFragment implements Callback {

    protected class LogoutTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Guards pushToken and the wait/notify handoff between the Firebase callbacks and the
         * background thread.
         */
        private final Object lock = new Object();
        private int userId;
        /**
         * When true, the activity finishes even if the logout only switched to another account.
         */
        private boolean finishOnFailure;
        private String pushToken;

        public LogoutTask(int user_id, boolean finish) {
            userId = user_id;
            finishOnFailure = finish;
        }

        /**
         * notify runs whether or not a token was obtained, so the waiting thread wakes early
         * instead of waiting the full timeout.
         */
        private void onPushTokenReceived(Task<String> task) {
            synchronized (lock) {
                if (task.isSuccessful()) {
                    try {
                        pushToken = task.getResult();
                    } catch (Exception e) {
                        // ignore
                    }
                }
                lock.notify();
            }
        }

        private void onPushTokenFailed(Exception e) {
            synchronized (lock) {
                lock.notify();
            }
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            ArrayList<VKApiUserFull> users = VkSession.getInstance().getFriends();
            boolean logout = true;

            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> onPushTokenReceived(task))
                    .addOnFailureListener(e -> onPushTokenFailed(e));

            // wait up to 3 seconds for the push token so the device can be unregistered
            try {
                synchronized (lock) {
                    // The check under the lock skips waiting when the token is already set. If the
                    // callback already ran without a token, its notify has passed and this waits
                    // the full 3000 ms.
                    if (pushToken == null) {
                        lock.wait(3000L);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            try {
                // A timeout leaves pushToken null, which skips unregistering; an unregister error
                // is swallowed so logout still continues.
                if (!TextUtils.isEmpty(pushToken)) {
                    new UnregisterDeviceTask(pushToken).call();
                }
            } catch (ExceptionWithErrorCode e) {
                // do nothing
            }
            VKSdk.logout(String.valueOf(userId));

            ProfileDatabase.deleteProfile(userId);

            CommunityCache.clearForAccount(userId);
            ConversationCache.clearForAccount(userId);
            FriendsManager.clearAccount(userId);
            NewsDatabase.deleteAccountNews(userId);
            MessagesManager.clearAccount(userId);
            NotificationCache.clearForAccount(userId);

            // One or no stored account means a full logout: prefs, profiles and session are
            // cleared and the task returns true. Otherwise this account is removed and the first
            // remaining one is logged in. For example, logging out A from [A, B] logs in B and
            // returns false.
            if (users.size() <= 1) {
                GeneralPrefs.clearAll();
                ProfileDatabase.deleteAll();
                VkSession.getInstance().logout();
            } else {
                for (VKApiOwner data : users) {
                    if (data.getId() == userId) {
                        users.remove(data);
                        break;
                    }
                }

                VKApiUserFull user = users.get(0);
                VkSession.getInstance().login(String.valueOf(user.id));
                VkSession.fetchPushInfo(false, false, null);

                logout = false;
            }
            return logout;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            setLoadingVisible(false);

            Activity activity = getActivity();
            if (activity != null) {
                // finishOnFailure true or a full logout finishes the activity; a switch with
                // finishOnFailure false calls onLogoutFailed. Only a full logout restarts the app.
                if (finishOnFailure || result) {
                    activity.finish();
                } else {
                    onLogoutFailed();
                }

                if (result) {
                    TheApp.restartApp(activity);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            setLoadingVisible(true);
        }
    }

    protected void showLogoutDialog(int user_id) {
        // Request code 1 with the user id as a string payload; subclasses treat code 1 as logout.
        DialogFragment fragment = MessageDialog.newInstanceFull(1, 0, TheApp.getAppContext().getString(R.string.label_warning),
                TheApp.getAppContext().getString(R.string.label_logout_warning),
                TheApp.getAppContext().getString(R.string.label_yes), true, String.valueOf(user_id), 0,
                TheApp.getAppContext().getString(R.string.label_no));
        fragment.setCancelable(true);
        showDialog(fragment, "logout_dialog");
    }

    protected void showSwitchAccountDialog(int user_id) {
        // Request code 2 is used for the switch confirmation.
        DialogFragment fragment = MessageDialog.newInstanceFull(2, 0, TheApp.getAppContext().getString(R.string.label_warning),
                TheApp.getAppContext().getString(R.string.label_switch_warning),
                TheApp.getAppContext().getString(R.string.label_yes), true, String.valueOf(user_id), 0,
                TheApp.getAppContext().getString(R.string.label_no));
        fragment.setCancelable(true);
        showDialog(fragment, "switch_dialog");
    }

    /**
     * Empty by default; LogoutTask calls it when it switched accounts and finishOnFailure is
     * false.
     */
    protected void onLogoutFailed() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
