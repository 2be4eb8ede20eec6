/*
 * Adapts a list of notes to RecyclerView rows that show only the title, with the first row offset
 * by a top margin. Notes are keyed by id for stable ids. Pages are appended with a range insert,
 * while setNotes replaces the list outright and refreshes everything. The listener is held weakly
 * and passed to every holder.
 */
package app.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;
import com.vk.sdk.api.model.VKApiNote;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NoteAdapter extends ImageLoadingAdapter<NoteHolder> {

    private LayoutInflater inflater;
    private ArrayList<VKApiNote> notes = new ArrayList<>();
    private int topMargin;
    private WeakReference<NoteListener> listener;
    private Context context;

    public NoteAdapter(Context context, NoteListener listener) {
        super(context);

        this.context = context;
        this.listener = new WeakReference<>(listener);
        this.inflater = LayoutInflater.from(context);
        setHasStableIds(true);

        topMargin = 0;
    }

    @Override
    public int getItemCount() {
        // A null list passed to setNotes counts as empty.
        return (notes == null) ? 0 : notes.size();
    }

    @Override
    public long getItemId(int position) {
        return notes.get(position).id;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public synchronized void addNotes(ArrayList<VKApiNote> items) {
        // The size before addAll is the first inserted position, so 5 notes plus 3 new ones gives
        // positions 5 to 7.
        int start = notes.size();
        notes.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    @Override
    public void onBindViewHolder(NoteHolder holder, int position) {
        // Margins are set on every bind because holders are recycled across positions.
        if (position == 0) {
            ((RecyclerView.LayoutParams) holder.rootView.getLayoutParams()).setMargins(0, topMargin, 0, 0);
        } else {
            ((RecyclerView.LayoutParams) holder.rootView.getLayoutParams()).setMargins(0, 0, 0, 0);
        }

        holder.note = notes.get(position);
        holder.titleView.setText(holder.note.title);
    }

    @Override
    public NoteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.list_item_note, parent, false);
        return new NoteHolder(itemView, listener);
    }

    public synchronized void setNotes(ArrayList<VKApiNote> items) {
        notes = items;
        notifyDataSetChanged();
    }
}
