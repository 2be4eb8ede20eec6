/*
 * Extends the post holder with two action buttons for suggested posts, whose labels and click
 * meaning depend on status and on isOwn. With status 2, an own post shows publish and reject and
 * another's post shows edit and delete; status 3 shows publish and delete, and other statuses keep
 * the layout's labels. The first button publishes through onPostRepost when the post is own or
 * status is 3, and otherwise edits. The second button always goes to onPostLike2, and clicks on
 * any other view fall back to the superclass.
 */
package app.feed;

import android.view.View;
import android.widget.TextView;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.storage.manager.NewsDatabase;

public class SuggestedPostHolder extends PostViewHolder {

    public NewsDatabase.NewsEntry imageCache = new NewsDatabase.NewsEntry();
    public int status;
    public int position;

    boolean isOwn;
    TextView publishButton;
    TextView rejectButton;
    View actionButtons;
    View actionBar;

    public SuggestedPostHolder(View view, int newsFeedType, boolean isOwn, int status, int position) {
        super(view, newsFeedType, position);

        this.publishButton = (TextView) view.findViewById(R.id.btn1);
        this.rejectButton = (TextView) view.findViewById(R.id.btn2);
        this.actionButtons = view.findViewById(R.id.action_buttons);
        this.actionBar = view.findViewById(R.id.action_bar);
        this.isOwn = isOwn;
        this.status = status;

        // Both buttons must exist; otherwise no listeners are set and the more menu stays visible.
        if (this.publishButton != null && this.rejectButton != null) {
            // The two action buttons take the place of the superclass's more menu.
            moreMenuButton.setVisibility(View.GONE);

            if (this.status == 2) {
                if (this.isOwn) {
                    this.publishButton.setText(R.string.btn_suggested_news_publish);
                    this.rejectButton.setText(R.string.btn_suggested_news_reject);
                } else {
                    this.publishButton.setText(R.string.btn_suggested_news_edit);
                    this.rejectButton.setText(R.string.btn_suggested_news_delete);
                }
            } else if (this.status == 3) {
                this.publishButton.setText(R.string.btn_suggested_news_publish);
                this.rejectButton.setText(R.string.btn_suggested_news_delete);
            }
            this.publishButton.setOnClickListener(this);
            this.rejectButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        PostActionsListener listener = null;
        // The listener is a weak reference from the superclass and may be missing or cleared.
        if (this.listener != null) {
            listener = this.listener.get();
        }

        switch (view.getId()) {
            case R.id.btn1:
                // For example, isOwn false with status 2 edits, while status 3 publishes whoever
                // owns the post.
                if (this.isOwn || this.status == 3) {
                    // instanceof is false for null, so publish is silently skipped when there is
                    // no listener or it is only a PostActionsListener.
                    if (listener instanceof NewsFeedAdapter.Listener) {
                        ((NewsFeedAdapter.Listener)listener).onPostRepost(getPosition(), this.post);           // publish
                    }
                } else if (listener != null) {
                    listener.onPostEdit(getPosition(), this.post);           // edit
                }
                break;

            case R.id.btn2:
                // As with publish, nothing happens unless the listener is a
                // NewsFeedAdapter.Listener.
                if (listener instanceof NewsFeedAdapter.Listener) {
                    ((NewsFeedAdapter.Listener)listener).onPostLike2(getPosition(), this.post);              // reject / delete
                }
                break;

            default:
                // Views not handled here, such as those the superclass wired, keep the base post
                // behaviour.
                super.onClick(view);
                break;
        }
    }
}
