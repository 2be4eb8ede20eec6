/*
 * Calls API task objects straight through call() against a local VK API server, which is started
 * once for the class; a token and session for user 1 are saved before each test. Tests read back
 * what a task wrote to check that its method and parameters reached the server and that the answer
 * was parsed. Failures come back as ExceptionWithErrorCode with a code and subcode. A task that
 * failed on a captcha is retried on the same object once the sid and answer are set on it.
 */
package app.vk.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.model.VKApiNews;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKPhotoArray;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import api.VkSession;
import vkapi.VkApiServer;

/** The API tasks run as the command service runs them (call()), against the VK API stand-in, signed in as user 1. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    @BeforeClass
    public static void startServer() throws Exception {
        VkApiServer.start();
    }

    @Before
    public void signIn() {
        signInWith("token-ivan");
    }

    /** what the app keeps after a sign-in: the account's token and the session of its user */
    private static void signInWith(String token) {
        VKSdk.saveTokenToSharedPreferences(VKAccessToken.createToken(token, "1"));
        VkSession.getInstance().setSession("1", null);
    }

    /**
     * Fetches posts by keys in owner_post form, such as "-1_3", copying the ids into a fresh
     * ArrayList for the task.
     */
    private static VKApiNews posts(String... ids) throws Exception {
        return new GetPostsByIdTask(-1, new ArrayList<>(Arrays.asList(ids))).call();
    }

    /**
     * Returns the ExceptionWithErrorCode the task throws; a task that returns normally fails the
     * test, because fail() throws before the null return.
     */
    private static ExceptionWithErrorCode failure(ApiTask<?> task) throws Exception {
        try {
            task.call();
        } catch (ExceptionWithErrorCode e) {
            return e;
        }
        fail("no error from " + task.getDescription());
        return null;
    }

    @Test
    public void aTaskSendsItsMethodAndParametersAndTheAnswerIsParsed() throws Exception {
        // The returned post id joins owner 2 to build the "2_<id>" key. It is read back together
        // with post 3 of group -1, whose group fills news.groups.
        Integer postId = new WallPostTask2(2, "Posted by a task", null).call();

        VKApiNews news = posts("2_" + postId, "-1_3");
        assertEquals("Posted by a task", news.items.get(0).text);
        assertEquals(2, news.items.get(0).owner_id);
        assertEquals("Android 16 is out: what is new for developers", news.items.get(1).text);
        assertEquals("Android Developers", news.groups.get(0).name);
    }

    @Test
    public void apiErrorsBecomeExceptionsWithTheirCodes() throws Exception {
        ExceptionWithErrorCode missing = failure(new DeletePostTask(2, 999));
        assertEquals(16, missing.getErrorCode());
        assertEquals(100, missing.getErrorSubcode());

        // The object start() returns here is used to make the next wall.post answer with a
        // captcha; "k7" is the answer given on the retry.
        VkApiServer.start().askCaptcha("wall.post", "k7");
        WallPostTask2 post = new WallPostTask2(1, "After the captcha", null);
        ExceptionWithErrorCode captcha = failure(post);
        assertEquals(16, captcha.getErrorCode());
        assertEquals(14, captcha.getErrorSubcode());
        assertTrue(captcha.getDetails().captchaImageUrl, captcha.getDetails().captchaImageUrl.contains("captcha"));
        // The retry reuses the failed task, with the captcha sid in label and the answer in
        // details; call() then returns the new post's id on user 1's wall.
        post.label = captcha.getDetails().captchaSid;
        post.details = "k7";
        assertEquals("After the captcha", posts("1_" + post.call()).items.get(0).text);

        // Under this other token the profile task fails with error code 8 itself, not code 16 with
        // a subcode.
        signInWith("token-revoked");
        assertEquals(8, failure(new UserProfileTask(1)).getErrorCode());
    }

    @Test
    public void aPhotoUploadGetsTheServerPostsTheFileAndSavesIt() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.jpg");
        Files.write(file.toPath(), "not really a jpeg".getBytes());

        // The file holds arbitrary bytes, so the test checks only that the saved photo keeps the
        // file name in photo_604 and can be fetched again by its "1_<id>" key.
        VKApiPhoto photo = new AlbumPhotoUploadTask(1, 0, new ArrayList<>(List.of(file.getPath()))).call();

        assertNotNull(photo);
        assertEquals(1, photo.owner_id);
        assertEquals(1, photo.album_id);
        assertTrue(photo.photo_604, photo.photo_604.contains("beach.jpg"));
        VKPhotoArray saved = new PhotosByIdTask("1_" + photo.id).call();
        assertEquals(photo.photo_604, saved.get(0).photo_604);
    }

    @Test
    public void aGroupChatIsDeletedByItsPeerId() throws Exception {
        // The task answers with the peer id it deleted.
        assertEquals(Integer.valueOf(2000000001), new DeleteDialogTask(2000000001).call());
    }

    @Test
    public void allowingAndDenyingAGroupsMessagesAnswerTheServersResult() throws Exception {
        assertEquals(1, new AllowGroupMessagesTask(1).call());
        assertEquals(1, new DenyGroupMessagesTask(1).call());
    }
}
