/*
 * Room queries over reported ad statistics keys: insert, delete by age, and read newest first.
 */
package adstat;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface AdStatKeyDao {

    /**
     * Inserting a key that exists replaces its row, so its date becomes the latest report time.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AdStatKey key);

    @Query("DELETE FROM ad_stat_table WHERE date < (:date)")
    void deleteOlderThan(long date);

    @Query("SELECT * FROM ad_stat_table ORDER BY date desc")
    List<AdStatKey> getAll();
}
