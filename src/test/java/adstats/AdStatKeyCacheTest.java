/*
 * Checks that the cache of ad-stat keys ignores rows older than a day, that a key it adds is
 * stored in the DAO and read back by a fresh cache, and that the stale row is gone from the table
 * afterwards. An in-memory Room database keeps each run apart from any other.
 */
package adstats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;
import org.robolectric.RuntimeEnvironment;

import adstat.AdStatKey;

import com.welvevik.vkfree.ads.vk.db.AdStatKeyDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdStatKeyCacheTest {

    @Test
    public void aKeyIsReportedOnceADay() {
        AdStatKeyDatabase db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(),
                AdStatKeyDatabase.class).allowMainThreadQueries().build();
        // Two days old, older than the one-day window, so refresh must not load it.
        db.adStatKeyDao().insert(new AdStatKey("old", System.currentTimeMillis() - 2 * 24 * 3600_000L));
        AdStatKeyCache cache = new AdStatKeyCache(db.adStatKeyDao());
        cache.refresh();
        assertFalse(cache.contains("old"));

        // A second cache over the same DAO proves the key was stored, not only held in memory.
        cache.add("impression|1");
        cache = new AdStatKeyCache(db.adStatKeyDao());
        cache.refresh();
        assertTrue(cache.contains("impression|1"));
        // Only one row is left, so the two-day-old row no longer exists after the refresh and the
        // add.
        assertEquals(1, db.adStatKeyDao().getAll().size());
        db.close();
    }
}
