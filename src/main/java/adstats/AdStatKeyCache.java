package adstats;

import adstat.AdStatKey;
import adstat.AdStatKeyDao;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The ad statistics keys reported in the last day, so that each is sent once.
 */
public class AdStatKeyCache {
    private static final long KEEP_MS = TimeUnit.DAYS.toMillis(1);

    private final AdStatKeyDao dao;
    private final Set<String> keys = new HashSet<>();

    public AdStatKeyCache(AdStatKeyDao dao) {
        this.dao = dao;
    }

    /** Drops the keys older than a day and reloads the rest. */
    public void refresh() {
        dao.deleteOlderThan(System.currentTimeMillis() - KEEP_MS);
        keys.clear();
        for (AdStatKey key : dao.getAll()) {
            keys.add(key.key);
        }
    }

    public boolean contains(String key) {
        return keys.contains(key);
    }

    public void add(String key) {
        dao.insert(new AdStatKey(key, System.currentTimeMillis()));
        keys.add(key);
    }
}
