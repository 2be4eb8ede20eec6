package app.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

/** A list of texts each of which is on or off: item i is bit i of the flags. */
public class FlagsAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<String> items = new ArrayList<>();
    private int flags;

    public FlagsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<String> items, int flags) {
        this.items = items;
        this.flags = flags;
        notifyDataSetChanged();
    }

    public int getFlags() {
        return flags;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
        view.setText(items.get(position));
        view.setChecked((flags & (1 << position)) != 0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flags ^= 1 << position;
                notifyDataSetChanged();
            }
        });
        return view;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
