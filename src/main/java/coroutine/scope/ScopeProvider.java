/*
 * Exposes the scope object that callers reach through getScope.
 */
package coroutine.scope;

public interface ScopeProvider {
    g4.b_2 getScope();
}
