/*
 * Stateless singleton sequence with no elements. Its iterator is Kotlin's shared EmptyIterator,
 * and take and drop return the same instance for any n, because slicing nothing still gives
 * nothing.
 */
package sequences;

import java.util.Iterator;

import kotlin.collections.EmptyIterator;

final class EmptySequence implements Sequence, IndexedSequence {

    public static final EmptySequence INSTANCE = new EmptySequence();

    private EmptySequence() {
    }

    @Override
    public Iterator iterator() {
        return EmptyIterator.INSTANCE;
    }

    @Override
    public EmptySequence take(int n) {
        // n is not checked, so even a negative count returns the empty instance.
        return INSTANCE;
    }

    @Override
    public EmptySequence drop(int n) {
        return INSTANCE;
    }
}
