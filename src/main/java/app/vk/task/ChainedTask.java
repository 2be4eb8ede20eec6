/*
 * Base for tasks that may run another task as a delegate; cancelling this task also cancels the
 * delegate unless cancelDelegate is cleared.
 */
package app.vk.task;

public abstract class ChainedTask<T> extends ApiTask<T> {
    protected transient ApiTask<?> delegate;
    protected boolean cancelDelegate = true;

    @Override
    public void cancel() {
        super.cancel();

        if (cancelDelegate && delegate != null) {
            delegate.cancel();
        }
    }
}
