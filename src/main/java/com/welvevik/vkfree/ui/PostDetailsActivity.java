/*
 * Opens PostDetailsFragment inside CommentsBaseActivity, passing every post extra through. These
 * are the post or its id, the users map, whether to jump to the comments, whether it came from a
 * wall, a parent comment and an author holder.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.welvevik.vkfree.R;
import com.vk.sdk.api.model.VKApiPost;

import java.util.HashMap;

import app.ui.fragments.PostDetailsFragment;
import app.util.MessageText;

/** A wall post with its comments, from the post itself or from its id. */
public class PostDetailsActivity extends CommentsBaseActivity {

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addTitleView(true, getString(R.string.label_dialog_post));

        VKApiPost post = getIntent().getParcelableExtra("arg.EXTRA_POST");
        contentFragment = showFragment(savedInstanceState, PostDetailsFragment.newInstance28(post,
                (HashMap) getIntent().getSerializableExtra("arg.EXTRA_USERS"),
                getIntent().getStringExtra("arg.EXTRA_POST_ID"),
                getIntent().getBooleanExtra("arg.EXTRA_TO_COMMENTS", false),
                getIntent().getBooleanExtra("arg.EXTRA_FROM_WALL", false),
                getIntent().getParcelableExtra("arg.EXTRA_PARENT_COMMENT"),
                getIntent().getParcelableExtra("arg.EXTRA_AUTHOR_HOLDER")), "PostDetailsFragment");
    }

    @Override
    protected void onTextInput(String text) {
        // Text handed to this override is sent with MessageText.sendReport, with 0 as its second
        // argument.
        MessageText.sendReport(this, 0, text);
    }
}
