/*
 * Shows the topics of a community board, binding each row to its title, a relative update time and
 * the comment count. setTopics empties the list and then appends, and both paths refresh the whole
 * list. Every row holder it creates gets the same topic listener.
 */
package app.feed;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.vk.sdk.api.model.VKApiTopic;

import java.util.ArrayList;
import java.util.List;

import app.util.MediaUtils;

/** The topics of a community's board: title, last update and the number of comments. */
public class TopicAdapter extends ImageLoadingAdapter<TopicViewHolder> {

    private final List<VKApiTopic> topics = new ArrayList<>();
    private final TopicListener listener;

    public TopicAdapter(Context context, TopicListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setTopics(List<VKApiTopic> items) {
        topics.clear();
        appendTopics(items);
    }

    public void appendTopics(List<VKApiTopic> items) {
        topics.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TopicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_topic, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(TopicViewHolder holder, int position) {
        VKApiTopic topic = topics.get(position);
        holder.topic = topic;
        holder.titleView.setText(topic.title);
        // The update time is scaled from seconds to milliseconds as a long, so 90 becomes 90000.
        // That time and the app's adjusted time for it both go to the relative-time formatter.
        long millis = topic.updated * 1000L;
        holder.dateView.setText(MediaUtils.getRelativeTimeString(millis, TheApp.getAdjustedTimeFor(millis), DateUtils.SECOND_IN_MILLIS));
        holder.commentCountView.setText(String.valueOf(topic.comments));
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }
}
