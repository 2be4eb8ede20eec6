package app.ui.fragments;

import android.os.Bundle;

import com.welvevik.vkfree.R;
import com.vk.sdk.api.model.VKApiModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for editing an existing item through the new-post screen. The item arrives as a parcelable
 * argument and is checked and handed to onEditableLoaded only on a fresh start. When publishing,
 * extraItems are appended to the user's attachments before a subclass formats the message.
 */
public abstract class EditableFragment<T extends VKApiModel> extends NewPostFragment {

	protected T editable;
	protected ArrayList<String> extraItems = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setCancelWarningTitle(R.string.label_cancel_edit_warning);
	}

	@Override
	protected String buildPublishRequest(String text, List<String> attachments) {

		// Attachments must be an ArrayList or this cast throws. Cloning keeps the caller's list
		// unchanged; for example, [a, b] with extraItems [c] sends [a, b, c] while the original
		// stays [a, b].
		ArrayList<String> a1 = (ArrayList<String>) attachments;
		ArrayList<String> a2 = (ArrayList<String>) a1.clone();
		a2.addAll(extraItems);
		return buildMessage(text, a2);
	}

	protected abstract void onEditableLoaded();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		if (getArguments() == null) {
			return;
		}

		editable = getArguments().getParcelable("arg.target_editable");

		// On restore editable is still read, but the null check and onEditableLoaded are skipped.
		if (savedInstanceState != null) {
			return;
		}

		// A fresh start without the editable argument fails fast here.
		if (editable == null) {
			throw new IllegalArgumentException("Editable should not be NULL!");
		}

		onEditableLoaded();
	}

	protected abstract String buildMessage(String text, ArrayList<String> attachments);
}
