/*
 * Keeps two lists of id–title items: the full source and the list the recycler shows. setItems and
 * clear reset both lists, addItems appends to both, and filter rebuilds the shown list from the
 * source by a case-insensitive title prefix. Each row holder remembers the item bound to it, and a
 * click passes that item's id and title to a selection listener held weakly.
 */
package app.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

/** A list of titled ids (countries, cities) that can be filtered by the start of the title. */
public class TextListAdapter extends ImageLoadingAdapter<TextListAdapter.TextHolder> {

    public static class TextItem {
        public final int id;
        public final String text;

        public TextItem(int id, String text) {
            this.id = id;
            this.text = text;
        }
    }

    private final LayoutInflater inflater;
    private final WeakReference<TextSelectListener> listenerRef;
    /**
     * setItems stores the caller's own list here without copying it, so later addItems calls
     * append to that same list object.
     */
    private ArrayList<TextItem> allItems = new ArrayList<>();
    /**
     * This is always a separate list object from allItems, so filtering or clearing it never
     * changes the source.
     */
    private ArrayList<TextItem> items = new ArrayList<>();

    public TextListAdapter(Context context, TextSelectListener listener) {
        super(context);
        inflater = LayoutInflater.from(context);
        listenerRef = new WeakReference<>(listener);
    }

    public synchronized void setItems(ArrayList<TextItem> newItems) {
        allItems = newItems;
        items = new ArrayList<>(newItems);
        notifyDataSetChanged();
    }

    public synchronized void addItems(ArrayList<TextItem> more) {
        allItems.addAll(more);
        // The new items are appended to the shown list without being checked against any active
        // filter. The insertion is reported from the old end: with 5 shown and 3 added, that is
        // positions 5 to 7.
        int start = items.size();
        items.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    public synchronized void clear() {
        allItems = new ArrayList<>();
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    public synchronized void filter(String query) {
        // A null query becomes the empty prefix, which every title starts with. Items whose title
        // is null never pass, whatever the query.
        String prefix = query == null ? "" : query.toLowerCase(Locale.getDefault());
        items = new ArrayList<>();
        for (TextItem item : allItems) {
            if (item.text != null && item.text.toLowerCase(Locale.getDefault()).startsWith(prefix)) {
                items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public TextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TextHolder(inflater.inflate(R.layout.item_list, parent, false));
    }

    @Override
    public void onBindViewHolder(TextHolder holder, int position) {
        holder.item = items.get(position);
        holder.text.setText(holder.item.text);
    }

    class TextHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextItem item;
        final TextView text;

        TextHolder(View view) {
            super(view);
            text = (TextView) view;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            TextSelectListener listener = listenerRef.get();
            if (listener != null && item != null) {
                listener.onTextSelected(item.id, item.text);
            }
        }
    }
}
