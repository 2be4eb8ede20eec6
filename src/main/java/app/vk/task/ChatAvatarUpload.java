/*
 * Uploads a chat avatar image and returns the updated conversation, turning the SDK's
 * callback-based request into a blocking call. call() optionally compresses the file and starts
 * the request. It then waits on lock until one of the listener callbacks stores a response or an
 * error, and finally parses the returned chat or throws.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.conversation.VKApiConversation;

import app.prefs.GeneralPrefs;
import app.util.MediaFiles;
import app.util.UploadListener;

import java.io.File;

import org.json.JSONException;

public class ChatAvatarUpload extends ChainedTask<VKApiConversation> {

    private File avatarFile;
    private int chatId;

    /**
     * Monitor the calling thread waits on; each listener callback notifies it after storing its
     * result.
     */
    private final Object lock = new Object();

    private transient VKResponse response;
    private transient VKError error;

    public ChatAvatarUpload(File avatarFile, int chatId) {
        this.avatarFile = avatarFile;
        this.chatId = chatId;
    }

    @Override
    public VKApiConversation call() throws ExceptionWithErrorCode {

        if (GeneralPrefs.isOptimizeImage()) {
            avatarFile = MediaFiles.compressImage(avatarFile);
        }

        VKRequest request = VKApi.uploadChatAvatarPhotoRequest(avatarFile, chatId);
        request.attempts = 2;
        // Cleared so that results left from an earlier call() on this instance cannot end the wait
        // early.
        response = null;
        error = null;
        request.executeWithListener(new UploadListener() {

            @Override
            public void onComplete(VKResponse _response) {
                response = _response;
                synchronized (lock) {
                    lock.notify();
                }
            }

            @Override
            public void onError(VKError err) {
                error = err;
                synchronized (lock) {
                    lock.notify();
                }
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {

            }

        });

        synchronized (lock) {
            try {
                // Checking the fields before each wait means a callback that has already fired
                // does not leave the thread blocked, and a spurious wakeup just waits again.
                while (response == null && error == null) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (response!=null) {
            try {
                // The conversation sits under response.chat; if that JSON cannot be read, the
                // exception is printed and null is returned below.
                return new VKApiConversation().parse(response.json.getJSONObject("response").getJSONObject("chat"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            throw new ExceptionWithErrorCode(error);
        }

        return null;
    }
}
