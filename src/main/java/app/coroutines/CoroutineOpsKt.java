/*
 * Static entry points that pass attach, detach and id-merging calls unchanged to CoroutineOpsImpl,
 * taking either a registry and an observer or two integer sets.
 */
package app.coroutines;

import java.util.Set;

public final class CoroutineOpsKt {

    public static final void attach(ObserverRegistry registry, Observer observer) {
        CoroutineOpsImpl.attach(registry, observer);
    }

    public static final void mergeIds(Set<Integer> set, Set<Integer> set2) {
        CoroutineOpsImpl.mergeIds(set, set2);
    }

    public static final void detach(ObserverRegistry registry, Observer observer) {
        CoroutineOpsImpl.detach(registry, observer);
    }

}
