/*
 * Uploads a new avatar for a user (positive ownerId) or otherwise a community, then reloads that
 * owner's profile. The SDK's asynchronous request is made blocking: listener callbacks store the
 * response or the error and notify a shared lock, while call() waits on that lock. For a user the
 * friends list is then reloaded; for a community the refreshed profile is saved to the cache.
 */
package app.vk.task;

import com.welvevik.vkfree.storage.manager.CommunityCache;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiCommunityFull;
import com.vk.sdk.api.model.VKApiOwner;

import java.io.File;

import api.VkSession;
import app.prefs.GeneralPrefs;
import app.util.MediaFiles;
import app.util.MessageText;
import app.util.VigoStatsListener;

public class UploadAvatarTask extends ChainedTask<VKApiOwner> {
    private int ownerId;
    private File avatarFile;

    /**
     * Monitor shared by call() and the callbacks; waiting and notifying both happen while it is
     * held.
     */
    private final Object lock = new Object();
    /**
     * Transient, so these per-run results are not serialized; both are cleared before each
     * request.
     */
    private transient VKResponse response = null;
    private transient VKError error = null;

    public UploadAvatarTask(int ownerId, File file) {
        this.ownerId = ownerId;
        avatarFile = file;
    }

    @Override
    public VKApiOwner call() throws ExceptionWithErrorCode {
        // The field itself is replaced by the compressed file.
        if (GeneralPrefs.isOptimizeImage()) {
            avatarFile = MediaFiles.compressImage(avatarFile);
        }
        VKRequest request = VKApi.uploadAvatarPhotoRequest(avatarFile, ownerId);
        // Allows two attempts; attemptFailed is an empty override.
        request.attempts = 2;
        response = null;
        error = null;
        request.executeWithListener(new VigoStatsListener() {
            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
            }

            @Override
            public void onComplete(VKResponse response) {
                UploadAvatarTask.this.response = response;
                synchronized (lock) {
                    lock.notify();
                }
            }

            @Override
            public void onError(VKError vkError) {
                error = vkError;
                synchronized (lock) {
                    lock.notify();
                }
            }
        });
        synchronized (lock) {
            try {
                // The fields are checked before each wait, which covers a callback that finishes
                // before waiting starts and also covers spurious wakeups.
                while (response == null && error == null) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Without a response the upload failed, and the stored error is wrapped in the thrown
        // exception.
        if (response == null) {
            throw new ExceptionWithErrorCode(error);
        }

        VKApiOwner owner;
        if (ownerId > 0) {
            // refresh user profile
            owner = new UserProfileLoader(String.valueOf(ownerId), false).call();

            VkSession session = VkSession.getInstance();
            session.loadFriends();

            if (GeneralPrefs.isInvisible()) {
                MessageText.executeRequest(VKApi.account().setOffline());
            }
        } else {
            // refresh community profile
            owner = new CommunityProfileTask(ownerId).call();
            // The cast assumes CommunityProfileTask returned a community for this non-positive id.
            VKApiCommunityFull community = (VKApiCommunityFull) owner;

            CommunityCache.saveCommunity(community);

            if (GeneralPrefs.isInvisible()) {
                MessageText.executeRequest(VKApi.account().setOffline());
            }
        }

        return owner;
    }
}
