package app.util;

import com.google.gson.Gson;

/**
 * Holds the one Gson the caches use to store their records as JSON.
 */
public class FileSizeFormatter {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
