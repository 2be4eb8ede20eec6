/*
 * Builds a type spinner and a query field into the action bar container. Choosing a type swaps the
 * hosted list for that type under the tag "SearchFragment", and each edit to the query goes to
 * whichever list is shown. The query starts from the intent's string extra and carries over when
 * the type changes.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.welvevik.vkfree.R;

import app.communities.CommunitiesSearchFragment;
import app.ui.fragments.BaseFragment;
import app.ui.fragments.BaseListFragment2;
import app.ui.fragments.FriendsSearchFragment;
import app.ui.fragments.VideoSearchFragment;

/** Searches people, communities or videos; the query typed in the toolbar goes to the shown list. */
public class SearchActivity extends BaseActivity {

    /**
     * The shown search list, null until the first spinner selection unless it was restored by tag.
     */
    private BaseListFragment2<?> fragment;
    private EditText queryView;

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, null);
        Spinner typeSpinner = new Spinner(this);
        typeSpinner.setAdapter(ArrayAdapter.createFromResource(this, R.array.search_types, android.R.layout.simple_spinner_dropdown_item));
        queryView = new EditText(this);
        queryView.setHint(R.string.label_search);
        // This is set before the TextWatcher is attached, so the initial text reaches a fragment
        // only through the spinner's first selection.
        queryView.setText(getIntent().getStringExtra("com.welvevik.vkfree.ui.EXTRA_STRING"));
        getActionBarContainer().addView(typeSpinner);
        getActionBarContainer().addView(queryView);
        // After recreation the restored fragment is picked up by tag, so a selection of the same
        // type keeps it.
        if (savedInstanceState != null) {
            fragment = (BaseListFragment2<?>) getSupportFragmentManager().findFragmentByTag("SearchFragment");
        }
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // createFragment builds a throwaway instance only to compare classes. A new
                // fragment is shown only when there is none or the type differs, so re-selecting
                // the current type keeps its results.
                if (fragment == null || !fragment.getClass().equals(createFragment(position).getClass())) {
                    fragment = createFragment(position);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment, fragment, "SearchFragment").commitNow();
                    fragment.setSearchQuery(queryView.getText().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        queryView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits made before any fragment exists are dropped here, but the whole text is
                // applied once a fragment is created.
                if (fragment != null) {
                    fragment.setSearchQuery(s.toString());
                }
            }
        });
    }

    private BaseListFragment2<?> createFragment(int type) {
        // Position 1 gives communities and 2 videos; any other position, 0 included, falls back to
        // people search.
        switch (type) {
            case 1:
                return CommunitiesSearchFragment.newInstance2(null, null);
            case 2:
                return VideoSearchFragment.newInstance();
            default:
                return FriendsSearchFragment.newInstance12(null, null, true, 0, null, null, null, -1, null, null, null);
        }
    }
}
