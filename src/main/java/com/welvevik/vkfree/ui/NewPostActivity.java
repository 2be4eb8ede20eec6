/*
 * Hosts one editing fragment, chosen from the intent extras, and keeps the three menu checks in
 * fields. An edit of a message, post or comment is chosen before a new topic, and a new topic
 * before a new wall post. The menu is rebuilt from these fields each time it is created, so a
 * recreated menu shows the same checks, and the getters expose them. A result from the timer
 * dialog is passed on to the new-post fragment.
 */
package com.welvevik.vkfree.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.vk.sdk.api.model.VKApiComment;
import com.vk.sdk.api.model.VKApiCommunityFull;
import com.vk.sdk.api.model.VKApiMessage;
import com.vk.sdk.api.model.VKApiPost;
import com.welvevik.vkfree.R;

import java.util.ArrayList;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.EditCommentFragment;
import app.ui.fragments.EditMessageFragment;
import app.ui.fragments.EditPostFragment;
import app.ui.fragments.NewPostFragment;
import app.ui.fragments.NewTopicFragment;

/**
 * The composer: a new wall post (on a community's wall it may go as the community and signed), a new topic,
 * or the edit of a sent message. The menu's checks say how the post goes out.
 */
public class NewPostActivity extends BaseActivity {

    private BaseFragment fragment;
    /**
     * The community whose wall or board is the target, or null; only an admin of it sees the
     * post-as-group and signed checks.
     */
    private VKApiCommunityFull community;
    private boolean postAsGroup;
    private boolean signed;
    private boolean attachLocation;

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, getString(R.string.label_post));
        community = getIntent().getParcelableExtra("extra.community");
        fragment = showFragment(savedInstanceState, createFragment(), "NewPostFragment");
    }

    @SuppressWarnings("unchecked")
    private BaseFragment createFragment() {
        // Extras are tested in a fixed order: an editable message, post or comment first, then the
        // create_topic flag, and a new post otherwise; the owner id is 0 when it is missing.
        int ownerId = getIntent().getIntExtra("extra.targetOwnerId", 0);
        Object editable = getIntent().getParcelableExtra("extra.editable");
        if (editable instanceof VKApiMessage) {
            // The message counts as a chat message only when the int extra IS_CHAT equals 1; a
            // missing extra reads as 0, so it is edited as a non-chat message.
            return EditMessageFragment.newInstance30((VKApiMessage) editable,
                    getIntent().getIntExtra("extra.EXTRA_PEER_ID", 0), getIntent().getIntExtra("extra.IS_CHAT", 0) == 1);
        }
        if (editable instanceof VKApiPost) {
            return EditPostFragment.newInstance((VKApiPost) editable);
        }
        if (editable instanceof VKApiComment) {
            return EditCommentFragment.newInstance((VKApiComment) editable, getIntent().getParcelableExtra("extra.comment_type"));
        }
        if (getIntent().getBooleanExtra("extra.create_topic", false)) {
            return NewTopicFragment.newInstance(ownerId, community);
        }
        // A new post can start with text, photo uris, a link and a file taken from the extras;
        // each of them is null when its extra is absent.
        return NewPostFragment.newInstance(ownerId, getIntent().getStringExtra("extra.TEXT"),
                (ArrayList<Uri>) getIntent().getSerializableExtra("extra.PHOTOS"), community,
                getIntent().getStringExtra("extra.EXTRA_LINK"), getIntent().<Uri>getParcelableExtra("extra.FILE"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The two group checks are added only when a community is given and its is_admin flag is
        // set; the location check is added in every case.
        if (community != null && community.is_admin) {
            menu.add(0, R.id.id_post_as_group, 0, R.string.label_post_as_group).setCheckable(true).setChecked(postAsGroup);
            menu.add(0, R.id.id_post_signed, 0, R.string.label_post_signed).setCheckable(true).setChecked(signed);
        }
        menu.add(0, R.id.id_attach_location, 0, R.string.label_attach_location).setCheckable(true).setChecked(attachLocation);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.id_post_as_group || id == R.id.id_post_signed || id == R.id.id_attach_location) {
            // A checkable menu item does not flip itself, so its new state is set here and then
            // copied into the matching field.
            item.setChecked(!item.isChecked());
            if (id == R.id.id_post_as_group) {
                postAsGroup = item.isChecked();
            } else if (id == R.id.id_post_signed) {
                signed = item.isChecked();
            } else {
                attachLocation = item.isChecked();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The timer dialog's publish time (0 when reset). */
    @Override
    public void onConfirm(int dialogId, Object extra) {
        // Dialog id 4 carries a Long that is handed to the fragment as a NewPostFragment; every
        // other dialog id goes to the base class.
        if (dialogId == 4) {
            ((NewPostFragment) fragment).setPublishTimestamp((Long) extra);
        } else {
            super.onConfirm(dialogId, extra);
        }
    }

    /**
     * These getters only read the menu checks; each check starts false and changes only in
     * onOptionsItemSelected.
     */
    public boolean isPostAsGroup() {
        return postAsGroup;
    }

    public boolean isSigned() {
        return signed;
    }

    public boolean isAttachLocation() {
        return attachLocation;
    }
}
