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

    static private final fe.ObjectPool<PlaybackStats> pool = new fe.ObjectPool<>(new fe.ObjectPool.PoolFactory<PlaybackStats>() {
        @Override
        public PlaybackStats create() {
            return new PlaybackStats();
        }
    });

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
        this.dropCount = 0;
        this.width = 0;
        this.height = 0;
    }

    public void recycle() {
        if (recycled.compareAndSet(false, true)) {
            reset();
            pool.release(this);
        }
    }


    private final AtomicBoolean recycled = new AtomicBoolean();
}
