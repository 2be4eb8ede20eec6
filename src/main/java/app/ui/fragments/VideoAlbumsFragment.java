/*
 * Lists the video albums of an owner, loaded from VK 20 at a time, with an empty-state text when
 * there are none. The adapter reports album taps back to this fragment, which opens that album's
 * videos. After each first page, the server total is passed to the host activity when it
 * implements ItemSelectListener. The owner id is read from the "arg.owner_id" argument in
 * onActivityCreated.
 */
package app.ui.fragments;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.model.VKApiVideoAlbum;
import com.vk.sdk.api.model.VKVideoAlbumArray;

import java.util.ArrayList;

import api.IntentFactory;
import api.VkSession;
import app.feed.ImageLoadingAdapter;
import app.feed.VideoAlbumAdapter;
import app.feed.VideoAlbumListener;
import app.vk.task.ApiTask;

public class VideoAlbumsFragment extends BaseListFragment<VKVideoAlbumArray> implements VideoAlbumListener {

    private int ownerId;

    public static VideoAlbumsFragment newInstance(int ownerId) {
        VideoAlbumsFragment fragment = new VideoAlbumsFragment();

        Bundle args = new Bundle();
        args.putInt("arg.owner_id", ownerId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected boolean isParentNotifyEnabled() {
        return true;
    }

    @Override
    protected boolean isEmptyViewEnabled() {
        return true;
    }

    @Override
    protected ImageLoadingAdapter createAdapter() {
        // This fragment is the adapter's click listener.
        return new VideoAlbumAdapter(getActivity(), this, true);
    }

    @Override
    protected String getEmptyText() {
        return TheApp.getAppContext().getString(R.string.label_no_albums);
    }

    @Override
    public void onRefresh() {
        // nothing
    }

    @Override
    protected void onItemsLoaded(Object items) {
        ArrayList<VKApiVideoAlbum> array = (ArrayList<VKApiVideoAlbum>) items;
        ((VideoAlbumAdapter) adapter).addAlbums(array);
    }

    @Override
    protected void onFirstPageLoaded(Object items) {
        ArrayList<VKApiVideoAlbum> array = (ArrayList<VKApiVideoAlbum>) items;
        ((VideoAlbumAdapter) adapter).setAlbums(array);
        FragmentActivity parent = getActivity();
        // A host that is not an ItemSelectListener gets no notification. totalItemCount is passed
        // as is, without a fallback to the rows shown.
        if (parent instanceof ItemSelectListener) {
            ((ItemSelectListener) parent).onItemSelected(totalItemCount);
        }
    }

    @Override
    public String makeRequestTag(boolean force) {
        // The first page always starts at offset 0 and holds 20 albums.
        return VkSession.fetchOwnerVideoAlbums(ownerId, 0, 20, commandReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String makeSecondRequestTag() {
        // The next page starts after the albums already shown. For example, 20 rows give offset
        // 20.
        return VkSession.fetchOwnerVideoAlbums(ownerId, adapter.getItemCount(), 20, commandReceiver);
    }

    @Override
    protected ArrayList<VKApiVideoAlbum> loadItemsInBackground() {
        return null;
    }

    @Override
    protected ArrayList<?> loadItems(VKVideoAlbumArray response) {
        // A null response yields null rather than an empty list.
        if (response == null) {
            return null;
        }

        ArrayList<VKApiVideoAlbum> records = new ArrayList<VKApiVideoAlbum>();
        // Copies the response into a plain ArrayList for the casts in onItemsLoaded and
        // onFirstPageLoaded.
        records.addAll(response);

        return records;
    }

    @Override
    public void onCommandError(String tag, ExceptionWithErrorCode errorCode, ApiTask<?> task) {
        super.onCommandError(tag, errorCode, task);
        dismissProgressDialog();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ownerId = getArguments().getInt("arg.owner_id");
    }

    @Override
    public void onVideoAlbumClick(VKApiVideoAlbum album) {
        // Opens the album's videos using its own owner, id and title rather than the fragment's
        // ownerId.
        startActivity(IntentFactory.openVideos(album.owner_id, album.id, album.title));
    }

}
