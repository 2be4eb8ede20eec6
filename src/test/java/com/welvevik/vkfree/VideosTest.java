package com.welvevik.vkfree;

import static com.welvevik.vkfree.Host.find;
import static com.welvevik.vkfree.Host.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.vk.sdk.api.model.VKApiDocument;
import com.vk.sdk.api.model.VKApiPreview;
import com.vk.sdk.api.model.VKApiStory;
import com.vk.sdk.api.model.VKApiVideo;
import com.welvevik.vkfree.ui.ErrorActivity;
import com.welvevik.vkfree.ui.NewsActivity;
import com.welvevik.vkfree.ui.VideosActivity;
import com.welvevik.vkfree.ui.adapter.VKStoriesWithAuthor;
import com.welvevik.vkfree.video.StoryPlayerActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import api.IntentFactory;
import vkapi.VkApiServer;

/** Videos and stories: the albums and the search, a video's page, the player, the stories and their viewers. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the story camera's picture is saved to the gallery through ImageDecoder, as on Android
@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; the @Before sign-in below needs it running.
        VkApiServer.start();
    }

    @Before
    public void signIn() throws Exception {
        // Every test begins signed in, and the sign-in must reach NewsActivity.
        assertNotNull(Host.started(StartTest.signIn("ivan@example.com", "secret1"), NewsActivity.class));
    }

    /**
     * Depth-first search for the first EditText, with children tried before the view itself. It is
     * how the search box on the videos screen is found without an id. It returns null when the
     * tree has none.
     */
    private static View query(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = query(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof EditText ? view : null;
    }

    /** Taps the row showing the text, as a user does. */
    private static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text + " in " + Host.texts(activity), view);
        // The matched view is often a text inside a row, so the walk climbs to the nearest
        // ancestor that has a click listener and clicks that, as a tap on the row would.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static VKApiVideo sea() {
        // Owner 1 and id 1, the clip the details and own-filter tests expect the server to know as
        // "Sea at sunset".
        VKApiVideo video = new VKApiVideo();
        video.owner_id = 1;
        video.id = 1;
        video.title = "Sea at sunset";
        return video;
    }

    private static List<String> comments(Activity activity) throws Exception {
        android.widget.ListView list = activity.findViewById(android.R.id.list);
        // Selecting the last row scrolls the list to its end, so the rows there are laid out
        // before their texts are read.
        list.setSelection(list.getCount() - 1);
        Host.settle(0);
        return Host.texts(activity);
    }

    @Test
    public void albumLeadsToTheVideoSearch() throws Exception {
        Activity albums = open(IntentFactory.openVideosAndAlbums(1));
        tap(albums, "Travel");
        Activity videos = open(Host.started(albums, VideosActivity.class));
        ((EditText) query(videos.getWindow().getDecorView())).setText("talk");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the search waits for the typing to pause
        Host.settle(3000);
        System.out.println("videos: " + Host.texts(videos));
        assertTrue(Host.texts(videos).toString(), Host.texts(videos).contains("Talk: Jetpack Compose"));
    }

    @Test
    public void videoTakesALikeAndAComment() throws Exception {
        Activity video = open(IntentFactory.openVideoDetails(sea()));
        System.out.println("video: " + Host.texts(video));
        // The like is sent first and the comment follows. The check after reopening covers only
        // the comment.
        video.findViewById(R.id.likes).performClick();
        ((EditText) video.findViewById(R.id.comment_bar).findViewById(R.id.text)).setText("Beautiful colours");
        video.findViewById(R.id.btn_post).performClick();
        Host.settle(2000);
        // A new details screen loads from the server, so the comment shows only if posting reached
        // it.
        List<String> again = comments(open(IntentFactory.openVideoDetails(sea())));
        System.out.println("video again: " + again);
        assertTrue(again.toString(), again.contains("Beautiful colours"));
    }

    /** a second of silence as 8 kHz 16-bit PCM in a WAV file, which ExoPlayer plays without a codec */
    private static byte[] silence() {
        // 44 header bytes plus 16000 data bytes, which is 8000 samples a second × 2 bytes a sample
        // × 1 channel × 1 second. allocate leaves the data zeroed, which is silence in signed
        // 16-bit PCM.
        ByteBuffer wav = ByteBuffer.allocate(44 + 16000).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its first 8 bytes, so 36 + 16000. The fmt chunk is
        // 16 bytes: format 1 (PCM), 1 channel, 8000 Hz, a byte rate of 16000, a block align of 2
        // and 16 bits a sample.
        wav.put("RIFF".getBytes()).putInt(36 + 16000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(16000);
        return wav.array();
    }

    @Test
    public void playerPreparesTheFileAndPauses() throws Exception {
        File file = File.createTempFile("video", ".wav");
        Files.write(file.toPath(), silence());
        VKApiVideo video = sea();
        // Both the player URL and the 240p file point at the local WAV, and the media item must
        // carry exactly that URI.
        video.player = file.toURI().toString();
        video.mp4_240 = file.toURI().toString();
        Activity activity = open(IntentFactory.openVideo(video));
        Player player = ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer();
        System.out.println("player: state " + player.getPlaybackState() + ", error " + player.getPlayerError());
        assertEquals(file.toURI().toString(), player.getCurrentMediaItem().localConfiguration.uri.toString());
        // Playback is requested on opening. The controller's pause button must then clear
        // play-when-ready.
        assertTrue(player.getPlayWhenReady());
        activity.findViewById(com.google.android.exoplayer2.ui.R.id.exo_pause).performClick();
        assertFalse(player.getPlayWhenReady());
    }

    @Test
    public void storiesPlayInTurn() throws Exception {
        Activity stories = open(IntentFactory.openStories(0));
        // The stories screen for 0 starts StoryPlayerActivity at once, with no tap needed.
        Intent intent = Host.started(stories, StoryPlayerActivity.class);
        assertNotNull(intent);
        Activity player = open(intent);
        assertFalse(player.isFinishing());
        // Each tap on the root moves on. After two taps the player finishes, so by then it has run
        // out of stories.
        player.findViewById(R.id.root).performClick();
        player.findViewById(R.id.root).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void storyViewersShow() throws Exception {
        // The viewers screen for (2, 1) must list an expected viewer's surname.
        List<String> viewers = Host.texts(open(IntentFactory.openBlackListItem(2, 1)));
        System.out.println("viewers: " + viewers);
        assertTrue(viewers.toString(), viewers.toString().contains("Smirnova"));
    }

    @Test
    public void hiddenStoryOwnersShow() throws Exception {
        Activity hidden = open(IntentFactory.openHiddenStoryOwners());
        System.out.println("hidden: " + Host.texts(hidden));
        assertTrue(Host.texts(hidden).toString(), Host.texts(hidden).toString().contains("Volkov"));
    }

    private static VKApiVideo video(int ownerId, int id) {
        VKApiVideo video = new VKApiVideo();
        video.owner_id = ownerId;
        video.id = id;
        return video;
    }

    private static boolean shows(Activity activity, int item) {
        // Reads the visibility of an item in the options menu that the shadow captured when the
        // screen was created.
        return Shadows.shadowOf(activity).getOptionsMenu().findItem(item).isVisible();
    }

    @Test
    public void videoBookmarkIsAddedAndRemoved() throws Exception {
        // Owner -1 is a community's video, as negative owner ids are in the VK API.
        Activity video = open(IntentFactory.openVideoDetails(video(-1, 2)));
        assertTrue(shows(video, R.id.more_bookmark_add));
        Shadows.shadowOf(video).clickMenuItem(R.id.more_bookmark_add);
        Host.settle(2000);
        Activity again = open(IntentFactory.openVideoDetails(video(-1, 2)));
        // Reopening reflects the server, so the add has to show as a remove item, and removing it
        // brings the add item back.
        assertTrue(shows(again, R.id.more_bookmark_remove));
        Shadows.shadowOf(again).clickMenuItem(R.id.more_bookmark_remove);
        Host.settle(2000);
        assertTrue(shows(open(IntentFactory.openVideoDetails(video(-1, 2))), R.id.more_bookmark_add));
    }

    @Test
    public void deletedVideoLeavesTheVideos() throws Exception {
        Activity video = open(IntentFactory.openVideoDetails(video(1, 3)));
        System.out.println("old clip: " + Host.texts(video));
        // Ivan owns video 3 of owner 1, so the menu offers delete but not report.
        assertTrue(shows(video, R.id.more_delete) && !shows(video, R.id.more_report));
        Shadows.shadowOf(video).clickMenuItem(R.id.more_delete);
        Host.settle(500);
        // Deleting asks first through a DialogFragment tagged "delete_dialog", whose confirm
        // button sends the delete.
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) video).getSupportFragmentManager().findFragmentByTag("delete_dialog");
        dialog.getDialog().findViewById(R.id.dialog_custom_confirm).performClick();
        Host.settle(2000);
        assertTrue(video.isFinishing());
        // Opening the deleted video again must lead to ErrorActivity, because the server no longer
        // returns it.
        assertNotNull(Host.started(open(IntentFactory.openVideoDetails(video(1, 3))), ErrorActivity.class));
    }

    @Test
    public void hiddenStoryOwnerIsShownAgain() throws Exception {
        Activity hidden = open(IntentFactory.openHiddenStoryOwners());
        // Presses the delete button in the row of that owner. The owner must leave both the open
        // list and a freshly loaded one.
        Host.buttonBeside(hidden.getWindow().getDecorView(), "Olga Ivanova", R.id.delete).performClick();
        Host.settle(2000);
        assertFalse(Host.texts(hidden).contains("Olga Ivanova"));
        assertFalse(Host.texts(open(IntentFactory.openHiddenStoryOwners())).contains("Olga Ivanova"));
    }

    /** Ivan's stories, as his stories screen hands them to the player. */
    private static List<VKApiStory> ownStories() throws Exception {
        // Stories reach the player in the EXTRA_STORY parcelable. If no player was started the
        // list is empty, so the count before posting can be 0.
        Intent player = Host.started(open(IntentFactory.openStories(1)), StoryPlayerActivity.class);
        return player == null ? List.of() : player.<VKStoriesWithAuthor>getParcelableExtra("com.welvevik.vkfree.EXTRA_STORY").stories;
    }

    /** Posts a second of silent WAV as a video story, picked from the gallery in the story recorder. */
    private static Activity postClipFromTheGallery() throws Exception {
        File clip = File.createTempFile("video", ".wav");
        Files.write(clip.toPath(), silence());
        Activity recorder = open(IntentFactory.openStoryRecorder());
        // The gallery button asks for content with ACTION_GET_CONTENT. Its result is answered by
        // hand with the temp file's URI.
        recorder.findViewById(R.id.gallery_button).performClick();
        Intent pick = Shadows.shadowOf(recorder).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Shadows.shadowOf(recorder).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        Host.settle(3000);
        return recorder;
    }

    @Test
    public void storyTakenWithTheCameraIsPosted() throws Exception {
        // The camera path saves the picture to external storage, so that storage is marked mounted
        // first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int before = ownStories().size();
        Activity recorder = open(IntentFactory.openStoryRecorder());
        View button = recorder.findViewById(R.id.camera_record_button);
        // A down at time 0 and an up at time 10 are dispatched as raw touch events, making one
        // short press on the record button.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
        Host.settle(3000);
        assertTrue(recorder.isFinishing());
        // Posting must add exactly one story on the server.
        assertEquals(before + 1, ownStories().size());
    }

    @Test
    public void videoFromTheGalleryIsPostedAsAStoryAndPlaysFromTheServer() throws Exception {
        assertTrue(postClipFromTheGallery().isFinishing());
        // Takes the first story that has a video. get() throws if the gallery clip didn't become
        // one.
        VKApiVideo video = ownStories().stream().filter(story -> story.video != null).findFirst().get().video;
        Activity activity = open(IntentFactory.openVideo(video));
        Player player = ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer();
        // Polls up to 40 × 100 until the duration is known, which is once the file's header has
        // been read.
        for (int i = 0; i < 40 && player.getDuration() == C.TIME_UNSET; i++) {
            Host.settle(100);
        }
        System.out.println("server player: " + player.getCurrentMediaItem().localConfiguration.uri + ", state " + player.getPlaybackState()
                + ", duration " + player.getDuration() + ", error " + player.getPlayerError());
        assertTrue(player.getCurrentMediaItem().localConfiguration.uri.toString().startsWith("https://127.0.0.1"));
        // 16000 data bytes at a byte rate of 16000 a second give 1000 ms.
        assertEquals(1000, player.getDuration()); // the file's header, read from the server
        activity.findViewById(com.google.android.exoplayer2.ui.R.id.exo_pause).performClick();
        assertFalse(player.getPlayWhenReady());
        activity.findViewById(com.google.android.exoplayer2.ui.R.id.exo_ffwd).performClick();
        Host.settle(200);
        // Fast-forward must move past 900 of the clip's 1000 ms.
        assertTrue(player.getCurrentPosition() > 900); // forward to the end of the clip
        activity.findViewById(com.google.android.exoplayer2.ui.R.id.exo_rew).performClick();
        Host.settle(200);
        // Rewinding from there must go back to the start.
        assertEquals(0, player.getCurrentPosition());
        activity.findViewById(com.google.android.exoplayer2.ui.R.id.exo_play).performClick();
        assertTrue(player.getPlayWhenReady());
    }

    @Test
    public void aFoundVideoPlaysItsFileFromTheServer() throws Exception {
        Activity albums = open(IntentFactory.openVideosAndAlbums(1));
        tap(albums, "Travel");
        Activity videos = open(Host.started(albums, VideosActivity.class));
        search(videos, "compose");
        // Clicking the image in the row of the found video starts VideoPlayerActivity.
        Host.buttonBeside(videos.getWindow().getDecorView(), "Talk: Jetpack Compose", R.id.video_image).performClick();
        Activity activity = open(Host.started(videos, com.welvevik.vkfree.video.VideoPlayerActivity.class));
        Player player = ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer();
        for (int i = 0; i < 40 && player.getDuration() == C.TIME_UNSET; i++) {
            Host.settle(100);
        }
        assertTrue(player.getCurrentMediaItem().localConfiguration.uri.toString().startsWith("https://127.0.0.1"));
        assertEquals(1000, player.getDuration()); // the state's file, read from the server
    }

    @Test
    public void gifDocumentPlaysItsVideo() throws Exception {
        File file = File.createTempFile("gif", ".wav");
        Files.write(file.toPath(), silence());
        VKApiDocument doc = new VKApiDocument();
        doc.owner_id = 1;
        doc.title = "cat.gif";
        doc.ext = "gif";
        // A gif document plays its preview video. The WAV file serves as that video.
        doc.preview.video = new VKApiPreview.Video();
        doc.preview.video.src = file.toURI().toString();
        Activity activity = open(IntentFactory.openDocument(doc));
        Player player = ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer();
        assertEquals(doc.preview.video.src, player.getCurrentMediaItem().localConfiguration.uri.toString());
    }

    private static List<String> search(Activity videos, String text) throws Exception {
        ((EditText) query(videos.getWindow().getDecorView())).setText(text);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the search waits for the typing to pause
        Host.settle(3000);
        return Host.texts(videos);
    }

    @Test
    public void videoSearchTakesOwnVideosWithTheOwnFilterAndNoShortQuery() throws Exception {
        Activity albums = open(IntentFactory.openVideosAndAlbums(1));
        tap(albums, "Travel");
        Activity videos = open(Host.started(albums, VideosActivity.class));
        // Without the own filter the search leaves out Ivan's clip.
        assertFalse(search(videos, "sunset").contains("Sea at sunset"));
        // The first press opens the filters, and own videos are ticked before they close.
        videos.findViewById(R.id.btn_extended_search).performClick();
        videos.findViewById(R.id.checkbox_own).performClick();
        videos.findViewById(R.id.btn_extended_search).performClick(); // closing the filters searches again
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Host.settle(3000);
        assertTrue(Host.texts(videos).toString(), Host.texts(videos).contains("Sea at sunset"));
        assertFalse(search(videos, "sea").contains("Sea at sunset")); // the search drops queries of three letters or fewer
    }
}
