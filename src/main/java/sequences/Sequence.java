/*
 * Smallest sequence contract: elements are reached only through the Iterator that iterator()
 * returns.
 */
package sequences;

import java.util.Iterator;

public interface Sequence<T> {
    Iterator<T> iterator();
}
