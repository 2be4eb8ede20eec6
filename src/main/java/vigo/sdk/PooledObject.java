package vigo.sdk;

import app.core.Callback;
import common.ObjectPool;

import java.util.concurrent.atomic.AtomicBoolean;

class PooledObject {
    private static final ObjectPool<PooledObject> pool = new ObjectPool<>(new ObjectPool.PoolFactory<PooledObject>() {
        @Override
        public PooledObject create() {
            return new PooledObject();
        }
    });
    private final AtomicBoolean inUse = new AtomicBoolean();

    public Callback firstCallback;
    public Callback secondCallback;
    public Callback thirdCallback;
    public Callback fourthCallback;
    public Callback fifthCallback;

    public PooledObject() {
        inUse.set(true);
    }

    public static PooledObject obtain() {
        PooledObject result = pool.acquire();
        result.inUse.set(false);
        return result;
    }

    public void onRecycle() {
    }

    // Returns the object to the pool only once per obtain
    public void release() {
        if (inUse.compareAndSet(false, true)) {
            this.onRecycle();
            pool.recycle(this);
        }
    }
}
