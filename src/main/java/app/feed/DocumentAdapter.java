/*
 * Adapts a list of documents for a RecyclerView, with one row per document showing a title, a
 * type-and-size line and either a remote preview image or a fallback icon. Rows are keyed by
 * document id for stable ids. New pages are appended with a range-insert notification, and removal
 * by id goes through removeItem so the list and its notifications stay in step. The listener is
 * held weakly and shared with every holder created.
 */
package app.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;
import app.util.MediaUtils;
import com.vk.sdk.api.model.VKApiDocument;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DocumentAdapter extends ImageLoadingAdapter<DocumentHolder> {

    private LayoutInflater inflater;
    private ArrayList<VKApiDocument> documents = new ArrayList<>();
    private int topMargin;
    private WeakReference<DocumentListener> listener;
    private Context context;

    public DocumentAdapter(Context context, DocumentListener listener) {
        super(context);

        this.context = context;
        this.listener = new WeakReference<>(listener);
        this.inflater = LayoutInflater.from(context);
        // Stable ids require getItemId to return an unchanging id per row, taken here from
        // document.id.
        setHasStableIds(true);

        topMargin = 0;
    }

    @Override
    public int getItemCount() {
        return (documents == null) ? 0 : documents.size();
    }

    @Override
    public long getItemId(int position) {
        return documents.get(position).id;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public synchronized void addDocuments(ArrayList<VKApiDocument> items) {
        // The start index is taken before addAll so the inserted range is reported where the items
        // land; 20 existing plus 10 new notifies positions 20 to 29.
        int start = documents.size();
        documents.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    @Override
    public void onBindViewHolder(DocumentHolder holder, int position) {
        // Only the first row gets the top margin; the else branch resets recycled holders that
        // were bound at position 0 before.
        if (position == 0) {
            ((RecyclerView.LayoutParams) holder.rootView.getLayoutParams()).setMargins(0, topMargin, 0, 0);
        } else {
            ((RecyclerView.LayoutParams) holder.rootView.getLayoutParams()).setMargins(0, 0, 0, 0);
        }

        holder.document = documents.get(position);
        holder.titleView.setText(holder.document.title);

        // A medium preview of type 'm' selects the image path; when it is null the plain icon is
        // shown instead.
        final String preview = holder.document.preview.photo.getByType('m');
        if (preview != null) {
            holder.imageView.setVisibility(View.GONE);
            holder.previewView.setVisibility(View.VISIBLE);

            getImageLoader().displayImage(preview, holder.previewView, R.drawable.gray_rect);
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.previewView.setVisibility(View.GONE);
        }

        String text = holder.document.ext.toUpperCase() + " - " + MediaUtils.formatFileSize(holder.document.size);
        holder.subtitleView.setText(text);
    }

    @Override
    public DocumentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.list_item_document, parent, false);
        return new DocumentHolder(itemView, listener);
    }

    public void removeDocumentById(int id) {
        // Linear search: when no id matches, the loop leaves i equal to size, which is mapped to
        // -1 so nothing is removed.
        int i = 0;
        for (i = 0; i < documents.size(); ++i) {
            if (documents.get(i).id == id) {
                break;
            }
        }
        if (i >= documents.size()) {
            i = -1;
        }

        if (i >= 0) {
            removeItem(i);
        }
    }

    public synchronized void setDocuments(ArrayList<VKApiDocument> items) {
        // The caller's list is stored as is, not copied, so later changes the caller makes to it
        // reach the adapter.
        documents = items;
        notifyDataSetChanged();
    }

    public synchronized void removeItem(int index) {
        documents.remove(index);
        notifyItemRemoved(index);
    }
}
