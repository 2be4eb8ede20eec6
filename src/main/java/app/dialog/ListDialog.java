/*
 * Shows a list of strings whose per-item flags are handled by FlagsAdapter, and returns the result
 * to the host. The factory stores the title, the items and an int of initial states in the
 * arguments. onCreateDialog hands the items and states to the adapter, and the save button sends
 * adapter.getFlags() to Callback.onConfirm.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.welvevik.vkfree.R;

import java.util.ArrayList;
import java.util.List;

import app.feed.FlagsAdapter;

public class ListDialog extends androidx.fragment.app.DialogFragment {

    /**
     * Items travel as an ArrayList in the Bundle; states goes to FlagsAdapter.setItems together
     * with them.
     */
    public static ListDialog newInstance(int dialogId, String title, String message, ArrayList<String> items, int states) {
        ListDialog fragment = new ListDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("dialog_id", dialogId);
        args.putString("extra", message);
        args.putStringArrayList("items", items);
        args.putInt("states", states);
        fragment.setArguments(args);
        return fragment;
    }

    private int dialogId;
    private FlagsAdapter adapter;
    private List<String> items;

    public ListDialog() {
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }

        // Width is fixed from the dimension resource and height wraps the list.
        int width = getResources().getDimensionPixelSize(R.dimen.dialog_width);
        getDialog().getWindow().setLayout(width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        // Arguments must come from newInstance; without them getArguments is null and this line
        // throws.
        dialogId = getArguments().getInt("dialog_id");

        items = getArguments().getStringArrayList("items");
        int states = getArguments().getInt("states");
        String extra = getArguments().getString("extra");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View body = inflater.inflate(R.layout.dialog_list_custom, null);

        TextView header = (TextView) body.findViewById(R.id.title);
        TextView confirm = (TextView) body.findViewById(R.id.dialog_custom_confirm);
        TextView cancel = (TextView) body.findViewById(R.id.dialog_custom_cancel);

        final ListView list = (ListView) body.findViewById(R.id.list);
        // The adapter is kept in a field so the confirm listener can read the flags the user set.
        list.setAdapter(adapter = new FlagsAdapter(getActivity()));
        adapter.setItems(items, states);

        confirm.setText(getString(R.string.label_save).toUpperCase());

        confirm.setVisibility(View.VISIBLE);
        cancel.setText(getString(android.R.string.cancel).toUpperCase());
        cancel.setVisibility(View.VISIBLE);

        // A null title hides the header instead of leaving an empty line.
        if (title == null) {
            header.setVisibility(View.GONE);
        } else {
            header.setText(title);
            header.setVisibility(View.VISIBLE);
        }

        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                // Dismiss sits inside this branch, so when the host is not a Callback, save does
                // nothing and the dialog stays open.
                if (activity != null && activity instanceof Callback) {
                    ((Callback) activity).onConfirm(dialogId, adapter.getFlags());
                    dismiss();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel closes without telling the host; no onCancel2 call is made.
                ListDialog.this.dismiss();
            }
        });

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(body);

        return builder.create();
    }

}
