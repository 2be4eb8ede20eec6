/*
 * Shows a swipeable pager of PlayableGalleryFragment pages over drawable attachments from the
 * intent, starting at a given position. toggleControls flips the action bar between shown and
 * hidden.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKList;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.PlayableGalleryFragment;

/** Pages through the photos of an album or a post from the given one; a tap shows or hides the toolbar. */
public class PhotoGalleryActivity extends BaseActivity {

    /**
     * The pages' data, never null after onCreate; the adapter reads it for each count and page
     * request.
     */
    private VKList<VKAttachments.VKDrawableAttachment> photos;

    @Override
    protected BaseFragment getResultHandler() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photos = getIntent().getParcelableExtra("extra.PHOTOS");
        // Without a list, the single "extra.PHOTO" becomes a one-item list, so position 0 is the
        // only page.
        if (photos == null) {
            photos = new VKList<>();
            photos.add(getIntent().getParcelableExtra("extra.PHOTO"));
        }

        ViewPager pager = new ViewPager(this);
        // A fragment pager adds its pages to the container by view id, so the pager built in code
        // needs a generated id.
        pager.setId(View.generateViewId());
        setContentView(pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public Fragment getItem(int position) {
                return PlayableGalleryFragment.newInstance20(photos.get(position), false);
            }
        });
        // For example, "extra.POSITION" 3 over five photos opens the fourth; when the extra is
        // absent, it opens the first.
        pager.setCurrentItem(getIntent().getIntExtra("extra.POSITION", 0));
    }

    public void toggleControls() {
        if (getSupportActionBar().isShowing()) {
            getSupportActionBar().hide();
        } else {
            getSupportActionBar().show();
        }
    }
}
