/*
 * Sequence that also offers count-based take and drop, so an implementer can return a slice
 * directly.
 */
package sequences;

public interface IndexedSequence<T> extends Sequence<T> {

    Sequence<T> take(int n);

    Sequence<T> drop(int n);
}
