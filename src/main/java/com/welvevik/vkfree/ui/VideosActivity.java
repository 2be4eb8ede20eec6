/*
 * Shows a VideoSearchFragment under a toolbar carrying the album title and a search field added to
 * the action bar container. Each edit passes the field's whole text to the fragment as its query,
 * so the search follows the typing.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.VideoSearchFragment;

/** The videos screen opened from a video album: the video search with its filters, the query typed in the toolbar. */
public class VideosActivity extends BaseActivity {

    private VideoSearchFragment fragment;

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, getIntent().getStringExtra("extra.ALBUM_TITLE"));
        // The field is built in code and added to the action bar container rather than taken from
        // the layout.
        EditText queryView = new EditText(this);
        queryView.setHint(R.string.label_search);
        getActionBarContainer().addView(queryView);
        fragment = showFragment(savedInstanceState, VideoSearchFragment.newInstance(), "VideoSearchFragment");
        // The watcher is attached only after the fragment field is assigned, because its callback
        // reads that field.
        queryView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the finished text matters, so the other two callbacks stay empty.
                fragment.setSearchQuery(s.toString());
            }
        });
    }
}
