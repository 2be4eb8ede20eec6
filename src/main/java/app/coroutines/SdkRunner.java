/*
 * A Launcher that can also run a block in a chosen start mode with SdkState access, and can report
 * readiness asynchronously.
 */
package app.coroutines;

import async.Continuation;
import functions.Function2;

public interface SdkRunner extends Launcher {
    <R> Object run(StartMode startMode, Function2<? super SdkState<R>, ? super Continuation<? super R>, ? extends Object> block, Continuation<? super R> continuation);
    Object isReady(Continuation<? super Boolean> continuation);

    enum StartMode {
        DEFERRED,
        IMMEDIATE,
        EXCLUSIVE
    }
}
