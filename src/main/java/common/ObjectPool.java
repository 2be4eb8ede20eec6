package common;

import java.util.ArrayDeque;

/** Objects the Vigo SDK reuses: acquire one (made by the factory when none is free), recycle it when done. */
public class ObjectPool<T> {

    public interface PoolFactory<T> {
        T create();
    }

    private final PoolFactory<T> factory;
    private final ArrayDeque<T> free = new ArrayDeque<>();

    public ObjectPool(PoolFactory<T> factory) {
        this.factory = factory;
    }

    public synchronized T acquire() {
        T item = free.poll();
        return item != null ? item : factory.create();
    }

    public synchronized void recycle(T item) {
        free.push(item);
    }
}
