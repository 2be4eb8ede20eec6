/*
 * Supplies sticky section headers for a RecyclerView from a parallel list of strings, one per list
 * position. Rows next to each other with equal strings get the same header id and so share one
 * header. When a header is bound, the length of its string picks the layout: empty hides the
 * frame, one character shows a title with a divider, and longer text shows the second title alone.
 */
package app.feed;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;

import com.eowise.recyclerview.stickyheaders.StickyHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

public class StringHeaderAdapter implements StickyHeadersAdapter<StringHeaderAdapter.HeaderViewHolder> {
    private List<String> items = new ArrayList<>();

    @Override
    public long getHeaderId(int position) {
        // The header id is the string's hash code. Positions past the end of the list get 0, so
        // they share one header id.
        if (position < items.size()) {
            return items.get(position).hashCode();
        }

        return 0;
    }

    /**
     * Clear all items bound for this adapter.
     */
    public void clearItems() {
        // Clears the list in place; after setItems this is the caller's own list.
        if (items != null) {
            items.clear();
        }
    }

    public List<String> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(HeaderViewHolder holder, int position) {

        // For example, "A" shows the title and the divider, "Ab" shows only the second title, and
        // "" hides the inner frame. Positions past the end leave the holder unchanged.
        if (position < items.size()) {
            String item = items.get(position);
            if (TextUtils.isEmpty(item)) {
                holder.innerFrame.setVisibility(View.GONE);
            } else if (item.length() > 1) {
                holder.innerFrame.setVisibility(View.VISIBLE);
                holder.secondTitle.setText(item);
                holder.secondTitle.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.GONE);
                holder.title.setVisibility(View.GONE);
            } else {
                holder.innerFrame.setVisibility(View.VISIBLE);
                holder.title.setText(item);
                holder.secondTitle.setVisibility(View.GONE);
                holder.divider.setVisibility(View.VISIBLE);
                holder.title.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public HeaderViewHolder onCreateViewHolder(ViewGroup parent) {
        // The reader variant of the app inflates the black header layout.
        View header =
                LayoutInflater.from(parent.getContext())
                        .inflate(
                                TheApp.isReaderVariant() ? R.layout.common_header_black : R.layout.common_header,
                                parent,
                                false);
        return new HeaderViewHolder(header);
    }

    public void setItems(List<String> items) {
        // Keeps the given reference without copying it, and getItems returns that same list.
        this.items = items;
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView secondTitle;
        View divider;
        View innerFrame;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            secondTitle = (TextView) itemView.findViewById(R.id.title2);
            divider = itemView.findViewById(R.id.line);
            innerFrame = itemView.findViewById(R.id.inner_frame);
        }
    }
}
