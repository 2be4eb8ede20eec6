/*
 * Hosts FriendsFragment set up for forwarding. Every forwardable extra (messages, their authors,
 * attachments, text, file and photos) is passed straight through, each as null when absent.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.FriendsFragment;

/** Picks the friend to write to: forwarding the messages, attachments or content given, or (SELECT_ONE) returning the pick. */
public class NewChatActivity extends BaseActivity {

    private FriendsFragment fragment;

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, getString(R.string.navdrawer_item_friends));
        // The mode argument is 3 when "extra.SELECT_ONE" is set and 1 otherwise;
        // SelectPartnerActivity also passes 3 for picking one friend. The authors list arrives as
        // a Serializable and is cast to a raw ArrayList.
        fragment = showFragment(savedInstanceState, FriendsFragment.newWithForward(0, null, false,
                getIntent().getBooleanExtra("extra.SELECT_ONE", false) ? 3 : 1,
                getIntent().getParcelableExtra("extra.FORWARD_MESSAGES"),
                (java.util.ArrayList) getIntent().getSerializableExtra("extra.FORWARD_MESSAGES_AUTHORS"),
                getIntent().getParcelableExtra("extra.ATTACHMENTS"),
                getIntent().getStringExtra("extra.TEXT"),
                getIntent().getParcelableExtra("extra.FILE"),
                getIntent().getParcelableArrayListExtra("extra.PHOTOS")), "FriendsFragment");
    }
}
