package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.welvevik.vkfree.utils.StringUtils;

import java.io.Serializable;
import java.util.concurrent.Callable;

import org.json.JSONException;

/**
 * Base class for all calls
 */
public abstract class ApiTask<T> implements Serializable, Callable<T> {
    public String label;
    public String details;

    /**
     * cache for description
     */
    protected String cachedDescription;

    /**
     * Volatile, so a cancel() from another thread is seen by the thread running call(). cancel()
     * only sets this flag and stops nothing by itself.
     */
    private volatile boolean cancelled;

    /**
     * Builds a description of this task.
     */
    protected String describe() {
        return StringUtils.describeObject(this);
    }

    /**
     * Marks the task as cancelled
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Returns the description of this task, building it once and caching it.
     */
    public String getDescription() {
        // Not synchronized, so two threads may both build the description. A null result from
        // describe() is rebuilt on every call.
        if (cachedDescription == null) {
            cachedDescription = describe();
        }

        return cachedDescription;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Do the job
     *
     * @return the result
     */
    @Override
    public abstract T call() throws ExceptionWithErrorCode, InterruptedException, JSONException;
}
