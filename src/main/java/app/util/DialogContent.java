package app.util;

/** What the login screens ask VK for: the rights the app uses (messages, wall, photos, groups, ...) and offline access. */
public class DialogContent {

    public static final String[] scope = {"notify", "friends", "photos", "audio", "video", "stories", "pages", "status",
            "notes", "messages", "wall", "offline", "docs", "groups", "notifications", "stats", "email", "market"};

    /** The sign-in with a password asks for the same rights. */
    public static final String[] loginScope = scope;
}
