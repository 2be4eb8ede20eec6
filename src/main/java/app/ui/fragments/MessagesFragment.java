package app.ui.fragments;

/**
 * The audio message being played in the chats: its address, position and length in milliseconds, and whether it
 * plays. The attachment views read it to show the play or pause icon and the time.
 */
public class MessagesFragment {

    public static String playingUrl;
    public static int playbackPosition;
    public static int trackDuration;
    public static boolean isPlaying;
}
