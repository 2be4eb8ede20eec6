/*
 * Keeps one int bit mask beside a string list. Each row's check mark is read from the bit at its
 * position, and a tap flips that bit and redraws the list, so getFlags returns the user's edited
 * mask.
 */
package app.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import java.util.List;

/** A list of texts each of which is on or off: item i is bit i of the flags. */
public class FlagsAdapter extends StringListAdapter {

    private int flags;

    public FlagsAdapter(Context context) {
        super(context, false);
    }

    public void setItems(List<String> items, int flags) {
        this.flags = flags;
        setItems(items);
    }

    public int getFlags() {
        return flags;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
        view.setText(getItem(position));
        // Example: flags 5 (binary 101) checks rows 0 and 2; Java takes the shift count modulo 32,
        // so only rows 0 to 31 have bits of their own.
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
}
