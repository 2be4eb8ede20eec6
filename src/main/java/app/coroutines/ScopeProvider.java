/*
 * Supplies a Scope to whoever holds the provider.
 */
package app.coroutines;

import scope.Scope;

public interface ScopeProvider {
    Scope getScope();
}
