/*
 * Runs real session calls through the command service against a local API server and records
 * whichever callback the result receiver delivers. Each test starts a call, takes the tag it
 * returns, and waits in answer() until the success or error callback has filled the shared fields.
 * The fields hold only the latest answer. The captcha test chains three rounds: the first fails,
 * the failed task is resent with the answer, then the created post is fetched back.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.model.VKApiNews;
import com.vk.sdk.api.model.VKApiUserFull;
import com.welvevik.vkfree.Host;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.commands.CommandService;
import com.welvevik.vkfree.utils.DetachableCommandResultReceiver;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.List;

import app.vk.task.ApiTask;
import app.vk.task.UserProfileTask;
import app.vk.task.WallPostTask2;
import vkapi.VkApiServer;

/** VkSession's calls run by the CommandService, their answers reaching a listener through the result receiver. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class VkSessionTest implements DetachableCommandResultReceiver.CommandResultListener {
    /**
     * Bound to the command service; its callbacks run on the main looper, so they fill the fields
     * below only while that looper is driven.
     */
    private DetachableCommandResultReceiver receiver;
    /**
     * Tag of the last answered command, compared with the tag the call returned.
     */
    private String tag;
    private Object result;
    private ExceptionWithErrorCode error;
    /**
     * The failed task the error callbacks hand back; it can be changed and resent.
     */
    private ApiTask<?> task;

    @BeforeClass
    public static void startServer() throws Exception {
        // The API server runs for the whole class, so every test's requests reach it.
        VkApiServer.start();
    }

    @Before
    public void signIn() {
        // A stored access token makes the SDK treat calls as signed in; setSession uses the same
        // user id "1".
        VKSdk.saveTokenToSharedPreferences(VKAccessToken.createToken("token-ivan", "1"));
        VkSession.getInstance().setSession("1", null);
        receiver = new DetachableCommandResultReceiver(TheApp.getAppContext(), CommandService.class, new Handler(Looper.getMainLooper()));
        receiver.attach(this);
    }

    /** runs the services and the main looper until the command of the tag is answered */
    private void answer(String sent) throws InterruptedException {
        // Cleared before waiting, so a stale answer can't end the loop early; tag is left as it is
        // and is checked after.
        result = null;
        error = null;
        task = null;
        // Polls in 50 ms steps for at most 10000 ms (200 rounds), until either callback has run.
        for (int waited = 0; result == null && error == null && waited < 10000; waited += 50) {
            Host.settle(50);
        }
        assertEquals(sent, tag);
    }

    @Override
    public void onCommandQueued(String tag) {
    }

    @Override
    public void onCommandSuccess(String tag, Object result) {
        this.tag = tag;
        this.result = result;
    }

    @Override
    public void onCommandError(String tag, ExceptionWithErrorCode e, ApiTask<?> task) {
        this.tag = tag;
        this.error = e;
        this.task = task;
    }

    /**
     * A recoverable error, such as a captcha request, lands in the same fields, so a test sees it
     * as an error with its task.
     */
    @Override
    public void onCommandRecoverableError(String tag, ExceptionWithErrorCode e, ApiTask<?> task) {
        onCommandError(tag, e, task);
    }

    @Test
    public void theParsedModelReachesSuccess() throws Exception {
        answer(VkSession.fetchUserProfile(2, receiver));

        VKApiUserFull user = (VKApiUserFull) result;
        assertEquals("Maria Smirnova", user.full_name);
    }

    @Test
    public void anApiErrorReachesOnCommandErrorWithItsTask() throws Exception {
        // The server answers this user id with an error, which must reach onCommandError with its
        // code, subcode and the task that failed.
        answer(VkSession.fetchUserProfile(999, receiver));

        assertNull(result);
        assertEquals(16, error.getErrorCode());
        assertEquals(113, error.getErrorSubcode());
        assertTrue(task instanceof UserProfileTask);
    }

    @Test
    public void aCaptchaAnsweredAndResentSucceeds() throws Exception {
        // Makes the next wall.post ask for a captcha, which "k9" answers.
        VkApiServer.start().askCaptcha("wall.post", "k9");
        String sent = VkSession.createWallPost(1, "Sent after the captcha", null, false, 0, 0, false, 0, 0, receiver);
        answer(sent);
        assertEquals(14, error.getErrorSubcode());
        assertTrue(task instanceof WallPostTask2);

        // The captcha id from the error details and the typed answer are put on the failed task,
        // which is then resent under the same tag so the same listener gets the answer.
        ApiTask<?> failed = task;
        failed.label = error.getDetails().captchaSid;
        failed.details = "k9";
        CommandService.resend(sent, failed, receiver);
        answer(sent);

        // The resend's result is the new post's id; "1_" plus that id names the post, which is
        // then fetched to check its text.
        answer(VkSession.fetchPostsById(-1, new ArrayList<>(List.of("1_" + result)), receiver));
        assertEquals("Sent after the captcha", ((VKApiNews) result).items.get(0).text);
    }
}
