/*
 * Marker interface that adds no members to CoroutineScope, so implementers supply only its
 * coroutine context.
 */
package coroutines.handle;

import kotlinx.coroutines.CoroutineScope;

public interface Job extends CoroutineScope {

}
