/*
 * Contract for running a tagged block against a Statement, with the result delivered through a
 * continuation.
 */
package app.coroutines;

import async.Continuation;
import functions.Function1;
import sqlite.Statement;

public interface Launcher {
    <R> Object launch(String tag, Function1<? super Statement, ? extends R> block, Continuation<? super R> continuation);
}
