/*
 * Loads levels once into a static field shared by every instance; later calls return it without a
 * request.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.welvevik.vkfree.network.MatResponseLevels;

import app.network.request.MatLevelsRequest;

public class GetMatLevelsTask extends ChainedTask<MatResponseLevels> {

	private static MatResponseLevels cachedLevels;

	@Override
	public MatResponseLevels call() throws ExceptionWithErrorCode {
		if(cachedLevels != null) {
			return cachedLevels;
		}

		// A null result leaves the cache empty, so the next call requests again.
		cachedLevels = new MatLevelsRequest().call();
		return cachedLevels;
	}
}
