/*
 * Shows a list of radio-style choices with save and cancel buttons and returns the selected
 * position to a host implementing Callback. create puts the items, the states value and the rest
 * in the arguments. onCreateDialog feeds items and states to a RadioListAdapter kept in a field.
 * Save reads the adapter's selected position at click time, reports it and dismisses; cancel only
 * dismisses and tells the host nothing.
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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.welvevik.vkfree.R;

import java.util.ArrayList;
import java.util.List;

import app.feed.RadioListAdapter;

public class StatefulListDialog extends DialogFragment {
    private int dialogId;

    private List<String> items;
    /**
     * Kept as a field so the save handler reads the selection made after the dialog was built.
     */
    private RadioListAdapter adapter;

    /**
     * states goes unchanged to RadioListAdapter.setItems alongside items.
     */
    public static StatefulListDialog create(final int dialogId, final String title, final String extra, final ArrayList<String> items, int states) {
        StatefulListDialog instance = new StatefulListDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("dialog_id", dialogId);
        bundle.putString("extra", extra);
        bundle.putStringArrayList("items", items);
        bundle.putInt("states", states);

        instance.setArguments(bundle);

        return instance;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() == null) {
            return;
        }

        // Fixes the width to dialog_width and lets the height wrap; this is skipped while there is
        // no dialog.
        int width = getResources().getDimensionPixelSize(R.dimen.dialog_width);

        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        dialogId = getArguments().getInt("dialog_id");
        items = getArguments().getStringArrayList("items");
        int states = getArguments().getInt("states");
        getArguments().getString("extra");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View customView = inflater.inflate(R.layout.dialog_list_custom, null, false);

        TextView titleTV = customView.findViewById(R.id.title);
        TextView confirm = customView.findViewById(R.id.dialog_custom_confirm);
        TextView cancel = customView.findViewById(R.id.dialog_custom_cancel);
        ListView list = customView.findViewById(R.id.list);

        // The adapter is created fresh on each onCreateDialog, so a re-created dialog starts again
        // from the states argument.
        list.setAdapter(adapter = new RadioListAdapter(getActivity()));
        adapter.setItems(items, states);

        // Both buttons are forced visible and labelled in upper case, with the save string on the
        // confirm view.
        confirm.setText(getString(R.string.label_save).toUpperCase());
        confirm.setVisibility(View.VISIBLE);
        cancel.setText(getString(android.R.string.cancel).toUpperCase());
        cancel.setVisibility(View.VISIBLE);

        if (title == null) {
            titleTV.setVisibility(View.GONE);
        } else {
            titleTV.setText(title);
            titleTV.setVisibility(View.VISIBLE);
        }

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                FragmentActivity host = getActivity();
                // The dialog is dismissed only inside this branch, after the host has received
                // dialogId and the selected position.
                if (host != null && (host instanceof Callback)) {
                    ((Callback) host).onConfirm(dialogId, adapter.getSelectedPosition());
                    dismiss();
                }
            }
        });

        // Cancelling sends nothing to the host.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                dismiss();
            }
        });

        builder.setView(customView);

        return builder.create();
    }

}
