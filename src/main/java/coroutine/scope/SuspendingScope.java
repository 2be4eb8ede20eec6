/*
 * Declares an AutoCloseable scope whose runScoped takes a supervisorJob flag, a two-argument block
 * and a continuation; close is redeclared without a checked exception.
 */
package coroutine.scope;

import di.e_2;

import ni.p_2;

import app.coroutines.n0_2;

public interface SuspendingScope extends AutoCloseable {
    <R> Object runScoped(boolean supervisorJob, p_2<? super n0_2, ? super e_2<? super R>, ? extends Object> block, e_2<? super R> continuation);

    @Override
    void close();

    public final static class ScopeFailure extends Throwable {
        public final Object getResult() {
            throw null;
        }
    }
}
