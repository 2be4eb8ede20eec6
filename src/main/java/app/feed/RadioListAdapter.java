/*
 * Shows strings as single-choice rows and keeps one selected index, which a tap on any row
 * replaces before the whole list is redrawn.
 */
package app.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import java.util.List;

/** A list of texts of which one is chosen. */
public class RadioListAdapter extends StringListAdapter {

    /**
     * A value outside 0 to count-1, such as -1, leaves no row checked.
     */
    private int selectedPosition;

    public RadioListAdapter(Context context) {
        super(context, false);
    }

    public void setItems(List<String> items, int selectedPosition) {
        this.selectedPosition = selectedPosition;
        setItems(items);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        view.setText(getItem(position));
        view.setChecked(position == selectedPosition);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                // Redrawing all rows unchecks the previous choice, since each row compares its own
                // position with the new index.
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
