package adstat;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A feed-ad statistics key already reported, with the time it was reported.
 */
@Entity(tableName = "ad_stat_table")
public class AdStatKey {
    @PrimaryKey
    @NonNull
    public String key;
    public long date;

    public AdStatKey(@NonNull String key, long date) {
        this.key = key;
        this.date = date;
    }
}
