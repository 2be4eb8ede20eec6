/*
 * Defines the content URIs, under one authority, for the tables that DatabaseHelper builds. Each
 * nested class gives a CONTENT_URI with one path segment and a buildPathUri that appends an id as
 * a second segment, and most also read that segment back with getIdFromUri. BaseColumns adds the
 * _ID and _COUNT names, matching the _id column of every table. Path segments need not equal table
 * names: for example, profiles maps to the profile table and dialogs_stats to dialog_stats.
 */
package com.welvevik.vkfree.storage;

import android.net.Uri;
import android.provider.BaseColumns;

public class StorageContract {
    public static final Uri BASE_URI = Uri.parse("content://com.welvevik.vkfree");

    public static class Profiles implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("profiles").build();

        public static Uri buildPathUri(String profileId) {
            return CONTENT_URI.buildUpon().appendPath(profileId).build();
        }

        /**
         * Index 1 holds the id because CONTENT_URI has exactly one segment. getPathSegments
         * returns it decoded, so a buildPathUri round trip gives back the original string. On a
         * bare CONTENT_URI the list has one element, and get(1) throws IndexOutOfBoundsException.
         */
        public static String getIdFromUri(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    public static class Friends implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("friends").build();

        public static Uri buildPathUri(String profileId) {
            return CONTENT_URI.buildUpon().appendPath(profileId).build();
        }

        public static String getIdFromUri(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    public static class News implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("news").build();

        public static Uri buildPathUri(String profileId) {
            return CONTENT_URI.buildUpon().appendPath(profileId).build();
        }

        public static String getIdFromUri(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    public static class Communities implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("communities").build();

        public static Uri buildPathUri(String profileId) {
            return CONTENT_URI.buildUpon().appendPath(profileId).build();
        }

        public static String getIdFromUri(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    public static class Photos implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("photos").build();

        public static Uri buildPathUri(String profileId) {
            return CONTENT_URI.buildUpon().appendPath(profileId).build();
        }

        public static String getIdFromUri(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    public static class Albums implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("albums").build();

        public static Uri buildPathUri(String profileId) {
            return CONTENT_URI.buildUpon().appendPath(profileId).build();
        }

        public static String getIdFromUri(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    public static class Messages implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("messages").build();

        /**
         * String.valueOf leaves a non-null id unchanged, but turns null into the text "null"
         * instead of passing null to appendPath.
         */
        public static Uri buildPathUri(String messageId) {
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(messageId)).build();
        }

        public static String getIdFromUri(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    public static class MessagesProfiles implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("messages_profiles").build();

        public static Uri buildPathUri(String profileId) {
            return CONTENT_URI.buildUpon().appendPath(profileId).build();
        }

        public static String getIdFromUri(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    public static class Dialogs implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("dialogs").build();

        public static Uri buildPathUri(String dlgId) {
            return CONTENT_URI.buildUpon().appendPath(dlgId).build();
        }

        /**
         * A URI with more than two segments still yields only the second one, so a longer path is
         * read as its first id.
         */
        public static String getIdFromUri(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    public static class Feedback implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("feedback").build();

        public static Uri buildPathUri(String recordId) {
            return CONTENT_URI.buildUpon().appendPath(recordId).build();
        }

        public static String getIdFromUri(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    public static class DialogStats implements BaseColumns {
        /**
         * Only CONTENT_URI takes an id. DAY_URI, MONTH_URI and COUNT_URI are separate one-segment
         * paths rather than children of it, so getIdFromUri on them throws.
         */
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("dialogs_stats").build();
        public static final Uri DAY_URI = BASE_URI.buildUpon().appendPath("dialogs_stats_day").build();
        public static final Uri MONTH_URI = BASE_URI.buildUpon().appendPath("dialogs_stats_month").build();
        public static final Uri COUNT_URI = BASE_URI.buildUpon().appendPath("dialogs_stats_count").build();

        public static Uri buildPathUri(String objId) {
            return CONTENT_URI.buildUpon().appendPath(objId).build();
        }

        public static String getIdFromUri(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Unlike the classes above, the sticker classes offer no getIdFromUri, so callers must read an
     * id from index 1 themselves.
     */
    public static class Stickers implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("stickers").build();

        public static Uri buildPathUri(String objId) {
            return CONTENT_URI.buildUpon().appendPath(objId).build();
        }
    }

    public static class StickersHints implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("stickers_hints").build();
        /**
         * SEARCH_URI is its own top-level path, not a child of CONTENT_URI, so buildPathUri never
         * produces it.
         */
        public static final Uri SEARCH_URI = BASE_URI.buildUpon().appendPath("stickers_hints_search").build();

        public static Uri buildPathUri(String objId) {
            return CONTENT_URI.buildUpon().appendPath(objId).build();
        }
    }

    public static class StickersToHints implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("stickers_to_hints").build();

        public static Uri buildPathUri(String objId) {
            return CONTENT_URI.buildUpon().appendPath(objId).build();
        }
    }
}
