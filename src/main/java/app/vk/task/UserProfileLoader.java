/*
 * Loads a user's full profile through an execute request carrying client timing values, then makes
 * it the current user in VkSession and saves it to ProfileDatabase. When storeInCache is set the
 * profile is also stored as the session under its id. A missing or wrongly typed response throws
 * ExceptionWithErrorCode.
 */
package app.vk.task;

import api.VkSession;
import app.util.MessageText;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.storage.manager.ProfileDatabase;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.welvevik.vkfree.utils.TimeUtils;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.model.VKApiUserFull;

public class UserProfileLoader extends ChainedTask<VKApiUserFull> {
    private String userIdentifier;
    private boolean storeInCache;

    public UserProfileLoader(String userId, boolean storeInCache) {
        userIdentifier = userId;
        this.storeInCache = storeInCache;
    }

    @Override
    public VKApiUserFull call() throws ExceptionWithErrorCode {
        VKApiUserFull user = null;

        final VKParameters parameters = VKParameters.from("user_id", userIdentifier);
        VKRequest request = VKApi.execute().getUserProfile(parameters);

        // add extra parameters here
        request.addExtraParameter("time_client", TimeUtils.getServerTime());
        // Startup time, adjusted time and time delta come from TimeUtils and travel as extra
        // request parameters.
        request.addExtraParameter("time_startup", TimeUtils.sStartupTime);
        request.addExtraParameter("time_client_adj", TimeUtils.getServerSaveTime());
        request.addExtraParameter("time_delta", TimeUtils.getDeltaTime());

        Object response = MessageText.executeRequest(request);
        // Any result that is not a full user profile, null included, leaves user null and leads to
        // the exception below.
        if (response instanceof VKApiUserFull) user = (VKApiUserFull) response;

        if (user == null) {
            throw new ExceptionWithErrorCode();
        }

        // The session is keyed by the string form of the returned user id, not by the identifier
        // that was requested.
        if (storeInCache) {
            TheApp.releaseVigoPlayer();
            VkSession.getInstance().setSession(String.valueOf(user.id), user);
        }
        // Runs for every successful load, whether or not the session was stored.
        VkSession.getInstance().setCurrentUser(user);
        // If saving throws, the method waits 3 seconds and tries once more; an interrupted wait is
        // ignored and the retry still runs, and a second failure is not caught here, after the
        // current user has already been set.
        try {
            ProfileDatabase.saveProfile(user);
        } catch (Exception e) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException ignored) {

            }
            ProfileDatabase.saveProfile(user);
        }

        return user;
    }
}
