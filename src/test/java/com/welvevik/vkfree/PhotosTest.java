package com.welvevik.vkfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiPhotoAlbum;
import com.welvevik.vkfree.ui.ErrorActivity;
import com.welvevik.vkfree.ui.NewsActivity;
import com.welvevik.vkfree.ui.PhotoAlbumActivity;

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
}
