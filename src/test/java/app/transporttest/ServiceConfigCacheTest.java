/*
 * Checks that a ServiceConfigCache over the app's SharedPreferences starts with every config
 * expired, that a fetch under a 60 000 ms TTL stays fresh while a zero TTL expires at once, and
 * that a saved service config is read back by a new cache.
 */
package app.transporttest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceConfigCacheTest {

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("vigo", Context.MODE_PRIVATE);
    }

    @Test
    public void configsExpireByTheirTtl() throws Exception {
        ServiceConfigCache cache = new ServiceConfigCache(prefs());
        assertTrue(cache.isBandwidthConfigExpired());
        assertTrue(cache.isDefaultConfigExpired("svc"));

        cache.saveBandwidthTtl(60_000);
        cache.markBandwidthConfigFetched();
        cache.saveDefaultTtl("svc", 0);
        cache.setConfigTimestamp("svc");
        // The 5 ms pause takes "svc" past its zero TTL but stays far inside the bandwidth config's
        // 60 000 ms.
        Thread.sleep(5);

        assertFalse(cache.isBandwidthConfigExpired());
        assertTrue(cache.isDefaultConfigExpired("svc"));
        // A service with no saved TTL or timestamp, such as "other", counts as expired.
        assertTrue(cache.isDefaultConfigExpired("other"));

        cache.saveServiceConfig("{\"a\":1}");
        assertEquals("{\"a\":1}", new ServiceConfigCache(prefs()).getServiceConfig());
    }
}
