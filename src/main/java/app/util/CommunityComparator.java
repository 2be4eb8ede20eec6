/*
 * Orders community holders by start date against the constructor's threshold: when both dates
 * exceed it the earlier date sorts first, and otherwise the later date sorts first.
 */
package app.util;

import com.welvevik.vkfree.ui.adapter.CommunityAdapter;

import java.util.Comparator;

public class CommunityComparator implements Comparator<CommunityAdapter.CommunityHolder> {

    private int threshold;
    public CommunityComparator(int seconds) {
        threshold = seconds;
    }
    @Override
    public int compare(CommunityAdapter.CommunityHolder lhs, CommunityAdapter.CommunityHolder rhs) {
        if (lhs.startDate > threshold && rhs.startDate > threshold)
            return lhs.startDate - rhs.startDate;
        return rhs.startDate - lhs.startDate;
    }
}
