/*
 * Lets the user change a board topic's title, closed flag and pinned flag, sending one request for
 * each field that actually changed. The topic comes from the fragment arguments and fills the form
 * in onCreateView. Pressing done collects the tags of the requests it started in pendingTags. Each
 * success removes its tag, and when the last one is gone the activity finishes with RESULT_OK. An
 * error drops all pending tags so the form can be submitted again.
 */
package app.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.model.VKApiTopic;

import java.util.ArrayList;

import api.VkSession;
import app.vk.task.ApiTask;

/** Edits a board topic: its title, whether it is closed and whether it is pinned; the page reloads once all is saved. */
public class EditTopicFragment extends BaseFragment {

    private VKApiTopic topic;
    private EditText titleEdit;
    private CheckBox closedCheck;
    private CheckBox fixedCheck;
    /**
     * Tags of the requests still in flight; while this list is not empty the done button does
     * nothing, so one save cannot be started twice.
     */
    private final ArrayList<String> pendingTags = new ArrayList<>();

    public static EditTopicFragment newInstance(VKApiTopic topic) {
        EditTopicFragment fragment = new EditTopicFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg.topic", topic);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_edit_topic, container, false);
        topic = getArguments().getParcelable("arg.topic");
        titleEdit = (EditText) v.findViewById(R.id.edit_title);
        closedCheck = (CheckBox) v.findViewById(R.id.checkbox_topic_closed);
        fixedCheck = (CheckBox) v.findViewById(R.id.checkbox_topic_fixed);
        titleEdit.setText(topic.title);
        closedCheck.setChecked(topic.is_closed);
        fixedCheck.setChecked(topic.is_fixed);
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.done, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.id_done) {
            return super.onOptionsItemSelected(item);
        }
        String title = titleEdit.getText().toString();
        // An empty title is refused without a message, and a second press while requests are
        // pending is ignored.
        if (TextUtils.isEmpty(title) || !pendingTags.isEmpty()) {
            return true;
        }
        // The board requests take the group id without its sign: an owner id of -123 becomes 123.
        int groupId = Math.abs(topic.owner_id);
        if (!title.equals(topic.title)) {
            pendingTags.add(VkSession.editTopic(groupId, topic.id, title, commandReceiver));
        }
        if (closedCheck.isChecked() != topic.is_closed) {
            pendingTags.add(VkSession.closeTopic(groupId, topic.id, closedCheck.isChecked(), commandReceiver));
        }
        if (fixedCheck.isChecked() != topic.is_fixed) {
            pendingTags.add(VkSession.fixTopic(groupId, topic.id, fixedCheck.isChecked(), commandReceiver));
        }
        // Nothing changed, so no request was sent and the screen closes without setting a result.
        if (pendingTags.isEmpty()) {
            getActivity().finish();
        } else {
            showLoading();
        }
        return true;
    }

    @Override
    public void onCommandSuccess(String tag, Object result) {
        // Only a tag from this form that empties the list closes the screen; other successes,
        // including the earlier ones of this same form, go to the base handling.
        if (pendingTags.remove(tag) && pendingTags.isEmpty()) {
            dismissProgressDialog();
            Activity activity = getActivity();
            if (activity != null) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        } else {
            super.onCommandSuccess(tag, result);
        }
    }

    @Override
    public void onCommandError(String tag, ExceptionWithErrorCode error, ApiTask<?> task) {
        // With all tags cleared, results of the other requests still running fall through to the
        // base handler instead of closing the screen.
        pendingTags.clear();
        dismissProgressDialog();
        super.onCommandError(tag, error, task);
    }
}
