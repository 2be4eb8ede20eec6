/*
 * Shows a list of photo sources and reports the tapped position to the host activity through
 * ItemUpdateListener.onItemUpdated. The ARG_TYPE argument chooses one of four option arrays. The
 * arrays are built once, when the class initializes, from string resources of the app context. The
 * host receives only an index, so it must know which variant it opened to tell, for example,
 * "delete" from "album".
 */
package app.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;

public class PhotoSourceDialog extends DialogFragment {
	private static final String ARG_TYPE = "ARG_TYPE";

	/**
	 * Static arrays are resolved once at class initialization, which needs TheApp's context to be
	 * available at that point.
	 */
	private static final String[] sourceItems = {
			TheApp.getAppContext().getString(R.string.photo_source_gallery),
			TheApp.getAppContext().getString(R.string.photo_source_camera),
			TheApp.getAppContext().getString(R.string.photo_source_album) };
	private static final String[] groupSourceItems = {
			TheApp.getAppContext().getString(R.string.photo_source_gallery),
			TheApp.getAppContext().getString(R.string.photo_source_camera),
			TheApp.getAppContext().getString(R.string.photo_source_album),
			TheApp.getAppContext().getString(R.string.photo_source_album_group) };
	private static final String[] basicSourceItems = {
			TheApp.getAppContext().getString(R.string.photo_source_gallery),
			TheApp.getAppContext().getString(R.string.photo_source_camera) };
	private static final String[] deleteSourceItems = {
			TheApp.getAppContext().getString(R.string.photo_source_gallery),
			TheApp.getAppContext().getString(R.string.photo_source_camera),
			TheApp.getAppContext().getString(R.string.photo_source_delete) };
	
	/**
	 * TYPE_PROFILE is 0, so it is also what a missing key yields through getInt's default.
	 */
	private static final int TYPE_PROFILE = 0;
	private static final int TYPE_ALBUM = 1;
	private static final int TYPE_ALBUM_WITH_DELETE = 2;
	private static final int TYPE_GROUP = 3;

	/**
	 * Sets no arguments, so onCreateDialog falls back to TYPE_PROFILE and the three-item list.
	 */
	public static PhotoSourceDialog newInstance() {

		final PhotoSourceDialog frag = new PhotoSourceDialog();

		return frag;
	}

	public static PhotoSourceDialog newGroupInstance() {

		PhotoSourceDialog frag = new PhotoSourceDialog();

		Bundle args = new Bundle();
		args.putInt(ARG_TYPE, TYPE_GROUP);
		frag.setArguments(args);

		return frag;
	}

	public static PhotoSourceDialog newBasicInstance() {

		PhotoSourceDialog frag = new PhotoSourceDialog();

		Bundle args = new Bundle();
		// newBasicInstance selects TYPE_ALBUM, which maps to the two-item basicSourceItems.
		args.putInt(ARG_TYPE, TYPE_ALBUM);
		frag.setArguments(args);

		return frag;
	}

	public static PhotoSourceDialog newDeleteInstance() {

		PhotoSourceDialog frag = new PhotoSourceDialog();

		Bundle args = new Bundle();
		args.putInt(ARG_TYPE, TYPE_ALBUM_WITH_DELETE);
		frag.setArguments(args);

		return frag;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		int type = TYPE_PROFILE;
		
		Bundle args = getArguments();
		if (args != null) {
			type = args.getInt(ARG_TYPE);
		}

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String[] kind;
		// Any unknown type value falls through to the default profile list.
		switch (type) {
			case TYPE_ALBUM: {
				kind = basicSourceItems;
				break;
			}

			case TYPE_ALBUM_WITH_DELETE: {
				kind = deleteSourceItems;
				break;
			}

			case TYPE_GROUP:
				kind = groupSourceItems;
				break;

			case TYPE_PROFILE:
			default:
				kind = sourceItems;
				break;
		}

		builder.setItems(kind, new DialogInterface.OnClickListener() {
			// which is a position in the chosen array. For example, 2 means delete in
			// deleteSourceItems, and 3 means the group album in groupSourceItems.
			public void onClick(DialogInterface dialog, int which) {
				FragmentActivity act = getActivity();
				if (act != null && act instanceof ItemUpdateListener) {
					((ItemUpdateListener) act).onItemUpdated(which);
				}
			}
		})
				.setTitle(R.string.photo_selection_dialog_title).create();

		return builder.create();
	}
}
