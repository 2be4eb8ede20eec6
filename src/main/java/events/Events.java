package events;

import app.prefs.GeneralPrefs;
import app.util.Analytics;

/** The app's own events (start of a session, online mode, push token, bot messages), reported to Analytics. */
public class Events {

    public static void initialize() {
        Analytics.logEvent("session_start");
    }

    /** The user switched "forever online" or the invisible mode. */
    public static void notifyOnlineModeChanged() {
        Analytics.logEventWithParam("online_mode", GeneralPrefs.isInvisible() ? "invisible"
                : GeneralPrefs.isForeverOnline() ? "forever_online" : "normal");
    }

    public static void onOnlineSettingsChanged() {
        notifyOnlineModeChanged();
    }

    public static void onTokenRefresh() {
        Analytics.logEvent("push_token_refresh");
    }

    public static void onBotMessage(String text, int chatId) {
        Analytics.logEventWithValue("bot_message", chatId);
    }
}
