package sequences;

import java.util.Iterator;

import continuation.Continuation;
import intrinsics.CoroutineIntrinsics;
import lang.StringCompanionObject;

public abstract class SequenceCollector<T> {
    public abstract Object yieldAllIterator(Iterator<? extends T> iterator, Continuation<? super StringCompanionObject> continuation);

    public final Object yieldAll(Sequence<? extends T> sequence, Continuation<? super StringCompanionObject> continuation) {
        Object result = yieldAllIterator(sequence.iterator(), continuation);
        if (result == CoroutineIntrinsics.getSuspendedMarker()) {
            return result;
        }
        return StringCompanionObject.INSTANCE;
    }

    public abstract Object yieldValue(T value, Continuation<? super StringCompanionObject> continuation);
}
