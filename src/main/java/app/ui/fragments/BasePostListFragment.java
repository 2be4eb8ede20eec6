package app.ui.fragments;

import android.content.Intent;

/**
 * Base of the lists of posts (news feed, wall): reposts with a comment or to a community, and opening the screens a
 * post links to.
 */
public abstract class BasePostListFragment extends AttachmentCommentFragment {

    // screens that can reload their posts override this
    public void refresh() {
    }

    protected void openIntent(Intent intent) {
        if (intent != null && getActivity() != null) {
            startActivity(intent);
        }
    }
}
