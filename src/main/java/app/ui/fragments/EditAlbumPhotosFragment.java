/*
 * Edits the photos of an album, or uploads a list of local files into it, on one list screen. A
 * non-null "arg.photos" list selects upload mode: a placeholder is shown for each path, and files
 * are uploaded one after another, each success in onCommandSuccess starting the next path not yet
 * marked in editedMap. Otherwise the album's photos are fetched and can be reordered by dragging,
 * with each move sending its own reorder request. Upload progress arrives as local broadcasts,
 * registered in onAttach and removed in onDetach, and reaches the adapter through handler. The
 * done item sends edited and removed photos in one request and finishes the activity with
 * RESULT_OK.
 */
package app.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiPhotoAlbum;
import com.vk.sdk.api.model.VKPhotoArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import api.VkSession;
import app.feed.EditPhotosAdapter;
import app.vk.task.ApiTask;
import app.util.DragHelper;
import app.util.AppLog;
public class EditAlbumPhotosFragment extends BaseFragment implements EditPhotosAdapter.EditPhotosListener {

    private RecyclerView recyclerView;
    private EditPhotosAdapter adapter;
    private LinearLayoutManager layoutManager;
    private View loadingView;
    private VKApiPhotoAlbum album;
    /**
     * Request keys for fetching, saving, uploading and reordering, matched against incoming keys
     * in the command callbacks; each new request of a kind overwrites the previous key.
     */
    private String loadPhotosKey;
    private String savePhotosKey;
    private String addPhotoKey;
    private String movePhotoKey;
    private DragHelper dragHelper;
    private MenuItem doneItem;
    /**
     * Maps a local path to true once its upload has succeeded; the upload chain reads it to find
     * the next path to send.
     */
    private HashMap<String, Boolean> editedMap = new HashMap<>();
    /**
     * Local file paths passed in as arguments; null in edit mode.
     */
    private ArrayList<String> photoIds;
    /**
     * Bound to the looper of the thread that creates the fragment; the null check covers messages
     * that arrive before onActivityCreated builds the adapter.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (adapter != null) {
                adapter.setUploadProgress((String) msg.obj, msg.arg1);
            }
        }
    };
    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String path = intent.getStringExtra("com.welvevik.vkfree.EXTRA_FILE");
            int progress = intent.getIntExtra("com.welvevik.vkfree.EXTRA_PROGRESS", 0);
            // Removing pending messages before posting a delayed one means a burst of broadcasts
            // shows only the latest value, 500 ms after the last broadcast; e.g. updates at 0, 200
            // and 400 ms display only the 400 ms value, at 900 ms.
            handler.removeMessages(0);
            Message msg = handler.obtainMessage(0);
            msg.obj = path;
            msg.arg1 = progress;
            handler.sendMessageDelayed(msg, 500L);
        }
    };

    /**
     * use this method to create instance for editing album photos or, when local photo paths are given,
     * for uploading them to the album
     *
     * @param album album to edit or add photos to
     * @param uris list of local photo paths to upload
     * @return new fragment instance
     */
    public static EditAlbumPhotosFragment newInstance(VKApiPhotoAlbum album, ArrayList<String> uris) {
        EditAlbumPhotosFragment f = new EditAlbumPhotosFragment();
        Bundle args = new Bundle();
        AppLog.recordCrash("EditAlbumPhotosFragment newInstance()");
        args.putParcelable("arg.album", album);
        // uris may be null, which makes the fragment edit the album instead of uploading.
        args.putStringArrayList("arg.photos", uris);

        f.setArguments(args);

        return f;
    }

