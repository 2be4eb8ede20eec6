/*
 * Backs an editable photo list in which position 0 is a status header showing a count and each
 * later position is a photo row, so adapter position p maps to photos index p-1. Two side lists
 * track photos marked uploaded and photos removed. In mode 0 the upload check always passes and
 * the header counts all photos. In any other mode the header counts uploaded photos, and local
 * photo rows hide their drag and delete controls until every photo is marked uploaded. Upload
 * progress and completion are matched to rows by local file path.
 */
package app.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import app.util.DimensionUtils;
import com.vk.sdk.api.model.VKApiPhoto;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EditPhotosAdapter extends ImageLoadingAdapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;

    private List<VKApiPhoto> photos = new ArrayList<>();
    private ArrayList<VKApiPhoto> removedPhotos = new ArrayList<>();
    private ArrayList<VKApiPhoto> uploadedPhotos = new ArrayList<>();
    private WeakReference<EditPhotosListener> listener;
    /**
     * 0 turns off upload tracking; any other value turns on the upload-progress behaviour.
     */
    private int mode;

    public interface EditPhotosListener {
        void onPhotoClick(VKApiPhoto photo);

        void onAddClick();
    }

    public EditPhotosAdapter(Context context, int mode) {
        super(context);

        this.inflater = LayoutInflater.from(context);
        this.mode = mode;
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        // One extra for the header, so an empty list still yields one row.
        return photos.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        if (position == 0) {
            // The header has the fixed id -1; photo rows use their photo ids.
            return -1;
        }

        return getPhoto(position - 1).id;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }

        return 1;
    }

    public List<VKApiPhoto> getItems() {
        return photos;
    }

    public void removePhoto(VKApiPhoto photo) {
        // The index is found before the photo leaves the list, and i+1 skips the header, so a
        // match at index 2 notifies position 3. The header is refreshed because its count changes.
        int i = 0;
        for (VKApiPhoto p : photos) {
            if (photo.id == p.id) {
                break;
            }

            i++;
        }
        photos.remove(photo);
        uploadedPhotos.remove(photo);
        removedPhotos.add(photo);
        notifyItemRemoved(i + 1);
        notifyItemChanged(0);
    }

    public ArrayList<VKApiPhoto> getRemovedPhotos() {
        return removedPhotos;
    }

    public VKApiPhoto getPhoto(int index) {
        // Out-of-range indexes, including -1 for the header, give null rather than an exception.
        if (photos != null && (index < photos.size()) && index >= 0) {
            return photos.get(index);
        }

        return null;
    }

    public boolean isUploadComplete() {
        if (mode == 0) {
            return true;
        }
        // Uploads count as complete once as many photos are marked uploaded as there are in the
        // list.
        return (photos.size() == uploadedPhotos.size());
    }

    public VKApiPhoto movePhoto(int from, int to) {
        // Indexes here are list indexes without the header offset. The returned photo is a
        // neighbour of the new spot: the next one when the photo was moved to the front, otherwise
        // the previous one. Moving index 3 to 0 returns the photo now at index 1.
        VKApiPhoto item = photos.remove(from);
        photos.add(to, item);

        to = (to == 0) ? to + 1 : to - 1;
        VKApiPhoto new_cover = photos.get(to);

        // A full refresh, because every row between from and to shifts.
        notifyDataSetChanged();

        return new_cover;
    }

    public void setListener(EditPhotosListener listener) {
        this.listener = (listener == null) ? null : new WeakReference<>(listener);
    }

    public void setUploadProgress(String path, int progress) {
        VKApiPhoto p = null;
        int i = 0;
        for (VKApiPhoto item : photos) {
            if (TextUtils.equals(item.photo_local, path)) {
                p = item;
                break;
            }

            ++i;
        }

        if (p != null) {
            // Stored as a byte, which holds the 0 to 100 range.
            p.upload_progress = (byte) progress;
            notifyItemChanged(i + 1); // +1 because the first item is the status header
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ChatAdapter.StatusHolder) {
            ChatAdapter.StatusHolder vh = (ChatAdapter.StatusHolder) holder;
            // The count inserted into the header text is the total in mode 0 and the uploaded
            // count in any other mode.
            vh.statusText.setText(TheApp.getAppContext().getResources().getString(mode == 0 ? R.string.label_photos_total : R.string.label_photos_uploaded, mode == 0 ? photos.size() : uploadedPhotos.size()));
        } else {
            EditPhotosListener l = (listener == null) ? null : listener.get();
            final PhotoCaptionHolder vh = (PhotoCaptionHolder) holder;
            vh.photo = getPhoto(position - 1);
            VKApiPhoto photo = vh.photo;

            int pixelSize = DimensionUtils.dpToPx(70);

            // Local photos take part in an upload; remote ones only need a thumbnail URL chosen
            // for a 70 dp square.
            if (!TextUtils.isEmpty(photo.photo_local)) {
                // Drag and delete stay hidden while uploads run, so the user cannot reorder or
                // delete rows until isUploadComplete holds.
                if (!isUploadComplete()) {
                    vh.dragHandle.setVisibility(View.INVISIBLE);
                    vh.deleteButton.setVisibility(View.GONE);
                } else {
                    vh.dragHandle.setVisibility(View.VISIBLE);
                    vh.deleteButton.setVisibility(View.VISIBLE);
                }

                getImageLoader().displayLocalImage(photo.photo_local, vh.thumbnail, R.drawable.bg_default_image, pixelSize, pixelSize);

                if (photo.upload_progress < 100) {
                    vh.progressView.setVisibility(View.VISIBLE);
                } else {
                    vh.progressView.setVisibility(View.GONE);
                }
            } else {
                String url = photo.getBestPhotoUrl(pixelSize);
                if (url != null) {
                    getImageLoader().displayPhoto(url, vh.thumbnail, R.drawable.bg_default_image);
                }
            }

            if (!TextUtils.isEmpty(photo.text)) {
                vh.captionField.setText(photo.text);
                // Puts the cursor at the end of the existing caption.
                vh.captionField.setSelection(photo.text.length());
            } else {
                // Cleared explicitly so a recycled row does not keep the previous photo's caption.
                vh.captionField.setText("");
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View itemView = inflater.inflate(R.layout.list_item_topic_status, parent, false);
            return new ChatAdapter.StatusHolder(itemView);
        } else {
            View itemView = inflater.inflate(R.layout.list_item_edit_album, parent, false);
            return new PhotoCaptionHolder(itemView, listener);
        }
    }

    public void markUploaded(VKApiPhoto photo) {
        int i = 0;
        for (VKApiPhoto p : photos) {
            // Matches by local path. The passed photo object then replaces the entry at that index
            // and is counted as uploaded.
            if (TextUtils.equals(p.photo_local, photo.photo_local)) {
                break;
            }

            ++i;
        }

        photo.upload_progress = 100;
        photos.set(i, photo);

        uploadedPhotos.add(photo);

        // Once the last upload is in, a full refresh lets every row show its drag and delete
        // controls again; otherwise only this row and the header change.
        if (isUploadComplete()) {
            notifyDataSetChanged();
        } else {
            notifyItemChanged(i + 1); // +1 because the first item is the status header
            notifyItemChanged(0);         // status header update
        }
    }

    public void setItems(List<VKApiPhoto> items) {
        photos = items;
        notifyDataSetChanged();
    }
}
