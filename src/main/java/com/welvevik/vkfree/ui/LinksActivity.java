/*
 * Lists the links passed in the intent in a RecyclerView built in code. A tap opens a link through
 * IntentFactory. When the delete flag is set, the adapter offers deletion, which is sent through
 * VkSession and removes the row once the command succeeds.
 */
package com.welvevik.vkfree.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vk.sdk.api.model.VKApiLink;
import com.vk.sdk.api.model.VKList;
import com.welvevik.vkfree.R;

import api.IntentFactory;
import api.VkSession;
import app.feed.LinkActionsListener;
import app.feed.LinkListAdapter;
import app.ui.fragments.BaseFragment;

/** The links a community shows; a tap opens one, and its managers delete them. */
public class LinksActivity extends BaseActivity implements LinkActionsListener {

    /**
     * Holds the shown links; onCommandSuccess removes rows from it.
     */
    private LinkListAdapter adapter;

    @Override
    protected BaseFragment getResultHandler() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The last argument comes from the boolean extra "extra.DELETE", false when absent.
        adapter = new LinkListAdapter(this, this, false, false, getIntent().getBooleanExtra("extra.DELETE", false));
        VKList<VKApiLink> links = getIntent().getParcelableExtra("extra.LINKS");
        // Without the links extra the list stays empty.
        if (links != null) {
            adapter.appendLinks(links);
        }
        list.setAdapter(adapter);
        setContentView(list);
        addTitleView(true, getString(R.string.label_links));
    }

    @Override
    public void onLinkOpen(VKApiLink link) {
        Intent intent = IntentFactory.openLink(this, link.title, link.url, false, getPrimaryColor());
        // IntentFactory may return null, and then the tap does nothing.
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onLinkDelete(VKApiLink link) {
        // The group comes from "extra.GROUP_ID", 0 when absent; the link id goes as a string, and
        // the reply comes back through commandReceiver.
        VkSession.deleteGroupLink(getIntent().getIntExtra("extra.GROUP_ID", 0), String.valueOf(link.id), commandReceiver);
    }

    /** A deleted link leaves the list. */
    @Override
    public void onCommandSuccess(String tag, Object result) {
        // The command result is cast to String and passed to removeLink.
        adapter.removeLink((String) result);
    }
}
