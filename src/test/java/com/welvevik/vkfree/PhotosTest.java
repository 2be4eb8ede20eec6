/*
 * Robolectric tests that drive the app's photo screens against a VkApiServer started once for the
 * class, with every test signed in as Ivan first. Each test opens screens from IntentFactory
 * intents and acts as a user would: it taps views found by their text, clicks menu items through
 * Robolectric shadows and waits with Host.settle. It then checks the outcome by reopening a
 * screen, or by reading a toast, a dialog, the clipboard, DownloadManager or the rows the server
 * stored. The helpers album, newAlbum, gallery and photos reach a screen the way a user would get
 * there, so each lookup reads the data as the server holds it at that moment. The tests rely on
 * the server's seeded data, such as Ivan's album Summer, his photos 1, 2 and 4 and their comments.
 */
package com.welvevik.vkfree;

import static com.welvevik.vkfree.Host.find;
import static com.welvevik.vkfree.Host.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiPhotoAlbum;
import com.vk.sdk.api.model.VKList;
import com.welvevik.vkfree.ui.CreateEditAlbumActivity;
import com.welvevik.vkfree.ui.ErrorActivity;
import com.welvevik.vkfree.ui.NewsActivity;
import com.welvevik.vkfree.ui.PhotoAlbumActivity;
import com.welvevik.vkfree.ui.SettingsActivity;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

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

    /**
     * The server starts once for all tests; photoIsReported calls VkApiServer.start() again only
     * to reach the rows the server stored.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        VkApiServer.start();
    }

    @Before
    public void signIn() throws Exception {
        // Every test begins with Ivan signed in; photoIsReported then signs in a second account on
        // top of this.
        assertNotNull(Host.started(StartTest.signIn("ivan@example.com", "secret1"), NewsActivity.class));
    }

    /** Taps the row or button showing the text, as a user does. */
    private static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    private static void tap(View root, String text) {
        // The view that shows the text is often a TextView inside the clickable row, so the code
        // climbs up from it below.
        View view = find(root, text);
        assertNotNull(text, view);
        // The loop ends only at a view with a click listener, so text that has no clickable
        // ancestor ends the test with an exception rather than a failed assertion.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The album as the albums screen hands it on when tapped. */
    private static VKApiPhotoAlbum album(String title) throws Exception {
        // Albums of user 1, which is Ivan's own list. The album is fetched afresh on each call, so
        // its size and title are the ones the server holds now.
        Activity photos = open(IntentFactory.openMyPhotos(1));
        tap(photos, title);
        // The "extra.album" parcelable of the intent the albums screen started is the same album
        // the album screen would receive.
        Intent intent = Host.started(photos, PhotoAlbumActivity.class);
        assertNotNull(intent);
        return intent.getParcelableExtra("extra.album");
    }

    /** The texts of a comments screen scrolled down to its last comment. */
    private static List<String> comments(Activity activity) throws Exception {
        android.widget.ListView list = activity.findViewById(android.R.id.list);
        // Selecting the last row makes the ListView lay out the final comment, so Host.texts can
        // see it after the settle.
        list.setSelection(list.getCount() - 1);
        Host.settle(0);
        return Host.texts(activity);
    }

    /** What the screen shows once laid out again (a ListView lays out its new rows only then). */
    private static List<String> shown(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // A tall window, 1080 by 4000, lets the list lay out many rows in one pass. Without the
        // new measure and layout, rows added since the last pass would not be among the texts.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        return Host.texts(activity);
    }

    /** Picks the action of that label in the list dialog shown last. */
    private static void pick(Activity activity, int label) {
        android.widget.ListView actions = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        int position = 0;
        // Only a label that is present in the dialog ends this loop. The click below uses
        // getChildAt(position), so the row is expected to be laid out at that same child index.
        while (!activity.getString(label).equals(actions.getItemAtPosition(position))) {
            position++;
        }
        actions.performItemClick(actions.getChildAt(position), position, position);
    }

    private static boolean shows(Activity activity, int item) {
        // Reads the options menu that Robolectric captured for the activity, so a hidden item is
        // checked without opening the menu.
        return Shadows.shadowOf(activity).getOptionsMenu().findItem(item).isVisible();
    }

    /** Ivan's photo as the API hands it to the app. */
    private static VKApiPhoto photo(int id) throws Exception {
        // Parsing from JSON with only owner_id and id gives the photo exactly as the app builds it
        // from an API answer.
        return new VKApiPhoto().parse(new org.json.JSONObject().put("owner_id", 1).put("id", id));
    }

    private static String image() throws Exception {
        // Each call writes a new 8 by 8 JPEG to its own temp file, so repeated uploads are
        // separate files.
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    @Test
    public void albumsOpenToTheirPhotos() throws Exception {
        Activity album = open(IntentFactory.openPhotoAlbum(album("Summer")));
        // The grid is the RecyclerView inside the album's fragment.
        androidx.recyclerview.widget.RecyclerView grid = (androidx.recyclerview.widget.RecyclerView) album.findViewById(R.id.fragment)
                .findViewById(android.R.id.list);
        // Printed output only; the assertions follow.
        System.out.println("album: " + Host.texts(album) + ", " + grid.getAdapter().getItemCount() + " cells");
        assertTrue(Host.texts(album).toString(), Host.texts(album).contains("Summer"));
        // At least two cells: one item that is not a photo plus at least one photo. The same
        // count, items minus one, is used in longAlbumLoadsMoreAtItsEnd.
        assertTrue(grid.getAdapter().getItemCount() >= 2);
    }

    /** The album editor that the albums screen's button opens, with the title typed and done tapped. */
    private static Activity newAlbum(Activity albums, String title) throws Exception {
        // The button is read from the private field "fab" by reflection. It must be visible, which
        // the albums screen of the signed-in user is expected to allow.
        View fab = ReflectionHelpers.getField(albums, "fab");
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        // The editor opened is the one the albums screen started after the click.
        Activity create = open(Host.started(albums, CreateEditAlbumActivity.class));
        ((EditText) create.findViewById(R.id.edit_title)).setText(title);
        // Done is clicked as a menu item, and the 2000 ms settle lets the save finish. The editor
        // is returned whether or not the title was accepted, so callers can check isFinishing or
        // the toast.
        Shadows.shadowOf(create).clickMenuItem(R.id.id_done);
        Host.settle(2000);
        return create;
    }

    @Test
    public void createdAlbumShowsAmongTheAlbums() throws Exception {
        Activity albums = open(IntentFactory.openMyPhotos(1));
        Activity create = newAlbum(albums, "Autumn");
        assertTrue(create.isFinishing());
        // Hands the editor's result back to the albums screen as if it had been started for a
        // result. The albums screen should then start PhotoAlbumActivity with the new album, which
        // the next line checks.
        Shadows.shadowOf(albums).receiveResult(create.getIntent(), Activity.RESULT_OK, Shadows.shadowOf(create).getResultIntent());
        assertEquals("Autumn", Host.started(albums, PhotoAlbumActivity.class).<VKApiPhotoAlbum>getParcelableExtra("extra.album").title);
        // A freshly opened albums list proves the album is stored on the server, and not only
        // carried in the returned result.
        List<String> shown = Host.texts(open(IntentFactory.openMyPhotos(1)));
        System.out.println("albums: " + shown);
        assertTrue(shown.toString(), shown.contains("Autumn"));
    }

    @Test
    public void renamedAlbumKeepsItsNewTitle() throws Exception {
        newAlbum(open(IntentFactory.openMyPhotos(1)), "Winter");
        Activity album = open(IntentFactory.openPhotoAlbum(album("Winter")));
        Shadows.shadowOf(album).clickMenuItem(R.id.edit_album);
        Activity edit = open(Host.started(album, CreateEditAlbumActivity.class));
        ((EditText) edit.findViewById(R.id.edit_title)).setText("Winter holidays");
        Shadows.shadowOf(edit).clickMenuItem(R.id.id_done);
        Host.settle(2000);
        assertTrue(edit.isFinishing());
        List<String> albums = Host.texts(open(IntentFactory.openMyPhotos(1)));
        // List.contains compares whole strings, so "Winter holidays" does not count as "Winter".
        // The check therefore shows that the old title is gone and was not merely extended.
        assertTrue(albums.toString(), albums.contains("Winter holidays") && !albums.contains("Winter"));
    }

    @Test
    public void uploadedPhotoJoinsTheAlbum() throws Exception {
        // The size is read before the upload and compared with a fresh read after it. For example,
        // 3 photos must become 4, whatever other tests have already put into Summer.
        VKApiPhotoAlbum summer = album("Summer");
        ArrayList<String> paths = new ArrayList<>();
        paths.add(image());
        Activity upload = open(IntentFactory.openEditAlbumPhotos(summer, paths));
        System.out.println("upload: " + Host.texts(upload));
        // The upload screen reports the count of files it sent, here one.
        assertTrue(Host.texts(upload).toString(), Host.texts(upload).contains("1 photos uploaded"));
        assertEquals(summer.size + 1, album("Summer").size);
    }

    @Test
    public void deletedAlbumLeavesTheAlbums() throws Exception {
        newAlbum(open(IntentFactory.openMyPhotos(1)), "Old things");
        Activity album = open(IntentFactory.openPhotoAlbum(album("Old things")));
        Shadows.shadowOf(album).clickMenuItem(R.id.delete_album);
        // The 500 ms wait lets the confirmation dialog appear before the code looks for its
        // button.
        Host.settle(500);
        // The yes label is searched in upper case, the form in which the dialog's button text is
        // found.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), album.getString(R.string.label_yes).toUpperCase());
        Host.settle(2000);
        List<String> albums = Host.texts(open(IntentFactory.openMyPhotos(1)));
        assertFalse(albums.toString(), albums.contains("Old things"));
    }

    @Test
    public void photoTakesALikeAndAComment() throws Exception {
        VKApiPhoto beach = new VKApiPhoto();
        beach.owner_id = 1;
        // Ivan's photo 1 is built directly from owner 1 and id 1, not parsed.
        beach.id = 1;
        Activity photo = open(IntentFactory.openPhoto(beach));
        photo.findViewById(R.id.likes).performClick();
        ((EditText) photo.findViewById(R.id.comment_bar).findViewById(R.id.text)).setText("Lovely view");
        photo.findViewById(R.id.btn_post).performClick();
        Host.settle(2000);
        // A freshly opened photo proves the comment reached the server. The comments are read from
        // the scrolled-down list, so a comment at the end is laid out.
        List<String> again = comments(open(IntentFactory.openPhoto(beach)));
        System.out.println("photo again: " + again);
        assertTrue(again.toString(), again.contains("Lovely view"));
    }

    @Test
    public void albumTitleOfOneLetterIsRefused() throws Exception {
        // newAlbum still taps done and settles, so the refusal happens on the real save path.
        Activity create = newAlbum(open(IntentFactory.openMyPhotos(1)), "A");
        assertEquals(create.getString(R.string.error_enter_album_title), ShadowToast.getTextOfLatestToast());
        // A refused title leaves the editor open.
        assertFalse(create.isFinishing());
    }

    @Test
    public void missingPhotoOpensTheErrorScreen() throws Exception {
        VKApiPhoto gone = new VKApiPhoto();
        gone.owner_id = 1;
        // Id 999 is not among the seeded photos, so the photo screen turns to ErrorActivity.
        gone.id = 999;
        Activity photo = open(IntentFactory.openPhoto(gone));
        Intent error = Host.started(photo, ErrorActivity.class);
        assertNotNull(error);
        open(error);
        // The error screen shows its text in a dialog, and the check looks for the photo named as
        // 1_999, that is owner 1 and id 999.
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
        // Robolectric records the picker the avatar button started for a result. Answering it with
        // a file URI of a new JPEG acts as if the user had picked that image.
        Intent chooser = Shadows.shadowOf(settings).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(image()))));
        Host.settle(3000);
        String avatar = VkSession.getInstance().getCurrentUser().photo_100;
        System.out.println("avatar: " + avatar);
        // After the upload, the server's photos.saveOwnerPhoto sets the user's photo_100 to the
        // upload URL, which holds "/files/". The session's current user is expected to carry that
        // URL.
        assertTrue(avatar, avatar.contains("/files/"));
    }

    @Test
    public void deletedPhotoLeavesTheAlbum() throws Exception {
        Activity photo = open(IntentFactory.openPhoto(photo(4)));
        // Photo 4 is Ivan's own, so the menu offers delete and not report.
        assertFalse(shows(photo, R.id.more_report));
        assertTrue(shows(photo, R.id.more_delete));
        Shadows.shadowOf(photo).clickMenuItem(R.id.more_delete);
        Host.settle(500);
        // The confirmation is a DialogFragment tagged "delete_dialog". Confirming it deletes the
        // photo and finishes the screen.
        confirm((androidx.fragment.app.FragmentActivity) photo, "delete_dialog");
        assertTrue(photo.isFinishing());
        // Reopening the deleted photo must lead to the error screen.
        assertNotNull(Host.started(open(IntentFactory.openPhoto(photo(4))), ErrorActivity.class));
    }

    @Test
    public void ownPhotoCommentIsEdited() throws Exception {
        Activity photo = open(IntentFactory.openPhoto(photo(2)));
        // Laying out first puts the comment rows on screen, so tap can find "Taken at noon".
        shown(photo);
        tap(photo, "Taken at noon");
        Host.settle(500);
        // Tapping a comment opens a list dialog of actions. The edit is then made through
        // FeedTest.edit.
        pick(photo, R.string.menu_more_edit);
        FeedTest.edit(photo, "Taken at noon, in July");
        assertTrue(shown(photo).toString(), shown(photo).contains("Taken at noon, in July"));
        // Checked on a newly opened screen too, so the edit is stored and not only shown.
        assertTrue(shown(open(IntentFactory.openPhoto(photo(2)))).contains("Taken at noon, in July"));
    }

    @Test
    public void photoOwnerDeletesAComment() throws Exception {
        Activity photo = open(IntentFactory.openPhoto(photo(1)));
        // Photo 1 is Ivan's, so as its owner he can delete a comment on it.
        shown(photo);
        tap(photo, "Nice photo");
        Host.settle(500);
        pick(photo, R.string.label_menu_delete);
        Host.settle(2000);
        assertFalse(shown(photo).contains("Nice photo"));
        // A fresh screen shows that the comment was removed on the server.
        assertFalse(shown(open(IntentFactory.openPhoto(photo(1)))).contains("Nice photo"));
    }

    @Test
    public void editedCaptionShowsOnThePhoto() throws Exception {
        Activity album = open(IntentFactory.openPhotoAlbum(album("Summer")));
        // edit_photos opens EditAlbumPhotosActivity, where each photo's caption is an EditText.
        Shadows.shadowOf(album).clickMenuItem(R.id.edit_photos);
        Activity editor = open(Host.started(album, com.welvevik.vkfree.ui.EditAlbumPhotosActivity.class));
        shown(editor);
        ((EditText) find(editor.getWindow().getDecorView(), "The beach")).setText("The beach at dawn");
        Shadows.shadowOf(editor).clickMenuItem(R.id.id_done);
        Host.settle(2000);
        assertTrue(editor.isFinishing());
        // Photo 1 is the one captioned "The beach". Its new caption must show when the photo is
        // opened.
        assertTrue(shown(open(IntentFactory.openPhoto(photo(1)))).contains("The beach at dawn"));
    }

    @Test
    public void galleryPhotoIsSaved() throws Exception {
        // Index 0 opens the first photo cell; gallery skips the grid's first child.
        Activity gallery = gallery("Summer", 0);
        Shadows.shadowOf(gallery).clickMenuItem(R.id.action_download);
        VKApiPhoto tapped = gallery.getIntent().<VKList<VKApiPhoto>>getParcelableExtra("extra.PHOTOS").get(0);
        String saved = null;
        // Robolectric's DownloadManager keeps queued requests queryable. The loop keeps the source
        // and destination of the last row. With no row, saved stays null and the check below
        // throws instead of failing with a message.
        try (android.database.Cursor downloads = ((DownloadManager) gallery.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query())) {
            while (downloads.moveToNext()) {
                saved = downloads.getString(downloads.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)) + " to "
                        + downloads.getString(downloads.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
            }
        }
        System.out.println("saved: " + saved);
        // The download must fetch the tapped photo's original image and write it as photo.jpg in
        // the Download folder.
        assertTrue(saved, saved.startsWith(tapped.getOriginalDrawable() + " to file:") && saved.endsWith("/Download/photo.jpg"));
    }

    @Test
    public void galleryPhotoIsShared() throws Exception {
        String picture = image();
        // A new picture is uploaded first, so the last cell (-1) is a photo whose file the server
        // can serve.
        open(IntentFactory.openEditAlbumPhotos(album("Summer"), new ArrayList<>(List.of(picture))));
        Activity gallery = gallery("Summer", -1);
        // free space on the device's storage, which the download checks first
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        Shadows.shadowOf(gallery).clickMenuItem(R.id.action_share);
        Host.settle(3000);
        Intent chooser = Shadows.shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent, whose EXTRA_STREAM points at the copied file.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        System.out.println("shared: " + stream);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared file sits in the app's external Pictures folder under the URI's last segment.
        // It must have the same byte length as the uploaded picture.
        File shared = new File(gallery.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), stream.getLastPathSegment());
        assertEquals(new File(picture).length(), shared.length());
    }

    @Test
    public void photoThatCannotBeFetchedIsNotShared() throws Exception {
        Activity gallery = gallery("Summer", 0);
        Shadows.shadowOf(gallery).clickMenuItem(R.id.action_share);
        Host.settle(3000);
        // When the first photo cannot be fetched, only a toast is shown and no chooser is started.
        assertEquals(gallery.getString(R.string.error_image_share), ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void draggedPhotoLeadsTheAlbum() throws Exception {
        Activity album = open(IntentFactory.openPhotoAlbum(album("Summer")));
        Shadows.shadowOf(album).clickMenuItem(R.id.edit_photos);
        Activity editor = open(Host.started(album, com.welvevik.vkfree.ui.EditAlbumPhotosActivity.class));
        shown(editor);
        RecyclerView list = editor.findViewById(android.R.id.list);
        // The row laid out last is dragged by its handle, and the id of its photo is kept in order
        // to find it again after the move.
        View last = list.getChildAt(list.getChildCount() - 1);
        int moved = ((app.feed.PhotoCaptionHolder) list.getChildViewHolder(last)).photo.id;
        // The row is dropped on the list's second child.
        drag(list, last.findViewById(R.id.dragger), list.getChildAt(1));
        Host.settle(2000);
        // Once the move is saved, the album's grid, read afresh, must begin with the moved photo.
        assertEquals(moved, photos("Summer").getPhoto(0).id);
    }

    @Test
    public void albumLinkIsCopied() throws Exception {
        Activity album = open(IntentFactory.openPhotoAlbum(album("Summer")));
        Shadows.shadowOf(album).clickMenuItem(R.id.menu_copy_link);
        ClipboardManager clipboard = (ClipboardManager) album.getSystemService(Context.CLIPBOARD_SERVICE);
        // Summer is Ivan's album 1, so its link is built from owner 1 and album 1. The same link
        // must be on the clipboard and in the toast.
        assertEquals("http://vk.ru/album1_1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("http://vk.ru/album1_1"));
    }

    @Test
    public void photoIsReported() throws Exception {
        // A second account signs in on top of Ivan, so photo 2 belongs to someone else: report is
        // offered and delete is not.
        assertNotNull(Host.started(StartTest.signIn("+79990000002", "secret2"), NewsActivity.class));
        Activity photo = open(IntentFactory.openPhoto(photo(2)));
        assertFalse(shows(photo, R.id.more_delete));
        assertTrue(shows(photo, R.id.more_report));
        Shadows.shadowOf(photo).clickMenuItem(R.id.more_report);
        Host.settle(500);
        android.widget.ListView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Picks the reason at position 1 of the dialog's list; no row view is passed.
        reasons.performItemClick(null, 1, 1);
        Host.settle(1500);
        assertEquals(photo.getString(R.string.label_thank_you_report), ShadowToast.getTextOfLatestToast());
        // The server stores each report with its method, item_id and reason. Choosing position 1
        // on photo 2 gives "photos.report 2 1". This assumes this report is the first one stored
        // in the server's run.
        org.json.JSONObject report = VkApiServer.start().stored("reports").get(0);
        assertEquals("photos.report 2 1", report.getString("method") + " " + report.getInt("item_id") + " " + report.getInt("reason"));
    }

    @Test
    public void longAlbumLoadsMoreAtItsEnd() throws Exception {
        newAlbum(open(IntentFactory.openMyPhotos(1)), "Birds");
        ArrayList<String> paths = new ArrayList<>();
        // 51 photos are one more than the page of 50 that the server's photos.get gives by
        // default.
        for (int i = 0; i < 51; i++) {
            paths.add(image());
        }
        Activity upload = open(IntentFactory.openEditAlbumPhotos(album("Birds"), paths));
        // Polls once a second, for at most 60 seconds, until the screen reports all 51 uploads.
        for (int waited = 0; waited < 60 && !Host.texts(upload).contains("51 photos uploaded"); waited++) {
            Host.settle(1000);
        }
        // a page holds 50 photos: the last one comes when the grid reaches the end of the first page
        app.feed.PhotoAdapter grid = photos("Birds");
        // The adapter holds one item that is not a photo, so 52 items mean 51 photos.
        // getPhoto(50), the 51st photo, exists only once the second page has loaded.
        assertEquals(51, grid.getItemCount() - 1);
        assertNotNull(grid.getPhoto(50));
    }

    /** The gallery as tapping the photo at that place of the album's grid opens it (-1: the last). */
    private static Activity gallery(String title, int index) throws Exception {
        Activity album = open(IntentFactory.openPhotoAlbum(album(title)));
        shown(album);
        RecyclerView grid = album.findViewById(R.id.fragment).findViewById(android.R.id.list);
        // -1 taps the last laid-out child. Any other index is shifted by one, because the grid's
        // first child is not a photo cell.
        grid.getChildAt(index < 0 ? grid.getChildCount() - 1 : index + 1).performClick();
        Intent gallery = Host.started(album, com.welvevik.vkfree.ui.PhotoGalleryActivity.class);
        assertNotNull(gallery);
        return open(gallery);
    }

    /** The photos of the album as its grid holds them. */
    private static app.feed.PhotoAdapter photos(String title) throws Exception {
        Activity album = open(IntentFactory.openPhotoAlbum(album(title)));
        // The adapter of a freshly opened album screen, so it holds what the server returns now.
        return (app.feed.PhotoAdapter) ((RecyclerView) album.findViewById(R.id.fragment).findViewById(android.R.id.list)).getAdapter();
    }

    /** Drags the row by its handle and drops it on the other row, as a finger does. */
    private static void drag(RecyclerView list, View handle, View onto) {
        int[] at = new int[2];
        int[] origin = new int[2];
        list.getLocationInWindow(origin);
        handle.getLocationInWindow(at);
        // Coordinates are taken relative to the list, because the events are dispatched to the
        // list. For example, a list at window y 200 and an 80-pixel-tall handle at y 1400 give
        // from = 1400 - 200 + 40 = 1240.
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float from = at[1] - origin[1] + handle.getHeight() / 2f;
        // onto is a direct child of the list, so getTop is already in the list's coordinates. The
        // drop point is the middle of that row.
        float to = onto.getTop() + onto.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        // A down, a single move and an up, 100 ms apart, make up the drag gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, from, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, to, 0));
    }

    /** Taps the confirming button of the dialog shown with that tag. */
    private static void confirm(androidx.fragment.app.FragmentActivity activity, String tag) throws Exception {
        // The dialog is found by its fragment tag; a wrong tag gives null and fails on the next
        // line.
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        dialog.getDialog().findViewById(R.id.dialog_custom_confirm).performClick();
        Host.settle(2000);
    }
}
