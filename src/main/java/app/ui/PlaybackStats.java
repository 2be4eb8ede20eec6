/*
 * Pooled holder of playback counters and sums: obtain takes an instance from a shared pool and
 * marks it live, and recycle zeroes every field and returns the instance to the pool once, guarded
 * by an atomic flag.
 */
package app.ui;

import java.util.concurrent.atomic.AtomicBoolean;

public class PlaybackStats {
    public int lastBitrate;
    public int bufferCount;
    public long positionMs;
    public int width;
    public int height;
    public int dropCount;
    public int seekCount;
    public int errorCount;
    public int successCount;
    public int failedCount;
    public int rttSum;
    public int ptSum;
    public long contentLength;
    public int errorRttSum;
    public int errorPtSum;

    static private final common.ObjectPool<PlaybackStats> pool = new common.ObjectPool<>(new common.ObjectPool.PoolFactory<PlaybackStats>() {
        @Override
        public PlaybackStats create() {
            return new PlaybackStats();
        }
    });

    /**
     * Clearing the flag here lets a later recycle call on this instance take effect again.
     */
    public static PlaybackStats obtain() {
        PlaybackStats instance = pool.acquire();
        instance.recycled.set(false);
        return instance;
    }

    public void reset() {
        this.lastBitrate = 0;
        this.bufferCount = 0;
        this.positionMs = 0;
        this.seekCount = 0;
        this.errorCount = 0;
        this.successCount = 0;
        this.failedCount = 0;
        this.rttSum = 0;
        this.ptSum = 0;
        this.contentLength = 0;
        this.errorRttSum = 0;
        this.errorPtSum = 0;
        this.dropCount = 0;
        this.width = 0;
        this.height = 0;
    }

    public void recycle() {
        // Only the first recycle after obtain passes this check; repeated calls do nothing, so one
        // instance never enters the pool twice.
        if (recycled.compareAndSet(false, true)) {
            reset();
            pool.recycle(this);
        }
    }


    private final AtomicBoolean recycled = new AtomicBoolean();
}
