/*
 * Holds the title, date, comment and comment-count views of one topic row. A click anywhere on the
 * row reports the row's current topic to a listener, so topic should be assigned before a click;
 * whatever it holds, possibly null, is passed on.
 */
package app.feed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;
import com.vk.sdk.api.model.VKApiTopic;

import java.lang.ref.WeakReference;

public class TopicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    View rootView;

    TextView titleView;
    TextView dateView;
    TextView commentCountView;
    TextView commentView;

    public VKApiTopic topic;
    private WeakReference<TopicListener> listener;

    public TopicViewHolder(final View root, final TopicListener listener) {
        super(root);
        rootView = root;
        root.setOnClickListener(this);

        titleView = (TextView) root.findViewById(R.id.topic_title);
        dateView = (TextView) root.findViewById(R.id.topic_comment_date);
        commentView = (TextView) root.findViewById(R.id.topic_comment);
        commentCountView = (TextView) root.findViewById(R.id.topic_comment_count);

        // The listener is kept only weakly, and as null when none is given, so onClick checks both
        // the reference and its target before calling.
        this.listener = (listener != null) ? new WeakReference<>(listener) : null;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            final TopicListener listener = this.listener.get();
            if (listener != null) {
                listener.onTopicClick(topic);
            }
        }
    }

}
