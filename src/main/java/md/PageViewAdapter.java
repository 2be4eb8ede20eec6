package md;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/** A pager adapter whose pages are plain views; a page that leaves the pager is handed back to the next one built. */
public abstract class PageViewAdapter extends PagerAdapter {
    private View recycled;

    public abstract View createPageView(int position, View reused, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createPageView(position, recycled, container);
        recycled = null;
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        recycled = (View) object;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
