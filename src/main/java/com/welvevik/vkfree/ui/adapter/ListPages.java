/*
 * Puts a ViewPager into the activity's R.id.fragment container and serves a fixed array of
 * fragments as its pages, one title each. show inflates and attaches the pager and sets this
 * adapter on it; setCount stores a page's count and refreshes the titles; current returns the
 * fragment of the visible page. instantiateItem writes the fragment the manager actually returns
 * back into the array, so getItem and current keep pointing at the live instance after recreation.
 */
package com.welvevik.vkfree.ui.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welvevik.vkfree.R;

/** Lists in pages, in a screen's fragment container: each page titled with the count its list reports once loaded. */
public class ListPages extends FragmentPagerAdapter {

    private final ViewPager pager;
    private final String[] titles;
    private final Fragment[] lists;
    /**
     * One count per page, all 0 until setCount is called.
     */
    private final int[] counts;

    private ListPages(FragmentActivity activity, ViewPager pager, String[] titles, Fragment[] lists) {
        // With this behaviour only the visible page is resumed; the pages beside it stay started.
        super(activity.getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pager = pager;
        this.titles = titles;
        this.lists = lists;
        counts = new int[lists.length];
    }

    public static ListPages show(FragmentActivity activity, String[] titles, Fragment... lists) {
        ViewGroup container = activity.findViewById(R.id.fragment);
        ViewPager pager = (ViewPager) activity.getLayoutInflater().inflate(R.layout.list_pages, container, false);
        container.addView(pager);
        ListPages pages = new ListPages(activity, pager, titles, lists);
        pager.setAdapter(pages);
        return pages;
    }

    /**
     * page must be below the number of lists, or the array write throws.
     */
    public void setCount(int page, int count) {
        counts[page] = count;
        notifyDataSetChanged();
    }

    public void select(int page) {
        pager.setCurrentItem(page);
    }

    public Fragment current() {
        return lists[pager.getCurrentItem()];
    }

    /** The list the manager shows: after the screen is recreated, the one it restored. */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        lists[position] = (Fragment) super.instantiateItem(container, position);
        return lists[position];
    }

    @Override
    public Fragment getItem(int position) {
        return lists[position];
    }

    @Override
    public int getCount() {
        return lists.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A positive count is appended to the title: "Friends" with count 12 reads "Friends 12",
        // while a count of 0 leaves "Friends" bare.
        return counts[position] > 0 ? titles[position] + " " + counts[position] : titles[position];
    }
}
