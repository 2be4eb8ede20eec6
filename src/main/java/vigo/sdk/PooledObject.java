/*
 * Pooled holder for a set of callbacks and per-key statistics maps. obtain takes an instance from
 * a shared pool and marks it handed out. release empties both maps and puts the instance back in
 * the pool.
 */
package vigo.sdk;

import android.util.Pair;

import app.core.Callback;
import app.core.Measurement;
import app.ui.CacheKey;
import app.ui.PlaybackStats;
import common.ObjectPool;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

class PooledObject {
    private static final ObjectPool<PooledObject> pool = new ObjectPool<>(new ObjectPool.PoolFactory<PooledObject>() {
        @Override
        public PooledObject create() {
            return new PooledObject();
        }
    });
    /**
     * False while a caller holds an instance from obtain, true otherwise. Instances made with new
     * start as true, so releasing one of them does nothing.
     */
    private final AtomicBoolean inUse = new AtomicBoolean();

    public Callback networkInfo;
    public Callback counters;
    public Callback signals;
    public Callback registeredMeasurements;
    public Callback inactiveMeasurements;
    public final Map<Pair<Byte, String>, PlaybackStats> apiStats = new HashMap<>();
    public final Map<CacheKey, Measurement> transportMeasurements = new HashMap<>();

    public PooledObject() {
        inUse.set(true);
    }

    public static PooledObject obtain() {
        PooledObject result = pool.acquire();
        result.inUse.set(false);
        return result;
    }

    public void onRecycle() {
        apiStats.clear();
        transportMeasurements.clear();
    }

    // Returns the object to the pool only once per obtain
    public void release() {
        // The compare-and-set lets only one of several concurrent or repeated release calls
        // recycle the object.
        if (inUse.compareAndSet(false, true)) {
            this.onRecycle();
            pool.recycle(this);
        }
    }
}
