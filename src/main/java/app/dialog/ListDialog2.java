/*
 * Shows a titled list the user picks one entry from, with an optional cancel button, and reports
 * the pick to a host implementing Callback. The factories store everything in the arguments.
 * onCreateDialog copies them into fields, uses an image adapter when image URLs are given and a
 * plain string adapter otherwise, and wires the list and the button. A click reports either the
 * position or a string key built from extra, then dismisses. Cancels are reported through
 * onCancel2 only when use_cancel_listener was set, which only the full create factory allows.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.welvevik.vkfree.R;

import java.util.ArrayList;
import java.util.List;

import app.feed.ImageListAdapter;
import app.feed.StringListAdapter;

public class ListDialog2 extends DialogFragment {
    /**
     * dialogId and useCancelListener are filled from the arguments in onCreateDialog and read
     * later by the click handlers and onCancel.
     */
    private int dialogId;

    private List<String> items;
    private List<String> imageUrls;
    private boolean useCancelListener;

    public static ListDialog2 create(final int dialogId, final String title,
                                  final String extra, final ArrayList<String> items, final ArrayList<String> imageUrls, final boolean hasCancel, final boolean useCancelListener) {
        ListDialog2 instance = new ListDialog2();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("dialog_id", dialogId);
        bundle.putString("extra", extra);
        bundle.putStringArrayList("items", items);
        bundle.putStringArrayList("image_urls", imageUrls);
        bundle.putBoolean("has_cancel", hasCancel);
        bundle.putBoolean("use_cancel_listener", useCancelListener);

        instance.setArguments(bundle);

        return instance;
    }

    /**
     * Never turns on the cancel listener, so dismissing the dialog reports nothing to the host.
     */
    public static ListDialog2 createWithImages(final int dialogId, final String title, final String extra, final ArrayList<String> items, final ArrayList<String> imageUrls, final boolean hasCancel) {
        return create(dialogId, title, extra, items, imageUrls, hasCancel, false);
    }

    /**
     * Passing null image URLs makes onCreateDialog use the string adapter.
     */
    public static ListDialog2 createWithoutImages(final int dialogId, final String title, final String extra, final ArrayList<String> items, final boolean hasCancel) {
        return createWithImages(dialogId, title, extra, items, null, hasCancel);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() == null) {
            return;
        }

        int width = getResources().getDimensionPixelSize(R.dimen.dialog_width);

        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        dialogId = getArguments().getInt("dialog_id");
        items = getArguments().getStringArrayList("items");
        imageUrls = getArguments().getStringArrayList("image_urls");
        useCancelListener = getArguments().getBoolean("use_cancel_listener");
        boolean hasCancel = getArguments().getBoolean("has_cancel");
        String extra = getArguments().getString("extra");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View customView = inflater.inflate(R.layout.dialog_list_custom, null, false);

        TextView titleTV = customView.findViewById(R.id.title);
        TextView confirm = customView.findViewById(R.id.dialog_custom_confirm);
        ListView list = customView.findViewById(R.id.list);
        // When the cancel button is shown, the list gets the fixed dialog_list_height instead of
        // its layout height.
        if (hasCancel) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) list.getLayoutParams();
            lp.height = getResources().getDimensionPixelSize(R.dimen.dialog_list_height);
            list.setLayoutParams(lp);
        }

        // Null items leave the list without an adapter. When imageUrls is present, both lists go
        // to ImageListAdapter.setItems.
        if (items != null) {
            if (imageUrls != null) {
                ImageListAdapter adp = new ImageListAdapter(getActivity(), false);
                list.setAdapter(adp);
                adp.setItems(items, imageUrls);
            } else {
                StringListAdapter adp = new StringListAdapter(getActivity(), true);
                list.setAdapter(adp);
                adp.setItems(items);
            }
        }

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                FragmentActivity host = getActivity();
                if (host != null && (host instanceof Callback)) {
                    // With an extra, the host gets a string key built from it and the position:
                    // extra "sort" and position 2 give "sort_2". Without an extra, the host gets
                    // the bare position.
                    if (extra != null) {
                        ((Callback) host).onConfirm(dialogId, (extra + "_"+ position));
                    } else {
                        ((Callback) host).onConfirm(dialogId, position);
                    }
                }

                // Any exception from dismiss is discarded, so the item click never fails on it.
                try {
                    dismiss();
                } catch (Exception ignore) {
                }
            }
        });

        // This button only ever acts as cancel. It is labelled with the platform cancel string in
        // upper case and hidden unless has_cancel is set.
        confirm.setText(getString(android.R.string.cancel).toUpperCase());
        if (hasCancel) {
            confirm.setVisibility(View.VISIBLE);
        } else {
            confirm.setVisibility(View.GONE);
        }

        if (title == null) {
            titleTV.setVisibility(View.GONE);
        } else {
            titleTV.setText(title);
            titleTV.setVisibility(View.VISIBLE);
        }

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // dismiss does not trigger onCancel, so the host hears about this cancel once,
                // from the check below.
                dismiss();
                if (useCancelListener) {
                    FragmentActivity host = getActivity();
                    if (host != null && (host instanceof Callback)) {
                        ((Callback) host).onCancel2(dialogId, null);
                    }
                }
            }
        });

        builder.setView(customView);

        return builder.create();
    }

    /**
     * Runs when the dialog is cancelled rather than dismissed, for example by the back key. It
     * reports a null payload under the same use_cancel_listener rule as the cancel button.
     */
    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);

        if (useCancelListener) {
            FragmentActivity host = getActivity();
            if (host != null && (host instanceof Callback)) {
                ((Callback) host).onCancel2(dialogId, null);
            }

        }
    }

}
