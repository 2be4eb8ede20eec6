package com.welvevik.vkfree.ui;

import android.net.Uri;
import android.os.Bundle;

import com.vk.sdk.api.model.VKApiMessage;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKList;
import com.welvevik.vkfree.R;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;

import java.util.ArrayList;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.FriendsFragment;

/**
 * Picks whom to write to: the chat with the picked friend opens with the forwarded messages, shared text, file,
 * photos or attachments of the intent (type 2, from the widget: with none). Type 3 gives the picked friend back.
 */
public class MessagesSelectionActivity extends BaseActivity {

    private FriendsFragment fragment;

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, getString(R.string.label_select_recipient));
        fragment = showFragment(savedInstanceState, FriendsFragment.newWithForward(0, null, false, getIntent().getIntExtra("extra.TYPE", 0) == 3 ? 3 : 1,
                getIntent().<VKList<VKApiMessage>>getParcelableExtra("extra.FORWARD_MESSAGES"),
                (ArrayList<AuthorHolder>) getIntent().getSerializableExtra("extra.EXTRA_FORWARD_MESSAGES_AUTHORS"),
                getIntent().<VKAttachments>getParcelableExtra("extra.ATTACHMENTS"),
                getIntent().getStringExtra("extra.TEXT"),
                getIntent().<Uri>getParcelableExtra("extra.FILE"),
                (ArrayList<Uri>) getIntent().getSerializableExtra("extra.PHOTOS")), "FriendsFragment");
    }
}
