package app.util;

import com.welvevik.vkfree.R;

/** What the login screens ask VK for: the rights the app uses (messages, wall, photos, groups, ...) and offline access. */
public class DialogContent {

    public static final String[] scope = {"notify", "friends", "photos", "audio", "video", "stories", "pages", "status",
            "notes", "messages", "wall", "offline", "docs", "groups", "notifications", "stats", "email", "market"};

    /** The sign-in with a password asks for the same rights. */
    public static final String[] loginScope = scope;

    /** The feature cards of the news feed and their dialogs, by type (0 is the app's community). */
    public static final int[] titles = {R.string.widget_title_0, R.string.widget_title_1, R.string.widget_title_2,
            R.string.widget_title_3, R.string.widget_title_4, R.string.widget_title_5, R.string.widget_title_6,
            R.string.widget_title_7, R.string.widget_title_8, R.string.widget_title_9, R.string.widget_title_10};

    public static final int[] messages = {R.string.widget_message_0, R.string.widget_message_1, R.string.widget_message_2,
            R.string.widget_message_3, R.string.widget_message_4, R.string.widget_message_5, R.string.widget_message_6,
            R.string.widget_message_7, R.string.widget_message_8, R.string.widget_message_9, R.string.widget_message_10};

    public static final int[] images = {R.drawable.widget_image, R.drawable.widget_image, R.drawable.widget_image,
            R.drawable.widget_image, R.drawable.widget_image, R.drawable.widget_image, R.drawable.widget_image,
            R.drawable.widget_image, R.drawable.widget_image, R.drawable.widget_image, R.drawable.widget_image};
}
