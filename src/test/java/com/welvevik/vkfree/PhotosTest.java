package com.welvevik.vkfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiPhotoAlbum;
import com.welvevik.vkfree.ui.ErrorActivity;
import com.welvevik.vkfree.ui.NewPostActivity;
import com.welvevik.vkfree.ui.NewsActivity;
import com.welvevik.vkfree.ui.PhotoAlbumActivity;
import com.welvevik.vkfree.ui.SettingsActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import api.IntentFactory;
import api.VkSession;
import vkapi.VkApiServer;

/** Photo albums and photos: the albums, creating and deleting one, uploading into one, a photo's likes and comments. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    @BeforeClass
    public static void startServer() throws Exception {
        VkApiServer.start();
    }

    @Before
    public void signIn() throws Exception {
        assertNotNull(Host.started(StartTest.signIn("ivan@example.com", "secret1"), NewsActivity.class));
    }

    private static Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        Host.settle(3000);
        return activity;
    }

    /** Taps the row or button showing the text, as a user does. */
    private static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    private static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The album as the albums screen hands it on when tapped. */
    private static VKApiPhotoAlbum album(String title) throws Exception {
        Activity photos = open(IntentFactory.openMyPhotos(1));
        tap(photos, title);
        Intent intent = Host.started(photos, PhotoAlbumActivity.class);
        assertNotNull(intent);
        return intent.getParcelableExtra("extra.album");
    }

    /** The texts of a comments screen scrolled down to its last comment. */
    private static List<String> comments(Activity activity) throws Exception {
        android.widget.ListView list = activity.findViewById(android.R.id.list);
        list.setSelection(list.getCount() - 1);
        Host.settle(0);
        return Host.texts(activity);
    }

    /** What the screen shows once laid out again (a ListView lays out its new rows only then). */
    private static List<String> shown(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        return Host.texts(activity);
    }

    /** Picks the action of that label in the list dialog shown last. */
    private static void pick(Activity activity, int label) {
        android.widget.ListView actions = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        int position = 0;
        while (!activity.getString(label).equals(actions.getItemAtPosition(position))) {
            position++;
        }
        actions.performItemClick(actions.getChildAt(position), position, position);
    }

    /** Ivan's photo as the API hands it to the app. */
    private static VKApiPhoto photo(int id) throws Exception {
        return new VKApiPhoto().parse(new org.json.JSONObject().put("owner_id", 1).put("id", id));
    }

    private static String image() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    @Test
    public void albumsOpenToTheirPhotos() throws Exception {
        Activity album = open(IntentFactory.openPhotoAlbum(album("Summer")));
        androidx.recyclerview.widget.RecyclerView grid = (androidx.recyclerview.widget.RecyclerView) album.findViewById(R.id.fragment)
                .findViewById(android.R.id.list);
        System.out.println("album: " + Host.texts(album) + ", " + grid.getAdapter().getItemCount() + " cells");
        assertTrue(Host.texts(album).toString(), Host.texts(album).contains("Summer"));
        assertTrue(grid.getAdapter().getItemCount() >= 2);
    }

    @Test
    public void createdAlbumShowsAmongTheAlbums() throws Exception {
        Activity create = open(IntentFactory.openEditAlbum(null, 0));
        ((EditText) create.findViewById(R.id.edit_title)).setText("Autumn");
        Shadows.shadowOf(create).clickMenuItem(R.id.id_done);
        Host.settle(2000);
        assertTrue(create.isFinishing());
        List<String> albums = Host.texts(open(IntentFactory.openMyPhotos(1)));
        System.out.println("albums: " + albums);
        assertTrue(albums.toString(), albums.contains("Autumn"));
    }

    @Test
    public void uploadedPhotoJoinsTheAlbum() throws Exception {
        VKApiPhotoAlbum summer = album("Summer");
        ArrayList<String> paths = new ArrayList<>();
        paths.add(image());
        Activity upload = open(IntentFactory.openEditAlbumPhotos(summer, paths));
        System.out.println("upload: " + Host.texts(upload));
        assertTrue(Host.texts(upload).toString(), Host.texts(upload).contains("1 photos uploaded"));
        assertEquals(summer.size + 1, album("Summer").size);
    }

    @Test
    public void deletedAlbumLeavesTheAlbums() throws Exception {
        Activity create = open(IntentFactory.openEditAlbum(null, 0));
        ((EditText) create.findViewById(R.id.edit_title)).setText("Old things");
        Shadows.shadowOf(create).clickMenuItem(R.id.id_done);
        Host.settle(2000);
        Activity album = open(IntentFactory.openPhotoAlbum(album("Old things")));
        Shadows.shadowOf(album).clickMenuItem(R.id.delete_album);
        Host.settle(500);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), album.getString(R.string.label_yes).toUpperCase());
        Host.settle(2000);
        List<String> albums = Host.texts(open(IntentFactory.openMyPhotos(1)));
        assertFalse(albums.toString(), albums.contains("Old things"));
    }

    @Test
    public void photoTakesALikeAndAComment() throws Exception {
        VKApiPhoto beach = new VKApiPhoto();
        beach.owner_id = 1;
        beach.id = 1;
        Activity photo = open(IntentFactory.openPhoto(beach));
        photo.findViewById(R.id.likes).performClick();
        ((EditText) photo.findViewById(R.id.comment_bar).findViewById(R.id.text)).setText("Lovely view");
        photo.findViewById(R.id.btn_post).performClick();
        Host.settle(2000);
        List<String> again = comments(open(IntentFactory.openPhoto(beach)));
        System.out.println("photo again: " + again);
        assertTrue(again.toString(), again.contains("Lovely view"));
    }

    @Test
    public void albumTitleOfOneLetterIsRefused() throws Exception {
        Activity create = open(IntentFactory.openEditAlbum(null, 0));
        ((EditText) create.findViewById(R.id.edit_title)).setText("A");
        Shadows.shadowOf(create).clickMenuItem(R.id.id_done);
        Host.settle(500);
        assertEquals(create.getString(R.string.error_enter_album_title), ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
    }

    @Test
    public void missingPhotoOpensTheErrorScreen() throws Exception {
        VKApiPhoto gone = new VKApiPhoto();
        gone.owner_id = 1;
        gone.id = 999;
        Activity photo = open(IntentFactory.openPhoto(gone));
        Intent error = Host.started(photo, ErrorActivity.class);
        assertNotNull(error);
        open(error);
        CharSequence message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText();
        System.out.println("error: " + message);
        assertTrue(message.toString(), message.toString().contains("photos 1_999 not found"));
    }

    @Test
    public void profilePhotoIsUploaded() throws Exception {
        SettingsActivity settings = (SettingsActivity) open(IntentFactory.openSettingsType1());
        settings.findViewById(R.id.item_account_settings).performClick();
        Host.settle(1500);
        settings.findViewById(R.id.btn_change_avatar).performClick();
        Intent chooser = Shadows.shadowOf(settings).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(image()))));
        Host.settle(3000);
        String avatar = VkSession.getInstance().getCurrentUser().photo_100;
        System.out.println("avatar: " + avatar);
        assertTrue(avatar, avatar.contains("/files/"));
    }

    @Test
    public void deletedPhotoLeavesTheAlbum() throws Exception {
        Activity photo = open(IntentFactory.openPhoto(photo(4)));
        Shadows.shadowOf(photo).clickMenuItem(R.id.more_delete);
        Host.settle(500);
        confirm((androidx.fragment.app.FragmentActivity) photo, "delete_dialog");
        assertTrue(photo.isFinishing());
        assertNotNull(Host.started(open(IntentFactory.openPhoto(photo(4))), ErrorActivity.class));
    }

    @Test
    public void ownPhotoCommentIsEdited() throws Exception {
        Activity photo = open(IntentFactory.openPhoto(photo(2)));
        shown(photo);
        tap(photo, "Taken at noon");
        Host.settle(500);
        pick(photo, R.string.menu_more_edit);
        Intent edit = Host.started(photo, NewPostActivity.class);
        Activity editor = open(edit);
        ((EditText) editor.findViewById(R.id.text)).setText("Taken at noon, in July");
        editor.findViewById(R.id.btn_done).performClick();
        Host.settle(2000);
        Shadows.shadowOf(photo).receiveResult(edit, Activity.RESULT_OK, Shadows.shadowOf(editor).getResultIntent());
        Host.settle(2000);
        assertTrue(shown(photo).toString(), shown(photo).contains("Taken at noon, in July"));
        assertTrue(shown(open(IntentFactory.openPhoto(photo(2)))).contains("Taken at noon, in July"));
    }

    @Test
    public void photoOwnerDeletesAComment() throws Exception {
        Activity photo = open(IntentFactory.openPhoto(photo(1)));
        shown(photo);
        tap(photo, "Nice photo");
        Host.settle(500);
        pick(photo, R.string.label_menu_delete);
        Host.settle(2000);
        assertFalse(shown(photo).contains("Nice photo"));
        assertFalse(shown(open(IntentFactory.openPhoto(photo(1)))).contains("Nice photo"));
    }

    @Test
    public void editedCaptionShowsOnThePhoto() throws Exception {
        Activity album = open(IntentFactory.openPhotoAlbum(album("Summer")));
        Shadows.shadowOf(album).clickMenuItem(R.id.edit_photos);
        Activity editor = open(Host.started(album, com.welvevik.vkfree.ui.EditAlbumPhotosActivity.class));
        shown(editor);
        ((EditText) find(editor.getWindow().getDecorView(), "The beach")).setText("The beach at dawn");
        Shadows.shadowOf(editor).clickMenuItem(R.id.id_done);
        Host.settle(2000);
        assertTrue(editor.isFinishing());
        assertTrue(shown(open(IntentFactory.openPhoto(photo(1)))).contains("The beach at dawn"));
    }

    /** Taps the confirming button of the dialog shown with that tag. */
    private static void confirm(androidx.fragment.app.FragmentActivity activity, String tag) throws Exception {
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        dialog.getDialog().findViewById(R.id.dialog_custom_confirm).performClick();
        Host.settle(2000);
    }
}
