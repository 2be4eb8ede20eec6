/*
 * Shows a menu of community settings sections and sends each tap to the host activity.
 * onCreateView registers the fragment as click listener on five rows, and onClick maps the tapped
 * row's id to the matching show method of EditCommunityActivity. The target id and type go into
 * the argument bundle when the fragment is built. Command errors are passed to the base class;
 * confirm and cancel callbacks do nothing.
 */
package app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.ui.EditCommunityActivity;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;

import app.util.AppLog;
import app.vk.task.ApiTask;

public class EditCommunityPropertiesFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Arguments survive the fragment being re-created by the system, unlike constructor fields.
	 */
	public static EditCommunityPropertiesFragment newInstance(int targetId, int targetType) {

		EditCommunityPropertiesFragment f = new EditCommunityPropertiesFragment();
		Bundle args = new Bundle();
		args.putInt("ARG_TARGET_COMMUNITY_ID", targetId);
		args.putInt("ARG_TARGET_COMMUNITY_TYPE", targetType);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCommandError(String tag, ExceptionWithErrorCode reason,
							   ApiTask<?> command) {

		super.onCommandError(tag, reason, command);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLog.verboseTagged(32);
		View view = inflater.inflate(R.layout.fragment_edit_community_property_list, container, false);
		// Each id must exist in the inflated layout, or setOnClickListener throws on null.
		View vListItem = view.findViewById(R.id.item_information);
		vListItem.setOnClickListener(this);

		vListItem = view.findViewById(R.id.item_services);
		vListItem.setOnClickListener(this);

		vListItem = view.findViewById(R.id.item_members);
		vListItem.setOnClickListener(this);

		vListItem = view.findViewById(R.id.item_black_list);
		vListItem.setOnClickListener(this);

		vListItem = view.findViewById(R.id.item_links);
		vListItem.setOnClickListener(this);

		return view;
	}

	@Override
	protected int getListId() {
		return R.id.scroll_view;
	}

	@Override
	public void onCancel2(int action, Object payload) {

	}

	@Override
	public void onClick(View v) {
		// The host must be an EditCommunityActivity or this cast throws; a detached fragment gets
		// null and ignores the tap.
		EditCommunityActivity activity = (EditCommunityActivity) getActivity();
		if (activity == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.item_information: {
			activity.showInfo();
			break;
		}

		case R.id.item_links: {
			activity.showLinks();
			break;
		}

		case R.id.item_services: {
			activity.showServices();
			break;
		}

		case R.id.item_members: {
			activity.showMembers();
			break;
		}

		case R.id.item_black_list: {
			activity.showBlackList();
			break;
		}
		}
	}

	@Override
	public void onConfirm(int action, Object payload) {

	}
}
