/*
 * Shows a titled list dialog whose items are string resources. When the user taps an item, the
 * dialog reports three values to the host activity, if the host implements Callback: its own
 * dialog id, the resource id of the tapped item, and an optional Parcelable. All inputs travel in
 * the argument bundle, and onCreateDialog reads them back into fields that the click listener then
 * uses.
 */
package app.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.DialogFragment;

import com.welvevik.vkfree.TheApp;
import app.util.AppLog;
public class ListDialogFragment extends DialogFragment {

	/**
	 * The host activity implements this to receive selections. sourceId is the string resource id
	 * of the tapped item, not its position.
	 */
	public static interface Callback {
		public void onItemSelected(int dlgId, int sourceId, Parcelable extra);
	}

	private int[] sourceStringIds;
	private int titleStringId;
	private int dialogId;
	private Parcelable extra;

	public static ListDialogFragment newInstance(int dialogId, final int titleStringId, final int[] sourceStringIds) {
		return newInstanceWithExtra(dialogId, titleStringId, sourceStringIds, null);
	}

	/**
	 * extra may be null; newInstance passes null for it.
	 */
	public static ListDialogFragment newInstanceWithExtra(int dialogId, final int titleStringId, final int[] sourceStringIds, final Parcelable extra) {

		final ListDialogFragment frag = new ListDialogFragment();

		Bundle args = new Bundle();
		args.putIntArray("arg.SOURCE_STRING_IDS", sourceStringIds);
		args.putInt("arg.TITLE_STRING_ID", titleStringId);
		args.putInt("arg.DIALOG_ID", dialogId);
		AppLog.recordCrash("ListDialogFragment newInstance()");
		args.putParcelable("arg.EXTRA", extra);
		frag.setArguments(args);

		return frag;
	}

	/**
	 * Resolves the ids in array order, so the list position "which" maps straight back to
	 * sourceStringIds[which]. An empty array gives an empty list.
	 */
	private static String[] resolveSourceStrings(final int[] sourceStringIds) {
		String[] items = new String[sourceStringIds.length];
		for (int i = 0; i < sourceStringIds.length; ++i) {
			items[i] = TheApp.getAppContext().getString(sourceStringIds[i]);
		}

		return items;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		final Bundle args = getArguments();
		// Restored from arguments every time the dialog is created, so the fields are set before
		// any click can arrive.
		sourceStringIds = args.getIntArray("arg.SOURCE_STRING_IDS");
		titleStringId = args.getInt("arg.TITLE_STRING_ID");
		dialogId = args.getInt("arg.DIALOG_ID");
		extra = args.getParcelable("arg.EXTRA");

		builder.setItems(resolveSourceStrings(sourceStringIds), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				// If the host does not implement Callback, a tap only dismisses the dialog. For
				// example, with ids {A, B}, tapping the second row reports B.
				if (ListDialogFragment.this.getActivity() instanceof Callback) {
					((Callback) ListDialogFragment.this.getActivity()).onItemSelected(dialogId, sourceStringIds[which], extra);
				}
			}
		})
				.setTitle(titleStringId).create();

		return builder.create();
	}
}
