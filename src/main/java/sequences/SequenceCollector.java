/*
 * Base for a continuation-passing element yielder. Subclasses yield one value or all of an
 * iterator. yieldAll turns a Sequence into its iterator and forwards the COROUTINE_SUSPENDED
 * marker unchanged, so the caller's coroutine can suspend. Any other result completes with
 * StringCompanionObject.INSTANCE.
 */
package sequences;

import java.util.Iterator;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.StringCompanionObject;

public abstract class SequenceCollector<T> {
    public abstract Object yieldAllIterator(Iterator<? extends T> iterator, Continuation<? super StringCompanionObject> continuation);

    public final Object yieldAll(Sequence<? extends T> sequence, Continuation<? super StringCompanionObject> continuation) {
        Object result = yieldAllIterator(sequence.iterator(), continuation);
        // The suspension marker must be passed back as is, so the coroutine machinery resumes
        // later through the continuation. Replacing it would make the caller treat a suspended
        // call as finished.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        // A non-suspended result from yieldAllIterator is discarded and replaced by the fixed
        // completion value.
        return StringCompanionObject.INSTANCE;
    }

    public abstract Object yieldValue(T value, Continuation<? super StringCompanionObject> continuation);
}
