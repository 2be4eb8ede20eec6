/*
 * Shows a list of strings in an AdapterView, one TextView row each. Recycled rows are reused
 * through a tag-held ItemHolder, so findViewById runs only when a row is first inflated. setItems
 * swaps the whole list and refreshes, and a null list counts as empty.
 */
package app.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvevik.vkfree.R;

import java.util.ArrayList;
import java.util.List;

public class StringListAdapter extends BaseAdapter {

    private List<String> items = new ArrayList<>();
    protected LayoutInflater inflater;
    private boolean showDrawables;

    public StringListAdapter(Context context, boolean showDrawables) {
        inflater = LayoutInflater.from(context);
        this.showDrawables = showDrawables;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list, parent, false);
            holder = new ItemHolder();
            holder.text = (TextView) convertView.findViewById(R.id.text);
            // Drawables are cleared only on inflation. Recycled rows keep that state, which stays
            // consistent because every row of this adapter is built with the same setting.
            if (!showDrawables) {
                holder.text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        String item = items.get(position);
        holder.text.setText(item);

        return convertView;
    }

    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public String getItem(int position) {
        return (items != null) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list changes.
        return position;
    }

    public static class ItemHolder {
        public TextView text;
    }
}
