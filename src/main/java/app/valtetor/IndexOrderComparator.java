/*
 * Singleton comparator that ranks strings by their index in RequestConfig.RATING_ORDER;
 * AdRequestBuilder uses it to pick the maximum content rating.
 */
package app.valtetor;

import adconfig.RequestConfig;

import java.util.Comparator;
import java.util.List;

// Orders values by their position in RequestConfig.RATING_ORDER.
final class IndexOrderComparator implements Comparator<String> {
    static final IndexOrderComparator INSTANCE = new IndexOrderComparator();

    private IndexOrderComparator() {
    }

    @Override
    public final int compare(String first, String second) {
        List order = RequestConfig.RATING_ORDER;
        // A value absent from the list gets index -1, so it ranks below every listed value and
        // ties with any other absent value. For example, "a" at index 2 against "b" at index 0
        // gives 2.
        return order.indexOf(first) - order.indexOf(second);
    }
}