    protected void setLoadingVisible(final boolean visible) {
        // Posting to the view queues the change on the UI thread, so command callbacks can call
        // this from any thread.
        loadingView.post(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void requestPhotos(String path) {
        // A negative owner id becomes a positive group id, e.g. -123 gives 123, while an album
        // with a positive owner passes 0. Only one upload key is kept, so uploads must run one at
        // a time.
        addPhotoKey = VkSession.uploadAlbumPhoto(album.id, album.owner_id < 0 ? -album.owner_id : 0, path, commandReceiver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.done, menu);
        doneItem = menu.findItem(R.id.id_done);
        if (doneItem != null) {
            // The disabled state is added first because a StateListDrawable uses the first state
            // that matches, and the empty state set matches everything.
            final StateListDrawable sld = new StateListDrawable();
            sld.addState(new int[]{-android.R.attr.state_enabled}, AppCompatResources.getDrawable(TheApp.getAppContext(), R.drawable.ic_bar_check_30_svg));
            sld.addState(new int[]{}, AppCompatResources.getDrawable(TheApp.getAppContext(), R.drawable.ic_bar_check_svg));

            doneItem.setIcon(sld);
        }
        // The done item starts disabled and is enabled only through onAddClick.
        doneItem.setEnabled(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.verboseTagged(32);

        View v = inflater.inflate(R.layout.fragment_list, container, false);
        loadingView = v.findViewById(R.id.loading);
        recyclerView = ( RecyclerView ) v.findViewById(android.R.id.list);
        layoutManager = new LinearLayoutManager(container.getContext());
        recyclerView.setLayoutManager(layoutManager);

        return v;
    }

    @Override
    public void onAddClick() {
        if (doneItem != null) {
            // Enables done once the adapter reports that all uploads have finished; nothing here
            // disables it again.
            if (adapter.isUploadComplete()) {
                doneItem.setEnabled(true);
            }
        }
    }

    @Override
    public void onDetach() {
        LocalBroadcastManager.getInstance(TheApp.getAppContext()).unregisterReceiver(uploadReceiver);
        super.onDetach();
    }

    @Override
    public void onPhotoClick(VKApiPhoto photo) {
        // After a removal, the done item is re-evaluated the same way as after an upload or a
        // move.
        adapter.removePhoto(photo);
        onAddClick();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.id_done:
                // Only photos flagged as edited are sent, together with the adapter's removed
                // photos.
                List< VKApiPhoto > items = adapter.getItems();

                ArrayList< VKApiPhoto > modItems = new ArrayList<>();
                for (VKApiPhoto ph : items) {
                    if (ph.edited) {
                        modItems.add(ph);
                    }
                }
                ArrayList<VKApiPhoto> deletedItems = adapter.getRemovedPhotos();

                // When nothing changed, the activity finishes with RESULT_OK without any network
                // request.
                if (modItems.size() > 0 || deletedItems.size() > 0) {
                    showLoading();
                    savePhotosKey = VkSession.editPhotos(modItems, deletedItems, commandReceiver);
                } else {
                    Activity a = getActivity();
                    if (a != null) {
                        a.setResult(Activity.RESULT_OK);
                        a.finish();
                    }
                }
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onCommandError(String requestKey, ExceptionWithErrorCode errorCode, ApiTask<?> task) {

        // An upload error goes to the base class but leaves the loading view and the progress
        // dialog untouched.
        if (TextUtils.equals(addPhotoKey, requestKey)) {
            super.onCommandError(requestKey, errorCode, task);
            return;
        }
        // Reorder errors are dropped without any handling.
        if (TextUtils.equals(movePhotoKey, requestKey)) {
            return;
        }

        // For fetch and save errors, both loading views are hidden before the base class reports
        // the error.
        setLoadingVisible(false);
        dismissProgressDialog();
        super.onCommandError(requestKey, errorCode, task);
    }

    @Override
    public void onCommandSuccess(String requestKey, Object result) {
        if (TextUtils.equals(loadPhotosKey, requestKey)) {
            adapter.setItems((VKPhotoArray) result);
            setLoadingVisible(false);
        } else if (TextUtils.equals(savePhotosKey, requestKey)) {
            dismissProgressDialog();

            Activity a = getActivity();
            if (a != null) {
                a.setResult(Activity.RESULT_OK);
                a.finish();
            }
        } else if (TextUtils.equals(addPhotoKey, requestKey)) {
            VKApiPhoto photo = (VKApiPhoto) result;
            // A null result changes nothing and starts no further upload.
            if (photo != null) {
                // The returned photo's photo_local path marks its source file as done.
                editedMap.put(photo.photo_local, Boolean.TRUE);
                adapter.markUploaded(photo);

                boolean isAllUploaded = true;
                // Scans paths in their original order, starts the first one not yet marked, then
                // stops, so at most one upload runs at once; e.g. with paths a, b and c, success
                // of a starts b, and success of c finds nothing left.
                for (String id : photoIds) {
                    Boolean isUploaded = editedMap.get(id);
                    if (isUploaded == null || !isUploaded) {
                        isAllUploaded = false;
                        requestPhotos(id);
                        break;
                    }
                }

                if (isAllUploaded) {
                    // In upload mode, dragging is enabled only after every path has been uploaded.
                    recyclerView.addItemDecoration(dragHelper);
                    recyclerView.addOnItemTouchListener(dragHelper);

                    onAddClick();
                }
            }
        } else {
            // Keys that match none of this fragment's requests fall through to the base class.
            super.onCommandSuccess(requestKey, result);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        album = args.getParcelable("arg.album");
        photoIds = args.getStringArrayList("arg.photos");
        // Adapter mode 1 for uploading and 0 for editing, chosen by whether paths were passed.
        adapter = new EditPhotosAdapter(getActivity(), photoIds != null ? 1 : 0);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);

        dragHelper = new DragHelper();
        // Drags start from views with the dragger id.
        dragHelper.attachTo(R.id.dragger);
        dragHelper.setDragListener(new DragHelper.DragListener() {
            @Override
            public void onItemMoved(int from, int to) {
                // Dropping an item where it started sends no request.
                if (from == to) {
                    return;
                }

                from -= 1;
                // Drag positions are one ahead of photo indexes, so both are shifted down, while a
                // target of 0 stays 0; e.g. moving from position 3 to position 1 moves photo index
                // 2 to index 0.
                if (to > 0) {
                    to -= 1;
                }

                VKApiPhoto photo = adapter.getPhoto(from);
                VKApiPhoto movedPhoto = adapter.movePhoto(from, to);

                // The request names the dragged photo and the photo returned by movePhoto, with a
                // flag that is true unless the target index is 0; the done item is then
                // re-evaluated.
                movePhotoKey = VkSession.reorderPhoto(album.owner_id, photo.getId(), movedPhoto.getId(), (to != 0), commandReceiver);
                onAddClick();
            }
        });
        // In edit mode dragging is enabled right away; upload mode waits for the upload chain in
        // onCommandSuccess.
        if (photoIds == null) {
            recyclerView.addItemDecoration(dragHelper);
            recyclerView.addOnItemTouchListener(dragHelper);
        }
        // Scroll events go to the drag helper's listener when it has one, and the adapter is told
        // of each scroll state change.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.OnScrollListener l = dragHelper.getScrollListener();
                if (l != null) {
                    l.onScrolled(recyclerView, dx, dy);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                RecyclerView.OnScrollListener l = dragHelper.getScrollListener();
                if (l != null) {
                    l.onScrollStateChanged(recyclerView, state);
                }

                adapter.onItemSelected(state);
            }
        });

        setHasOptionsMenu(true);

        // The first upload starts before the placeholders are set; placeholders get ids 0, 1, 2
        // and so on in path order and carry their path in photo_local. An empty but non-null list
        // takes the fetch branch instead, while the adapter stays in upload mode and dragging
        // stays off.
        if (photoIds != null && photoIds.size() > 0) {
            requestPhotos(photoIds.get(0));
            ArrayList<VKApiPhoto> items = new ArrayList<>();
            int i = 0;
            for (String id : photoIds) {
                final VKApiPhoto photo = new VKApiPhoto();
                photo.id = i++;
                photo.photo_local = id;
                items.add(photo);
            }
            adapter.setItems(items);
        } else {
            setLoadingVisible(true);
            loadPhotosKey = VkSession.fetchAlbumPhotos(commandReceiver, album.id, album.owner_id, 0, 1000);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Paired with the unregister call in onDetach, using the same application context.
        LocalBroadcastManager.getInstance(TheApp.getAppContext()).registerReceiver(
                uploadReceiver, new IntentFilter("com.welvevik.vkfree.UPLOAD_PROGRESS_UPDATE"));
    }

}
