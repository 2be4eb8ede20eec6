package coroutines.handle;

import concurrency.CoroutineScope;

public interface Job extends CoroutineScope {

}
