/*
 * Shows a community board's topics in pages of 40, and opens a topic or the new-topic editor for a
 * result. The base list asks for the request tags: makeRequestTag always starts at offset 0, and
 * makeSecondRequestTag starts at the number of items already in the adapter. The first page
 * replaces the adapter's topics and later pages are appended to them. When an opened topic or the
 * editor returns RESULT_OK, the list reloads from the start.
 */
package app.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.welvevik.vkfree.R;
import com.vk.sdk.api.model.VKApiCommunityFull;
import com.vk.sdk.api.model.VKApiTopic;
import com.vk.sdk.api.model.VKTopicArray;

import java.util.ArrayList;
import java.util.List;

import api.IntentFactory;
import api.VkSession;
import app.feed.ImageLoadingAdapter;
import app.feed.TopicAdapter;
import app.feed.TopicListener;

/** The topics of a community's board; a topic opens with its comments, and a new topic goes through the composer. */
public class TopicsFragment extends BaseListFragment<VKTopicArray> implements TopicListener {

    /**
     * Request code shared by the new-topic editor and the topic page, so a RESULT_OK from either
     * one reloads the list.
     */
    private static final int REQUEST_TOPIC = 1030;

    private int groupId;
    private VKApiCommunityFull community;

    public static TopicsFragment newInstance(int groupId, VKApiCommunityFull community) {
        TopicsFragment fragment = new TopicsFragment();
        Bundle args = new Bundle();
        args.putInt("arg.group_id", groupId);
        args.putParcelable("arg.community", community);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is kept without its sign however it was passed; the editor gets it negated again
        // below.
        groupId = Math.abs(getArguments().getInt("arg.group_id"));
        community = getArguments().getParcelable("arg.community");
        // The menu, and with it the new-topic item, exists only when the community data says the
        // user may create topics.
        setHasOptionsMenu(community != null && community.can_create_topic);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(0, R.id.id_new_topic, 0, R.string.label_new_topic);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.id_new_topic) {
            startActivityForResult(IntentFactory.openNewTopicEditor(-groupId, community, true), REQUEST_TOPIC);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TOPIC && resultCode == Activity.RESULT_OK) {
            reload();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onTopicClick(VKApiTopic topic) {
        startActivityForResult(IntentFactory.openTopicDetails(topic), REQUEST_TOPIC);
    }

    @Override
    protected ImageLoadingAdapter createAdapter() {
        return new TopicAdapter(getActivity(), this);
    }

    @Override
    protected void onFirstPageLoaded(Object data) {
        ((TopicAdapter) adapter).setTopics((List<VKApiTopic>) data);
    }

    @Override
    protected void onItemsLoaded(Object data) {
        ((TopicAdapter) adapter).appendTopics((List<VKApiTopic>) data);
    }

    @Override
    protected ArrayList<VKApiTopic> loadItems(VKTopicArray data) {
        // Copies the fetched array into a list; a null answer gives null.
        return data == null ? null : new ArrayList<>(data);
    }

    @Override
    protected List<?> loadItemsInBackground() {
        return null;
    }

    @Override
    protected String makeRequestTag(boolean needsReload) {
        return VkSession.fetchBoardTopics(groupId, 0, 40, commandReceiver);
    }

    @Override
    protected String makeSecondRequestTag() {
        // Offset example: with 40 topics shown, the next request asks for topics 40 to 79.
        return VkSession.fetchBoardTopics(groupId, adapter.getItemCount(), 40, commandReceiver);
    }
}
