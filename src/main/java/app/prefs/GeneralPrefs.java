/*
 * Keeps the app's settings and small pieces of cached state in two SharedPreferences files: a
 * general file, and a second file named gcm that holds per-user regs strings. Each value is
 * reached through static methods, usually a getter and a setter. Most getters first return a boxed
 * static field and only read the file while that field is null, then fill it from the stored value
 * or a default. Most setters write the file and then overwrite that field, so later reads skip the
 * file. Several keys embed the active user id from VkSession, and setActiveUserId drops three
 * per-user caches so they reload under the new id.
 */
package app.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import api.VkSession;

import androidx.core.util.Pair;
import app.util.AppLog;

import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.utils.Draft;
import com.welvevik.vkfree.utils.StringUtils;
import com.vk.sdk.api.model.VKApiDialogStatsAttachmentResponse;
import com.vk.sdk.api.model.VKApiInfo;
import com.vk.sdk.api.model.VKStickerProductsArray;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the class is only used through its methods and never instantiated.
 * The lint suppression covers the commit calls made when a caller passes save as true, and the
 * unconditional commits in clearBirthday, clearAll and setFriendsRequested.
 */
@SuppressLint("ApplySharedPref")
public class GeneralPrefs {
	/**
	 * Holds the JSON text of a VKApiInfo's fields, written by setCounters and parsed again by
	 * getCounters.
	 */
	private static final String PREF_COUNTERS_v2 = "com.welvevik.vkfree.pref.GENERAL_PREF_COUNTERS_v2";

	private static final String PREF_SIDE_MENU_OPTION = "com.welvevik.vkfree.pref.GENERAL_PREF_SIDE_MENU_OPTION";
	private static final String PREF_START_SCREEN_OPTION = "com.welvevik.vkfree.pref.GENERAL_PREF_START_SCREEN_OPTION";

	private static final String PREF_DAY_MODE_START = "com.welvevik.vkfree.pref.GENERAL_PREF_DAY_MODE_START";
	private static final String PREF_DAY_MODE_END = "com.welvevik.vkfree.pref.GENERAL_PREF_DAY_MODE_END";

	private static final String PREF_CHAT_BG_INDIVIDUAL = "com.welvevik.vkfree.pref.GENERAL_PREF_CHAT_BG_INDIVIDUAL";
	private static final String PREF_CHAT_BG = "com.welvevik.vkfree.pref.GENERAL_PREF_CHAT_BG";
	private static final String PREF_CHAT_BG_PATH = "com.welvevik.vkfree.pref.GENERAL_PREF_CHAT_BG_PATH";
	private static final String PREF_CHAT_TRANSPARENT = "com.welvevik.vkfree.pref.GENERAL_PREF_CHAT_TRANSPARENT";
	private static final String PREF_VIDEO_COOKIE = "com.welvevik.vkfree.pref.GENERAL_PREF_VIDEO_COOKIE";
	private static final String PREF_STICKERS = "com.welvevik.vkfree.pref.GENERAL_PREF_STICKERS";
	private static final String PREF_DAY_MODE = "com.welvevik.vkfree.pref.GENERAL_PREF_DAY_MODE";
	private static final String PREF_DAY_NIGHT = "com.welvevik.vkfree.pref.GENERAL_PREF_DAY_NIGHT";
	private static final String PREF_SHOW_INVISIBLE_WARNING = "com.welvevik.vkfree.pref.GENERAL_PREF_SHOW_INVISIBLE_WARNING";
	private static final String PREF_FRIENDS_ORDER = "com.welvevik.vkfree.pref.GENERAL_PREF_FRIENDS_ORDER";
	/**
	 * Short prefix used only in the gcm file, followed directly by the VkSession active user id,
	 * so each user gets its own regs entry.
	 */
	private static final String PREF_REGS_CACHE = "regs_";
	private static final String PREF_INVISIBLE = "com.welvevik.vkfree.pref.GENERAL_PREF_INVISIBLE";
	private static final String PREF_OPTIMIZE_IMAGE = "com.welvevik.vkfree.pref.GENERAL_PREF_OPTIMIZE_IMAGE";

	private static final String PREF_SOUND = "com.welvevik.vkfree.pref.GENERAL_PREF_SOUND";
	private static final String PREF_SOUND_SILENT = "com.welvevik.vkfree.pref.GENERAL_PREF_SOUND_SILENT";
	private static final String PREF_SOUND_URI = "com.welvevik.vkfree.pref.GENERAL_PREF_SOUND_URI";
	private static final String PREF_VIBRATE = "com.welvevik.vkfree.pref.GENERAL_PREF_VIBRATE";
	
	private static final String PREF_NOTIFICATIONS_MASK = "com.welvevik.vkfree.pref.GENERAL_PREF_NOTIFICATIONS_MASK";
	private static final String PREF_NOTIFICATIONS_PRIVACY = "com.welvevik.vkfree.pref.GENERAL_PREF_NOTIFICATIONS_PRIVACY";
	private static final String PREF_NOTIFICATIONS = "com.welvevik.vkfree.pref.GENERAL_PREF_NOTIFICATIONS";

	private static final String PREF_SOFTWARE_UUID = "com.welvevik.vkfree.pref.GENERAL_PREF_SOFTWARE_UUID";

	private static final String PREF_THEME = "com.welvevik.vkfree.pref.GENERAL_PREF_THEME";
	private static final String PREF_LANGUAGE = "com.welvevik.vkfree.pref.GENERAL_PREF_LANGUAGE";
	
	private static final String PREF_LAST_B = "com.welvevik.vkfree.pref.GENERAL_PREF_LAST_B";
	
	private static final String PREF_HOROSCOPE_CLICKED = "com.welvevik.vkfree.pref.GENERAL_PREF_HOROSCOPE_CLICKED";
	private static final String PREF_HOROSCOPE_SHOWED = "com.welvevik.vkfree.pref.GENERAL_PREF_HOROSCOPE_SHOWED";
	
	private static final String PREF_RATED = "com.welvevik.vkfree.pref.GENERAL_PREF_RATED";
	private static final String PREF_RATE_COUNTER = "com.welvevik.vkfree.pref.GENERAL_PREF_RATE_COUNTER";
	private static final String PREF_RATE_SHOWED = "com.welvevik.vkfree.pref.GENERAL_PREF_RATE_SHOWED";

	private static final String PREF_FILTER_POSTS = "com.welvevik.vkfree.pref.GENERAL_PREF_FILTER_POSTS";
	private static final String PREF_READ_MESSAGES = "com.welvevik.vkfree.pref.GENERAL_PREF_READ_MESSAGES";
	private static final String PREF_PIN = "com.welvevik.vkfree.pref.GENERAL_PREF_PIN";
	private static final String PREF_FINGERPRINT = "com.welvevik.vkfree.pref.GENERAL_PREF_FINGERPRINT";

	private static final String PREF_NEWS_FEED_TYPE = "com.welvevik.vkfree.pref.GENERAL_PREF_NEWS_FEED_TYPE";
	private static final String PREF_NEXT_NEWS = "com.welvevik.vkfree.pref.GENERAL_PREF_NEXT_NEWS";

	private static final String PREF_FIRST_NEWS_POSITION = "com.welvevik.vkfree.pref.GENERAL_PREF_FIRST_NEWS_POSITION";
	private static final String PREF_FIRST_NEWS_OFFSET = "com.welvevik.vkfree.pref.GENERAL_PREF_FIRST_NEWS_OFFSET";
	
	private static final String PREF_NEXT_NOTIFICATIONS = "com.welvevik.vkfree.pref.GENERAL_PREF_NEXT_NOTIFICATIONS";

	private static final String PREF_DRAFT = "com.welvevik.vkfree.pref.GENERAL_PREF_DRAFT";

	private static final String PREF_LOAD_NEWS = "com.welvevik.vkfree.pref.GENERAL_PREF_LOAD_NEWS";
	private static final String PREF_NAVDRAWER_HINT = "com.welvevik.vkfree.pref.GENERAL_PREF_NAVDRAWER_HINT";
	private static final String PREF_TAP_FIRST = "com.welvevik.vkfree.pref.GENERAL_PREF_TAP_FIRST";
	private static final String PREF_TAP_DIALOG = "com.welvevik.vkfree.pref.GENERAL_PREF_TAP_DIALOG";
	private static final String PREF_JOIN_D_SHOWED = "com.welvevik.vkfree.pref.GENERAL_PREF_JOIN_D_SHOWED";
	
	private static final String PREF_FRIENDS_REQUESTED = "com.welvevik.vkfree.pref.GENERAL_PREF_FRIENDS_REQUESTED";
	
	private static final String PREF_SERVER_TIME = "com.welvevik.vkfree.pref.GENERAL_PREF_SERVER_TIME";
	private static final String PREF_SERVER_SAVE_TIME = "com.welvevik.vkfree.pref.GENERAL_PREF_SERVER_SAVE_TIME";
	
	private static final String PREF_NEWS_WIDGETS_2 = "com.welvevik.vkfree.pref.GENERAL_PREF_NEWS_WIDGETS_2";
	private static final String PREF_NEWS_WIDGETS_START_TS_2 = "com.welvevik.vkfree.pref.GENERAL_PREF_NEWS_WIDGETS_START_TS_2";
	
	private static final String PREF_BIRTHDAY_COUNTER = "com.welvevik.vkfree.pref.GENERAL_PREF_BIRTHDAY_COUNTER";
	private static final String PREF_BIRTHDAY_DATE = "com.welvevik.vkfree.pref.GENERAL_PREF_BIRTHDAY_DATE";

	private static final String PREF_ACTIVE_USER_ID = "com.welvevik.vkfree.pref.GENERAL_PREF_ACTIVE_USER_ID";
	
	private static final String PREF_VIDEO_QUALITY = "com.welvevik.vkfree.pref.GENERAL_PREF_VIDEO_QUALITY";
	
	/**
	 * Prefix for per-dialog stats keys, built as prefix + active user id + "_" + uid. For example,
	 * user 10 and uid 42 give "stat_10_42".
	 */
	private static final String SP_ATTACHMENT_STATS = "stat_";
	private static final String PREF_COMMENTS_SORT = "com.welvevik.vkfree.pref.GENERAL_PREF_COMMENTS_SORT";

	private static final String PREF_SEEN_STORIES = "com.welvevik.vkfree.pref.GENERAL_PREF_SEEN_STORIES";
	private static final String PREF_FOREVER_ONLINE = "com.welvevik.vkfree.pref.GENERAL_PREF_FOREVER_ONLINE";
	private static final String PREF_STARRED_DIALOGS = "com.welvevik.vkfree.pref.GENERAL_PREF_STARRED_DIALOGS";
	private static final String PREF_BOT_CHAT_ID = "com.welvevik.vkfree.pref.GENERAL_PREF_BOT_CHAT_ID";
	private static final String PREF_BOT_VISIBLE = "com.welvevik.vkfree.pref.GENERAL_PREF_BOT_VISIBLE";


	/**
	 * Unless noted otherwise, each reference field below caches one stored value, and null means
	 * not read yet. Because of this, the first getter call pays for the file read and later calls
	 * return the field.
	 */
	private static String dayModeStart;
	private static String dayModeEnd;
	private static Integer sideMenuOption;
	private static Integer startScreenOption;

	private static Boolean foreverOnline;
	private static Boolean navdrawerHint;
	private static Integer birthdayCounter;
	private static Long birthdayDate;
	private static Boolean friendsRequested;
	private static String chatBgPath;
	private static String videoCookie;
	private static Boolean chatTransparent;
	private static Boolean chatBg;
	private static Boolean chatBgIndividual;
	/**
	 * Plain boolean held only in memory and never written to a file, so it starts as false in
	 * every new process.
	 */
	private static boolean sessionFlag;
	private static Boolean showInvisibleWarning;
	private static Integer firstNewsPosition;
	private static Integer firstNewsOffset;
	private static Integer botChatId;
	private static Boolean botVisible;
	private static String softwareUuid;
	private static String commentsSort;
	private static String videoQuality;
	private static Set<String> seenStories;
	private static Set<String> starredDialogs;
	private static Long newsWidgetsStartTs;
	private static Boolean notifications;
	private static Boolean joinDShowed;
	private static Integer notificationsMask;
	private static Boolean horoscopeShowed;
	private static Integer notificationsPrivacy;
	private static Boolean horoscopeClicked;
	private static Boolean sound;
	/**
	 * -1 marks the parsed start hour as stale. isDayModeTime reparses getDayModeStart when it sees
	 * -1, and setDayModeStart puts -1 back so a changed time takes effect. The minute field is
	 * only meaningful after the hour has been parsed.
	 */
	private static int dayModeStartHour = -1;
	private static int dayModeStartMinute;
	/**
	 * Same staleness marker for the end time, reset by setDayModeEnd and refilled by
	 * isDayModeTime.
	 */
	private static int dayModeEndHour = -1;
	private static int dayModeEndMinute;
	private static Boolean optimizeImage;
	private static Boolean vibrate;
	private static Integer theme;
	private static String pin;
	private static Boolean fingerprint;
	private static Boolean rated;
	private static Boolean invisible;
	/**
	 * Keyed by the full regs key including the user id, so entries for several users can coexist.
	 * Only setRegsCache puts values here; getRegsCache reads but never fills it.
	 */
	private static HashMap<String, String> regsCache = new HashMap<>();
	private static VKStickerProductsArray stickers;
	private static Integer language;
	private static Integer friendsOrder;
	private static Boolean readMessages;
	private static Boolean soundSilent;
	private static Boolean rateShowed;
	private static Integer rateCounter;
	private static Integer lastB;
	private static Boolean tapFirst;
	private static Boolean loadNews;
	private static Boolean filterPosts;
	private static Boolean tapDialog;
	private static Boolean dayNight;
	private static Boolean dayMode;

	/**
	 * The static initializer runs once, when the holder class is first touched, which is the first
	 * getGenericPrefs call. TheApp.getAppContext() must therefore return a usable context by then.
	 * Every caller afterwards shares this one instance.
	 */
	private static class GenericPrefsHolder {
		static final SharedPreferences genericPrefs;
		static {
			genericPrefs = TheApp.getAppContext().getSharedPreferences("com.welvevik.vkfree.pref.generic", Context.MODE_PRIVATE);
		}
	}

	/**
	 * Same lazy-holder arrangement for the gcm file, initialized on the first getGcmPrefs call,
	 * which comes from setRegsCache, getRegsCache or clearAll.
	 */
	private static class GcmPrefsHolder {
		static final SharedPreferences gcmPrefs;
		static {
			gcmPrefs = TheApp.getAppContext().getSharedPreferences("gcm", Context.MODE_PRIVATE);
		}
	}

	public static SharedPreferences getGenericPrefs() {
		return GenericPrefsHolder.genericPrefs;
	}

	public static SharedPreferences getGcmPrefs() {
		return GcmPrefsHolder.gcmPrefs;
	}

	/**
	 * Stores the raw string, which isDayModeTime expects as "HH:mm". It also resets the parsed
	 * hour to -1 so the next isDayModeTime call parses the new value instead of using the old
	 * hour.
	 */
	public static void setDayModeStart(String dayMode, boolean save) {
		Editor edit = getGenericPrefs().edit();
		edit.putString(PREF_DAY_MODE_START, dayMode);
		// With save true, commit writes to disk before returning. With false, apply updates the
		// in-memory store at once and writes in the background. Every setter below that takes a
		// save flag makes this same choice.
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}

		dayModeStart = dayMode;
		dayModeStartHour = -1;
	}

	public static String getDayModeStart() {
		if (dayModeStart != null) {
			return dayModeStart;
		}
		// Falls back to "07:00" when nothing is stored, and caches that default, so later calls
		// skip the file even though nothing was written.
		dayModeStart = getGenericPrefs().getString(PREF_DAY_MODE_START, "07:00");
		return dayModeStart;
	}

	public static void setDayModeEnd(String dayMode, boolean save) {
		Editor edit = getGenericPrefs().edit();
		edit.putString(PREF_DAY_MODE_END, dayMode);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}

		dayModeEnd = dayMode;
		dayModeEndHour = -1;
	}

	public static String getDayModeEnd() {
		if (dayModeEnd != null) {
			return dayModeEnd;
		}
		// Falls back to "20:00" when unset. Together with the start default this gives a 07:00 to
		// 20:00 interval until the user changes either end.
		dayModeEnd = getGenericPrefs().getString(PREF_DAY_MODE_END, "20:00");
		return dayModeEnd;
	}

	// Checks whether the given time ("HH:mm" split into hour and minute) falls within the day mode interval
	public static boolean isDayModeTime(int hour, int minute) {
		// Parsing happens lazily, at most once after each setter call. With the default "07:00" it
		// yields hour 7 and minute 0. A string without a colon or with non-digit parts makes split
		// or parseInt throw here.
		if (dayModeStartHour == -1) {
			String[] parts = getDayModeStart().split(":");
			dayModeStartHour = Integer.parseInt(parts[0]);
			dayModeStartMinute = Integer.parseInt(parts[1]);
		}
		if (dayModeEndHour == -1) {
			String[] parts = getDayModeEnd().split(":");
			dayModeEndHour = Integer.parseInt(parts[0]);
			dayModeEndMinute = Integer.parseInt(parts[1]);
		}
		// Trace with 07:00 to 20:00. 12:30 passes the first test, and 07:15 is accepted by the
		// start-hour branch because 15 >= 0. 06:59 matches neither the start hour nor the end
		// hour, so it returns false. 20:00 is accepted by the end-hour branch because 0 <= 0,
		// while 20:01 is rejected.
		int startHour = dayModeStartHour;
		if (hour > startHour && hour < dayModeEndHour) {
			return true;
		}
		if (hour == startHour) {
			return minute >= dayModeStartMinute;
		}
		return hour == dayModeEndHour && minute <= dayModeEndMinute;
	}

	public static void setSideMenuOption(int option, boolean save) {
		Editor edit = getGenericPrefs().edit();
		edit.putInt(PREF_SIDE_MENU_OPTION, option);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}

		sideMenuOption = option;
	}

	public static int getSideMenuOption() {
		if (sideMenuOption != null) {
			return sideMenuOption;
		}
		// Default 0 when unset. Returned as a primitive int, unboxed from the cached Integer.
		sideMenuOption = getGenericPrefs().getInt(PREF_SIDE_MENU_OPTION, 0);
		return sideMenuOption;
	}

	public static void setStartScreenOption(int option, boolean save) {
		Editor edit = getGenericPrefs().edit();
		edit.putInt(PREF_START_SCREEN_OPTION, option);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}

		startScreenOption = option;
	}

	public static int getStartScreenOption() {
		if (startScreenOption != null) {
			return startScreenOption;
		}
		startScreenOption = getGenericPrefs().getInt(PREF_START_SCREEN_OPTION, 0);
		return startScreenOption;
	}
	
	public static void setNavdrawerHint(boolean navdrawerHint, boolean save) {
		SharedPreferences.Editor edit = getGenericPrefs().edit();
		edit.putBoolean(PREF_NAVDRAWER_HINT, navdrawerHint);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}

		GeneralPrefs.navdrawerHint = navdrawerHint;
	}

	public static boolean isNavdrawerHint() {
		if (navdrawerHint != null) {
			return navdrawerHint;
		}
		navdrawerHint = getGenericPrefs().getBoolean(PREF_NAVDRAWER_HINT, true);
		return navdrawerHint;
	}

	public static boolean isTapFirst() {
		if (tapFirst != null) {
			return tapFirst;
		}
		tapFirst = getGenericPrefs().getBoolean(PREF_TAP_FIRST, true);
		return tapFirst;
	}

	public static void setLoadNews(boolean loadNews, boolean save) {
		SharedPreferences.Editor edit = getGenericPrefs().edit();
		edit.putBoolean(PREF_LOAD_NEWS, loadNews);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}

		GeneralPrefs.loadNews = loadNews;
	}

	public static boolean isLoadNews() {
		if (loadNews != null) {
			return loadNews;
		}
		loadNews = getGenericPrefs().getBoolean(PREF_LOAD_NEWS, true);
		return loadNews;
	}

	public static void setFilterPosts(boolean filterPosts, boolean save) {
		SharedPreferences.Editor edit = getGenericPrefs().edit();
		// The key gets "_" plus the VkSession active user id, so each account stores its own flag.
		// The static field, however, holds whichever value was set or read last.
		edit.putBoolean(PREF_FILTER_POSTS + "_" + VkSession.getInstance().getActiveUserId(), filterPosts);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}

		GeneralPrefs.filterPosts = filterPosts;
	}

	public static boolean isFilterPosts() {
		if (filterPosts != null) {
			return filterPosts;
		}
		// Defaults to true and reads the key of whichever user is active at the moment of the
		// first read.
		filterPosts = getGenericPrefs().getBoolean(PREF_FILTER_POSTS + "_" + VkSession.getInstance().getActiveUserId(), true);
		return filterPosts;
	}

	public static void setReadMessages(boolean readMessages, boolean save) {
		SharedPreferences.Editor edit = getGenericPrefs().edit();
		edit.putBoolean(PREF_READ_MESSAGES, readMessages);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}

		GeneralPrefs.readMessages = readMessages;
	}

	public static boolean isReadMessages() {
		if (readMessages != null) {
			return readMessages;
		}
		readMessages = getGenericPrefs().getBoolean(PREF_READ_MESSAGES, true);
		return readMessages;
	}

	public static void setChatBg(boolean b, boolean save) {
		Editor editor = getGenericPrefs().edit();
		editor.putBoolean(PREF_CHAT_BG, b);
		if (save) {
			editor.commit();
		} else {
			editor.apply();
		}
		chatBg = b;
	}

	public static boolean isChatBg() {
		if (chatBg != null) {
			return chatBg;
		}

		// Defaults to true, so a chat background is on until explicitly disabled.
		chatBg = getGenericPrefs().getBoolean(PREF_CHAT_BG, true);
		return chatBg;
	}

	public static void setChatTransparent(boolean b, boolean save) {
		Editor editor = getGenericPrefs().edit();
		editor.putBoolean(PREF_CHAT_TRANSPARENT, b);
		if (save) {
			editor.commit();
		} else {
			editor.apply();
		}
		chatTransparent = b;
	}

	public static boolean isChatTransparent() {
		if (chatTransparent != null) {
			return chatTransparent;
		}

		chatTransparent = getGenericPrefs().getBoolean(PREF_CHAT_TRANSPARENT, false);
		return chatTransparent;
	}

	public static void setChatBgPath(String path, boolean save) {
		Editor editor = getGenericPrefs().edit();
		editor.putString(PREF_CHAT_BG_PATH, path);
		if (save) {
			editor.commit();
		} else {
			editor.apply();
		}
		chatBgPath = path;
	}

	public static String getChatBgPath() {
		if (chatBgPath != null) {
			return chatBgPath;
		}

		// Null when no path is stored. A null result leaves the cache null, so each call rereads
		// the file until a path is set.
		chatBgPath = getGenericPrefs().getString(PREF_CHAT_BG_PATH, null);
		return chatBgPath;
	}

	public static void setChatBgIndividual(boolean b, boolean save) {
		Editor editor = getGenericPrefs().edit();
		editor.putBoolean(PREF_CHAT_BG_INDIVIDUAL, b);
		if (save) {
			editor.commit();
		} else {
			editor.apply();
		}
		chatBgIndividual = b;
	}

	/**
	 * Per-chat background paths are stored under the individual-background key + "@" + key, next
	 * to the boolean that setChatBgIndividual writes under the bare key. They are not cached, so
	 * every getChatBgForKey reads the file.
	 */
	public static void setChatBgForKey(String key, String path, boolean save) {
		Editor editor = getGenericPrefs().edit();
		editor.putString(PREF_CHAT_BG_INDIVIDUAL + "@" + key, path);
		if (save) {
			editor.commit();
		} else {
			editor.apply();
		}
	}

	/**
	 * Returns null when no path was saved for this key, or after a null path was stored, since
	 * putting null removes the entry.
	 */
	public static String getChatBgForKey(String key) {
		return getGenericPrefs().getString(PREF_CHAT_BG_INDIVIDUAL + "@" + key, null);
	}

	/**
	 * Writes the server time and the local clock reading in one editor, so both values land
	 * together. It returns that local reading so the caller can use the same reference point that
	 * getCurrentServerTime later subtracts.
	 */
	public static long saveServerTime(long serverTime, boolean save) {
		Editor editor = getGenericPrefs().edit();
		editor.putLong(PREF_SERVER_TIME, serverTime);
		long time = System.currentTimeMillis();
		editor.putLong(PREF_SERVER_SAVE_TIME, time);
		if (save) {
			editor.commit();
		} else {
			editor.apply();
		}
		return time;
	}

	public static long getServerTime() {
		final SharedPreferences prefs = getGenericPrefs();
		return prefs.getLong(PREF_SERVER_TIME, 0);
	}

	public static long getServerSaveTime() {
		final SharedPreferences prefs = getGenericPrefs();
		return prefs.getLong(PREF_SERVER_SAVE_TIME, 0);
	}

	// Saved server time shifted by the local time elapsed since it was saved
	public static long getCurrentServerTime() {
		final SharedPreferences prefs = getGenericPrefs();
		// Example: server time 1,000,000 saved at local time 400,000, and the clock now reads
		// 403,500. elapsed is then 3,500 and the result is 1,003,500. If nothing was ever saved,
		// both reads give 0 and the result equals the current local clock.
		long elapsed = System.currentTimeMillis() - prefs.getLong(PREF_SERVER_SAVE_TIME, 0);
		return prefs.getLong(PREF_SERVER_TIME, 0) + elapsed;
	}

	public static void clearBirthday() {
		final SharedPreferences prefs = getGenericPrefs();
		// Removes both keys with a synchronous commit and nulls both caches, so the next
		// getBirthdayCounterFor reloads and sees counter 0 and date 0.
		prefs.edit().remove(PREF_BIRTHDAY_DATE).remove(PREF_BIRTHDAY_COUNTER).commit();
		birthdayCounter = null;
		birthdayDate = null;
	}

	/**
	 * Date and counter go into one editor, so they are stored together. This always uses apply,
	 * since there is no save flag.
	 */
	public static void saveBirthday(long date, int counter) {
		final SharedPreferences prefs = getGenericPrefs();
		Editor edit = prefs.edit();
		edit.putLong(PREF_BIRTHDAY_DATE, date);
		edit.putInt(PREF_BIRTHDAY_COUNTER, counter);
		edit.apply();

		birthdayDate = date;
		birthdayCounter = counter;
	}

	public static int getBirthdayCounterFor(long date) {
		final SharedPreferences prefs = getGenericPrefs();
		// Reloads both fields whenever either is missing, so the pair always comes from the same
		// source, memory or file.
		if (birthdayCounter == null || birthdayDate == null) {
			birthdayCounter = prefs.getInt(PREF_BIRTHDAY_COUNTER, 0);
			birthdayDate = prefs.getLong(PREF_BIRTHDAY_DATE, 0);
		}

		// The counter is tied to a date. Example: with stored date 5 and counter 3, date 5 returns
		// 3 and date 6 returns -1. After clearBirthday the stored date is 0, so any nonzero date
		// gives -1.
		if (birthdayDate == date) {
			return birthdayCounter;
		} else {
			return -1;
		}
	}

	/**
	 * Updates only the counter. The stored date stays as last saved by saveBirthday, so the new
	 * counter is reported for that date.
	 */
	public static void setBirthdayCounter(int i) {
		final SharedPreferences prefs = getGenericPrefs();
		Editor edit = prefs.edit();
		edit.putInt(PREF_BIRTHDAY_COUNTER, i);
		edit.apply();

		birthdayCounter = i;
	}

	public static void setNewsWidgetShown(int position, boolean save) {
		SharedPreferences prefs = getGenericPrefs();
		Editor edit = prefs.edit();
		// The flag is stored as int 1 under the constant followed by the decimal position, with
		// one key per position.
		edit.putInt(PREF_NEWS_WIDGETS_2 + position, 1);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}
	}

	public static boolean isNewsWidgetShown(int position) {
		SharedPreferences prefs = getGenericPrefs();
		// True only when the stored value is exactly 1. A missing key reads as 0, which gives
		// false.
		return prefs.getInt(PREF_NEWS_WIDGETS_2 + position, 0) == 1;
	}

	public static long getNewsWidgetsStartTs() {
		SharedPreferences prefs = getGenericPrefs();
		// Loaded once and then served from memory. The default is 0 when no start timestamp was
		// ever saved.
		if (newsWidgetsStartTs == null) {
			newsWidgetsStartTs = prefs.getLong(PREF_NEWS_WIDGETS_START_TS_2, 0);
		}
		return newsWidgetsStartTs;
	}

	public static void setNewsWidgetsStartTs(long ts) {
		SharedPreferences prefs = getGenericPrefs();
		final Editor edit = prefs.edit();
		edit.putLong(PREF_NEWS_WIDGETS_START_TS_2, ts);
		edit.apply();

		newsWidgetsStartTs = ts;
	}

	public static void setRateShowed(boolean b, boolean save) {
		Editor edit = getGenericPrefs().edit();
		edit.putBoolean(PREF_RATE_SHOWED, b);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}
		rateShowed = b;
	}

	public static boolean isRateShowed() {
		if (rateShowed != null) {
			return rateShowed;
		}
		rateShowed = getGenericPrefs().getBoolean(PREF_RATE_SHOWED, false);
		return rateShowed;
	}

	public static void setRated(boolean b, boolean save) {
		Editor edit = getGenericPrefs().edit();
		edit.putBoolean(PREF_RATED, b);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}
		rated = b;
	}

	public static boolean isRated() {
		if (rated != null) {
			return rated;
		}
		rated = getGenericPrefs().getBoolean(PREF_RATED, false);
		return rated;
	}

	public static void setRateCounter(int rateCounter, boolean save) {
		Editor edit = getGenericPrefs().edit();
		edit.putInt(PREF_RATE_COUNTER, rateCounter);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}
		GeneralPrefs.rateCounter = rateCounter;
	}

	public static int getRateCounter() {
		if (rateCounter != null) {
			return rateCounter;
		}
		rateCounter = getGenericPrefs().getInt(PREF_RATE_COUNTER, 0);
		return rateCounter;
	}

	public static int getLastB() {
		if (lastB != null) {
			return lastB;
		}
		// Defaults to 200 when unset. The value is cached like the other getters.
		lastB = getGenericPrefs().getInt(PREF_LAST_B, 200);
		return lastB;
	}

	public static void setHoroscopeClicked(boolean b, boolean save) {
		Editor edit = getGenericPrefs().edit();
		edit.putBoolean(PREF_HOROSCOPE_CLICKED, b);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}
		horoscopeClicked = b;
	}

	public static boolean isHoroscopeClicked() {
		if (horoscopeClicked != null) {
			return horoscopeClicked;
		}
		horoscopeClicked = getGenericPrefs().getBoolean(PREF_HOROSCOPE_CLICKED, false);
		return horoscopeClicked;
	}

	public static void setHoroscopeShowed(boolean b, boolean save) {
		Editor edit = getGenericPrefs().edit();
		edit.putBoolean(PREF_HOROSCOPE_SHOWED, b);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}
		horoscopeShowed = b;
	}

	public static boolean isHoroscopeShowed() {
		if (horoscopeShowed != null) {
			return horoscopeShowed;
		}
		horoscopeShowed = getGenericPrefs().getBoolean(PREF_HOROSCOPE_SHOWED, false);
		return horoscopeShowed;
	}

	public static void setNotificationsMask(int mask, boolean save) {
		Editor edit = getGenericPrefs().edit();
		edit.putInt(PREF_NOTIFICATIONS_MASK, mask);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}

		notificationsMask = mask;
	}

	public static Integer getNotificationsMask() {
		if (notificationsMask != null) {
			return notificationsMask;
		}

		// Boxed Integer return, but never null after this line, because the default 0x1f is cached
		// when nothing is stored.
		notificationsMask = getGenericPrefs().getInt(PREF_NOTIFICATIONS_MASK, 0x1f);
		return notificationsMask;
	}

	public static void setNotificationsPrivacy(int privacy, boolean save) {
		Editor edit = getGenericPrefs().edit();
		edit.putInt(PREF_NOTIFICATIONS_PRIVACY, privacy);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}

		notificationsPrivacy = privacy;
	}

	public static Integer getNotificationsPrivacy() {
		if (notificationsPrivacy != null) {
			return notificationsPrivacy;
		}

		// Defaults to 0. Like getNotificationsMask it returns the boxed cached value.
		notificationsPrivacy = getGenericPrefs().getInt(PREF_NOTIFICATIONS_PRIVACY, 0);
		return notificationsPrivacy;
	}

	public static void setNotifications(boolean enable, boolean save) {
		Editor edit = getGenericPrefs().edit();
		edit.putBoolean(PREF_NOTIFICATIONS, enable);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}

		notifications = enable;
	}

	public static boolean isNotifications() {
		if (notifications != null) {
			return notifications;
		}
		notifications = getGenericPrefs().getBoolean(PREF_NOTIFICATIONS, true);
		return notifications;
	}

	public static void setSound(boolean enable, boolean save) {
		Editor edit = getGenericPrefs().edit();
		edit.putBoolean(PREF_SOUND, enable);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}

		sound = enable;
	}

	public static boolean isSound() {
		if (sound != null) {
			return sound;
		}
		sound = getGenericPrefs().getBoolean(PREF_SOUND, true);
		return sound;
	}

	public static void setSoundSilent(boolean soundSilent, boolean save) {
		Editor edit = getGenericPrefs().edit();
		edit.putBoolean(PREF_SOUND_SILENT, soundSilent);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}

		GeneralPrefs.soundSilent = soundSilent;
	}

	public static boolean isSoundSilent() {
		if (soundSilent != null) {
			return soundSilent;
		}
		soundSilent = getGenericPrefs().getBoolean(PREF_SOUND_SILENT, false);
		return soundSilent;
	}

	/**
	 * Not cached, so getSoundUri always reads the file. Passing null removes the key, and that
	 * makes getSoundUri fall back to the default.
	 */
	public static void setSoundUri(String path, boolean save) {
		Editor edit = getGenericPrefs().edit();
		edit.putString(PREF_SOUND_URI, path);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}
	}

	public static Uri getSoundUri() {
		// The fallback is the system default notification sound, computed by RingtoneManager on
		// every call even when a value is stored.
		String uristr = getGenericPrefs().getString(PREF_SOUND_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
		return uristr == null ? null : Uri.parse(uristr);
	}

	public static void setVibrate(boolean enable, boolean save) {
		Editor edit = getGenericPrefs().edit();
		edit.putBoolean(PREF_VIBRATE, enable);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}

		vibrate = enable;
	}

	public static boolean isVibrate() {
		if (vibrate != null) {
			return vibrate;
		}
		vibrate = getGenericPrefs().getBoolean(PREF_VIBRATE, true);
		return vibrate;
	}

	public static String getSoftwareUuid() {
		if (softwareUuid != null) {
			return softwareUuid;
		}

		// Null until setSoftwareUuid stores a value. A null result is not cached, so each call
		// rereads the file until then.
		softwareUuid = getGenericPrefs().getString(PREF_SOFTWARE_UUID, null);
		return softwareUuid;
	}

	public static void setSoftwareUuid(String uuid, boolean save) {
		final SharedPreferences prefs = getGenericPrefs();
		Editor edit = prefs.edit();
		edit.putString(PREF_SOFTWARE_UUID, uuid);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}

		softwareUuid = uuid;
	}

	public static void setBotVisible(boolean visible, boolean save) {
		final SharedPreferences prefs = getGenericPrefs();
		Editor edit = prefs.edit();
		edit.putBoolean(PREF_BOT_VISIBLE, visible);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}

		botVisible = visible;
	}

	public static boolean isBotVisible() {
		if (botVisible != null) {
			return botVisible;
		}
		final SharedPreferences prefs = getGenericPrefs();
		// Defaults to true. Paired with getBotChatId, which defaults to 0 when no chat id was
		// stored.
		botVisible = prefs.getBoolean(PREF_BOT_VISIBLE, true);
		return botVisible;
	}

	public static void setTheme(int themeid, boolean save) {
		final SharedPreferences prefs = getGenericPrefs();
		final Editor edit = prefs.edit();
		edit.putInt(PREF_THEME, themeid);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}

		theme = themeid;
	}

	public static int getTheme() {
		if (theme != null) {
			return theme;
		}

		final SharedPreferences prefs = getGenericPrefs();
		// When no theme is stored but this class holds an active user id, it stores 19 or 0
		// depending on TheApp.isReaderVariant. setTheme fills the cache, which is then returned.
		// This path skips the config lookup below.
		if (!prefs.contains(PREF_THEME) && getActiveUserId() != null) {
			setTheme(TheApp.isReaderVariant() ? 19 : 0, false);
			return theme;
		}

		// With no active user id, the default comes from StringUtils.getIntConfig for
		// "default_theme_id", with the same 19 or 0 fallback.
		theme = prefs.getInt(PREF_THEME, StringUtils.getIntConfig("default_theme_id", TheApp.isReaderVariant() ? 19 : 0));

		// Persists the config-derived default when the key is still absent, so later launches read
		// the stored value and take neither default path.
		if (!prefs.contains(PREF_THEME)) {
			setTheme(theme, false);
		}

		return theme;
	}

	public static void setPin(String pin, boolean save) {
		final SharedPreferences prefs = getGenericPrefs();
		final Editor edit = prefs.edit();
		edit.putString(PREF_PIN, pin);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}

		GeneralPrefs.pin = pin;
	}

	public static String getPin() {
		if (pin != null) {
			return pin;
		}

		final SharedPreferences prefs = getGenericPrefs();
		// Null when no PIN was stored. Like the other nullable strings, a null result is not
		// cached.
		pin = prefs.getString(PREF_PIN, null);
		return pin;
	}

	public static void setFingerprint(boolean enabled, boolean save) {
		final SharedPreferences prefs = getGenericPrefs();
		final Editor edit = prefs.edit();
		edit.putBoolean(PREF_FINGERPRINT, enabled);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}

		fingerprint = enabled;
	}

	public static boolean isFingerprint() {
		if (fingerprint != null) {
			return fingerprint;
		}

		final SharedPreferences prefs = getGenericPrefs();
		fingerprint = prefs.getBoolean(PREF_FINGERPRINT, false);
		return fingerprint;
	}

	public static void setFirstNewsPosition(int position, int offset, boolean save) {
		final SharedPreferences prefs = getGenericPrefs();
		final Editor edit = prefs.edit();
		// Position and offset are written in one editor, so a reader never sees one updated
		// without the other.
		edit.putInt(PREF_FIRST_NEWS_POSITION, position);
		edit.putInt(PREF_FIRST_NEWS_OFFSET, offset);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}

		firstNewsPosition = position;
		firstNewsOffset = offset;
	}

	/**
	 * Returns a new Pair on each call, with the position first and the offset second. Both default
	 * to 0 when unset, and both must be cached for the file to be skipped.
	 */
	public static Pair<Integer, Integer> getFirstNewsPosition() {
		if (firstNewsPosition != null && firstNewsOffset != null) {
			return new Pair<>(firstNewsPosition, firstNewsOffset);
		}

		final SharedPreferences prefs = getGenericPrefs();
		firstNewsPosition = prefs.getInt(PREF_FIRST_NEWS_POSITION, 0);
		firstNewsOffset = prefs.getInt(PREF_FIRST_NEWS_OFFSET, 0);
		return new Pair<>(firstNewsPosition, firstNewsOffset);
	}

	public static void setBotChatId(int id, boolean save) {
		final SharedPreferences prefs = getGenericPrefs();
		final Editor edit = prefs.edit();
		edit.putInt(PREF_BOT_CHAT_ID, id);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}

		botChatId = id;
	}

	public static Integer getBotChatId() {
		if (botChatId != null) {
			return botChatId;
		}

		final SharedPreferences prefs = getGenericPrefs();
		botChatId = prefs.getInt(PREF_BOT_CHAT_ID, 0);
		return botChatId;
	}

	public static void setShowInvisibleWarning(boolean b, boolean save) {
		final SharedPreferences prefs = getGenericPrefs();
		final Editor edit = prefs.edit();
		edit.putBoolean(PREF_SHOW_INVISIBLE_WARNING, b);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}

		showInvisibleWarning = b;
	}

	public static boolean isShowInvisibleWarning() {
		if (showInvisibleWarning != null) {
			return showInvisibleWarning;
		}

		final SharedPreferences prefs = getGenericPrefs();
		// Defaults to true, so the warning shows until a caller stores false.
		showInvisibleWarning = prefs.getBoolean(PREF_SHOW_INVISIBLE_WARNING, true);
		return showInvisibleWarning;
	}

	public static void setInvisible(boolean b, boolean save) {
		final SharedPreferences prefs = getGenericPrefs();
		final Editor edit = prefs.edit();
		edit.putBoolean(PREF_INVISIBLE, b);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}

		invisible = b;
	}

	public static boolean isInvisible() {
		if (invisible != null) {
			return invisible;
		}

		final SharedPreferences prefs = getGenericPrefs();
		invisible = prefs.getBoolean(PREF_INVISIBLE, false);
		return invisible;
	}

	public static boolean isAlwaysEnabled() {
		return true;
	}

	public static void setOptimizeImage(boolean b, boolean save) {
		final SharedPreferences prefs = getGenericPrefs();
		final Editor edit = prefs.edit();
		edit.putBoolean(PREF_OPTIMIZE_IMAGE, b);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}

		optimizeImage = b;
	}

	public static boolean isOptimizeImage() {
		if (optimizeImage != null) {
			return optimizeImage;
		}

		final SharedPreferences prefs = getGenericPrefs();
		optimizeImage = prefs.getBoolean(PREF_OPTIMIZE_IMAGE, true);
		return optimizeImage;
	}

	public static void setRegsCache(String regs, boolean save) {
		String key = PREF_REGS_CACHE + VkSession.getInstance().getActiveUserId();
		final SharedPreferences prefs = getGcmPrefs();
		final Editor edit = prefs.edit();
		// Empty or null input removes the stored key. The map still records the given value, so
		// after an empty set, getRegsCache for the same user returns "" from memory, while a null
		// entry sends it back to the file, which then yields null.
		if (TextUtils.isEmpty(regs)) {
			edit.remove(key);
		} else {
			edit.putString(key, regs);
		}
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}

		regsCache.put(key, regs);
	}

	/**
	 * Memory first, file on a miss. A value read from the file is not put into the map, so every
	 * miss rereads the gcm file.
	 */
	public static String getRegsCache() {
		String key = PREF_REGS_CACHE + VkSession.getInstance().getActiveUserId();
		String regs = regsCache.get(key);
		if (regs == null) {
			final SharedPreferences prefs = getGcmPrefs();
			return prefs.getString(key, null);
		}
		return regs;
	}

	/**
	 * Clears both files with synchronous commits. The static fields above keep whatever they hold,
	 * so getters that already loaded a value keep returning it until their setter runs or the
	 * process restarts.
	 */
	public static void clearAll() {
		Editor edit = getGenericPrefs().edit();
		edit.clear();
		edit.commit();

		edit = getGcmPrefs().edit();
		edit.clear();
		edit.commit();
	}

	/**
	 * Not cached. getNewsFeedType reads the file on every call and defaults to 0.
	 */
	public static void setNewsFeedType(int newsFeedType, boolean save) {
		final SharedPreferences prefs = getGenericPrefs();
		final Editor edit = prefs.edit();
		edit.putInt(PREF_NEWS_FEED_TYPE, newsFeedType);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}
	}

	public static int getNewsFeedType() {
		final SharedPreferences prefs = getGenericPrefs();
		return prefs.getInt(PREF_NEWS_FEED_TYPE, 0);
	}

	public static void saveNextNews(String nextFrom, int type, boolean save) {
		final SharedPreferences prefs = getGenericPrefs();
		final Editor edit = prefs.edit();
		// The key is the constant + user id + "-" + type. For example, user 10 and type 2 give the
		// constant followed by "10-2". A null nextFrom removes the entry, so getNextNews then
		// returns null.
		edit.putString(PREF_NEXT_NEWS + VkSession.getInstance().getActiveUserId() + "-" + type, nextFrom);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}
	}

	public static String getNextNews(int type) {
		final SharedPreferences prefs = getGenericPrefs();
		return prefs.getString(PREF_NEXT_NEWS + VkSession.getInstance().getActiveUserId() + "-" + type, null);
	}

	public static void saveNextNotifications(String nextFrom, boolean save) {
		final SharedPreferences prefs = getGenericPrefs();
		final Editor edit = prefs.edit();
		// One key per user, the constant followed by the user id. It is not cached, and a null
		// value removes the key.
		edit.putString(PREF_NEXT_NOTIFICATIONS + VkSession.getInstance().getActiveUserId(), nextFrom);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}
	}

	public static String getNextNotifications() {
		final SharedPreferences prefs = getGenericPrefs();
		return prefs.getString(PREF_NEXT_NOTIFICATIONS + VkSession.getInstance().getActiveUserId(), null);
	}

	public static void setJoinDShowed(boolean showed, boolean save) {
		final SharedPreferences prefs = getGenericPrefs();
		final Editor edit = prefs.edit();
		edit.putBoolean(PREF_JOIN_D_SHOWED, showed);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}

		joinDShowed = showed;
	}

	public static boolean isJoinDShowed() {
		if (joinDShowed != null) {
			return joinDShowed.booleanValue();
		}

		final SharedPreferences prefs = getGenericPrefs();
		joinDShowed = prefs.getBoolean(PREF_JOIN_D_SHOWED, false);
		return joinDShowed;
	}

	public static void saveDialogStats(int uid, VKApiDialogStatsAttachmentResponse stats, boolean save) {
		final SharedPreferences prefs = getGenericPrefs();
		final Editor edit = prefs.edit();
		// stats must be non-null, because toString is called on it. Its text must stay parseable
		// by CREATOR.parse, which getDialogStats uses to rebuild it.
		edit.putString(SP_ATTACHMENT_STATS + VkSession.getInstance().getActiveUserId() + "_" + uid, stats.toString());
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}
	}

	public static VKApiDialogStatsAttachmentResponse getDialogStats(int uid) {
		final SharedPreferences prefs = getGenericPrefs();
		// Null when no stats were saved for this user and uid pair. Otherwise a new object is
		// parsed on every call, since there is no cache.
		String stats = prefs.getString(SP_ATTACHMENT_STATS + VkSession.getInstance().getActiveUserId() + "_" + uid, null);
		if (stats == null) {
			return null;
		} else {
			return VKApiDialogStatsAttachmentResponse.CREATOR.parse(stats);
		}
	}

	public static void setFriendsRequested(boolean requested) {
		// Writes only when the cache is empty or the value differs. Example: with true cached, a
		// second true call does nothing. When it does write, it always commits synchronously.
		if (friendsRequested == null || requested != friendsRequested.booleanValue()) {
			final SharedPreferences prefs = getGenericPrefs();
			final Editor edit = prefs.edit();
			edit.putBoolean(PREF_FRIENDS_REQUESTED, requested);
			edit.commit();

			friendsRequested = Boolean.valueOf(requested);
		}
	}

	public static boolean isFriendsRequested() {
		if (friendsRequested != null) {
			return friendsRequested.booleanValue();
		}

		final SharedPreferences prefs = getGenericPrefs();
		friendsRequested = Boolean.valueOf(prefs.getBoolean(PREF_FRIENDS_REQUESTED, false));
		return friendsRequested.booleanValue();
	}

	public static void setFriendsOrder(int friendsOrder, boolean save) {
		final SharedPreferences prefs = getGenericPrefs();
		final Editor edit = prefs.edit();
		edit.putInt(PREF_FRIENDS_ORDER, friendsOrder);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}

		GeneralPrefs.friendsOrder = friendsOrder;
	}

	public static int getFriendsOrder() {
		if (friendsOrder != null) {
			return friendsOrder.intValue();
		}

		final SharedPreferences prefs = getGenericPrefs();
		// Defaults to 1, unlike most integer settings here, which default to 0.
		friendsOrder = prefs.getInt(PREF_FRIENDS_ORDER, 1);
		return friendsOrder;
	}

	public static void saveDraft(Draft draft, String key, boolean save) {
		final SharedPreferences prefs = getGenericPrefs();
		final Editor edit = prefs.edit();
		// A null or empty draft stores null, which removes the key, so getDraft returns null for
		// it. The key is the constant + "_" + key.
		if (draft != null && !draft.isEmpty()) {
			edit.putString(PREF_DRAFT + "_" + key, draft.toString());
		} else {
			edit.putString(PREF_DRAFT + "_" + key, null);
		}
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}
	}

	public static Draft getDraft(String key) {
		final SharedPreferences prefs = getGenericPrefs();
		String data = prefs.getString(PREF_DRAFT + "_" + key, null);
		// Any exception thrown while building the Draft from the stored text is logged through
		// AppLog.error, and null is returned, the same result as having no draft.
		try {
			if (data != null) {
				return new Draft(data);
			}
		} catch (Exception e) {
			AppLog.error(1024, e);
		}

		return null;
	}

	public static void setCommentsSort(String commentsSort, boolean save) {
		SharedPreferences prefs = getGenericPrefs();
		Editor edit = prefs.edit();
		edit.putString(PREF_COMMENTS_SORT, commentsSort);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}

		GeneralPrefs.commentsSort = commentsSort;
	}

	public static String getCommentsSort() {
		if (commentsSort != null) {
			return commentsSort;
		}
		SharedPreferences prefs = getGenericPrefs();
		commentsSort = prefs.getString(PREF_COMMENTS_SORT, "desc");
		return commentsSort;
	}

	public static void setVideoQuality(String videoQuality, boolean save) {
		SharedPreferences prefs = getGenericPrefs();
		Editor edit = prefs.edit();
		edit.putString(PREF_VIDEO_QUALITY, videoQuality);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}

		GeneralPrefs.videoQuality = videoQuality;
	}

	public static String getVideoQuality() {
		if (videoQuality != null) {
			return videoQuality;
		}
		SharedPreferences prefs = getGenericPrefs();
		videoQuality = prefs.getString(PREF_VIDEO_QUALITY, "480");
		return videoQuality;
	}

	public static void setVideoCookie(String str, boolean save) {
		SharedPreferences prefs = getGenericPrefs();
		Editor edit = prefs.edit();
		// The cache is set before the write. The key puts the user id first, then "_", then the
		// constant, the reverse order of the other per-user keys.
		videoCookie = str;
		edit.putString(VkSession.getInstance().getActiveUserId() + "_" + PREF_VIDEO_COOKIE, str);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}
	}

	public static String getVideoCookie() {
		if (videoCookie != null) {
			return videoCookie;
		}
		SharedPreferences prefs = getGenericPrefs();
		videoCookie = prefs.getString(VkSession.getInstance().getActiveUserId() + "_" + PREF_VIDEO_COOKIE, null);
		return videoCookie;
	}

	public static void setLanguage(Context context, int lang, boolean save) {
		// Opens the generic file by name through the given context instead of the holder. The name
		// matches the holder's, so both read and write the same data.
		SharedPreferences prefs = context.getSharedPreferences("com.welvevik.vkfree.pref.generic", Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putInt(PREF_LANGUAGE, lang);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}

		language = lang;
	}

	/**
	 * Cached after the first read, so later calls return the cached value without using the
	 * context argument.
	 */
	public static int getLanguage(Context context) {
		if (language != null) {
			return language;
		}

		SharedPreferences prefs = context.getSharedPreferences("com.welvevik.vkfree.pref.generic", Context.MODE_PRIVATE);
		language = prefs.getInt(PREF_LANGUAGE, 0);
		return language;
	}

	public static void setSessionFlag(boolean flag) {
		sessionFlag = flag;
	}

	public static boolean isSessionFlag() {
		return sessionFlag;
	}

	public static void setActiveUserId(String userId, boolean save) {
		SharedPreferences prefs = getGenericPrefs();
		Editor edit = prefs.edit();
		edit.putString(PREF_ACTIVE_USER_ID, userId);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}
		// Drops the video cookie, sticker and starred-dialog caches. Their getters then reload
		// using VkSession's current user id. The other cached fields are left untouched.
		clearUserCaches();
	}

	private static void clearUserCaches() {
		videoCookie = null;
		stickers = null;
		starredDialogs = null;
	}

	/**
	 * Read from the file on every call, never cached. It returns null when no user id was stored,
	 * which getTheme checks.
	 */
	public static String getActiveUserId() {
		SharedPreferences prefs = getGenericPrefs();
		return prefs.getString(PREF_ACTIVE_USER_ID, null);
	}

	public static void setStickers(VKStickerProductsArray stickers, boolean save) {
		SharedPreferences prefs = getGenericPrefs();
		Editor edit = prefs.edit();
		// Caches the given object even when it is null or has no fields. The file gets the fields'
		// JSON text, or null, which removes the key.
		GeneralPrefs.stickers = stickers;
		final String key = VkSession.getInstance().getActiveUserId() + "_" + PREF_STICKERS;
		if (stickers != null && stickers.fields != null) {
			edit.putString(key, stickers.fields.toString());
		} else {
			edit.putString(key, null);
		}
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}
	}

	public static VKStickerProductsArray getStickers() {
		if (stickers != null) {
			return stickers;
		}

		SharedPreferences prefs = getGenericPrefs();
		String stickersData = prefs.getString(VkSession.getInstance().getActiveUserId() + "_" + PREF_STICKERS, null);
		// A null result is not cached. On a parse failure it returns null and leaves the cache
		// empty, so the next call retries the parse.
		if (stickersData == null) {
			return null;
		}

		try {
			VKStickerProductsArray sticker = new VKStickerProductsArray();
			sticker.parse(new JSONObject(stickersData));
			stickers = sticker;
			return sticker;
		} catch (JSONException e) {
			return null;
		}
	}

	public static void setCounters(VKApiInfo info, boolean save) {
		SharedPreferences prefs = getGenericPrefs();
		Editor edit = prefs.edit();
		// Not cached. Null info or missing fields remove the stored counters.
		if (info != null && info.fields != null) {
			edit.putString(PREF_COUNTERS_v2, info.fields.toString());
		} else {
			edit.putString(PREF_COUNTERS_v2, null);
		}
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}
	}

	/**
	 * Parses a new VKApiInfo on every call. It returns null when nothing is stored or the stored
	 * text is not valid JSON.
	 */
	public static VKApiInfo getCounters() {
		SharedPreferences prefs = getGenericPrefs();
		String counters = prefs.getString(PREF_COUNTERS_v2, null);
		if (counters == null) {
			return null;
		}

		try {
			VKApiInfo info = new VKApiInfo();
			info.parse(new JSONObject(counters));
			return info;
		} catch (JSONException e) {
			return null;
		}
	}

	public static void setSeenStories(Set<String> seenStories, boolean save) {
		SharedPreferences prefs = getGenericPrefs();
		final Editor edit = prefs.edit();
		// One key shared by all users, with no user id in it. The same Set reference is then
		// cached.
		edit.putStringSet(PREF_SEEN_STORIES, seenStories);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}

		GeneralPrefs.seenStories = seenStories;
	}

	/**
	 * Mutates the cached set in place and writes it back. Adding a story already present leaves
	 * the set unchanged.
	 */
	public static void addSeenStory(String story, boolean save) {
		Set<String> seenStories = getSeenStories();
		seenStories.add(story);
		setSeenStories(seenStories, save);
	}

	public static void retainSeenStories(Set<String> actualStories, boolean save) {
		Set<String> seenStories = getSeenStories();
		// Keeps only stories still in actualStories. Example: seen {a, b, c} and actual {b, c, d}
		// leave {b, c}. d is not added, since nothing here inserts.
		for (Iterator<String> iterator = seenStories.iterator(); iterator.hasNext(); ) {
			String story = iterator.next();
			if (!actualStories.contains(story)) {
				iterator.remove();
			}
		}
		setSeenStories(seenStories, save);
	}

	public static Set<String> getSeenStories() {
		if (seenStories != null) {
			return seenStories;
		}

		SharedPreferences prefs = getGenericPrefs();
		// Defaults to a new empty HashSet when unset. It is cached, so all callers share one
		// mutable set until the next setSeenStories call.
		seenStories = prefs.getStringSet(PREF_SEEN_STORIES, new HashSet<String>());
		return seenStories;
	}

	public static void setStarredDialogs(Set<String> dialogs, boolean save) {
		SharedPreferences prefs = getGenericPrefs();
		final Editor edit = prefs.edit();
		starredDialogs = dialogs;
		String key = VkSession.getInstance().getActiveUserId() + "_" + PREF_STARRED_DIALOGS;
		// A null set removes the per-user key, which begins with the user id and "_", and also
		// sets the cache to null.
		if (dialogs == null) {
			edit.remove(key);
		} else {
			edit.putStringSet(key, dialogs);
		}
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}
	}

	public static Set<String> getStarredDialogs() {
		if (starredDialogs != null) {
			return starredDialogs;
		}

		SharedPreferences prefs = getGenericPrefs();
		String key = VkSession.getInstance().getActiveUserId() + "_" + PREF_STARRED_DIALOGS;
		// Returns null when nothing is stored for this user. Callers must handle that, and the
		// null is not cached, so each call rereads until a set is stored.
		starredDialogs = prefs.getStringSet(key, null);
		return starredDialogs;
	}

	public static void setForeverOnline(boolean enable, boolean save) {
		SharedPreferences prefs = getGenericPrefs();
		final Editor edit = prefs.edit();
		edit.putBoolean(PREF_FOREVER_ONLINE, enable);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}

		foreverOnline = enable;
	}

	public static boolean isForeverOnline() {
		if (foreverOnline != null) {
			return foreverOnline;
		}

		SharedPreferences prefs = getGenericPrefs();
		// Defaults to false. Cached until setForeverOnline overwrites it.
		foreverOnline = prefs.getBoolean(PREF_FOREVER_ONLINE, false);
		return foreverOnline;
	}

	public static void setDayMode(boolean enable, boolean save) {
		SharedPreferences prefs = getGenericPrefs();
		final Editor edit = prefs.edit();
		edit.putBoolean(PREF_DAY_MODE, enable);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}

		dayMode = enable;
	}

	public static boolean isDayMode() {
		if (dayMode != null) {
			return dayMode;
		}

		SharedPreferences prefs = getGenericPrefs();
		// Defaults to false. It is separate from the start and end times that isDayModeTime
		// compares.
		dayMode = prefs.getBoolean(PREF_DAY_MODE, false);
		return dayMode;
	}

	public static void setDayNight(boolean enable, boolean save) {
		SharedPreferences prefs = getGenericPrefs();
		final Editor edit = prefs.edit();
		edit.putBoolean(PREF_DAY_NIGHT, enable);
		if (save) {
			edit.commit();
		} else {
			edit.apply();
		}

		dayNight = enable;
	}

	public static boolean isDayNight() {
		if (dayNight != null) {
			return dayNight;
		}

		SharedPreferences prefs = getGenericPrefs();
		dayNight = prefs.getBoolean(PREF_DAY_NIGHT, false);
		return dayNight;
	}

	public static boolean isTapDialog() {
		if (tapDialog != null) {
			return tapDialog;
		}

		SharedPreferences prefs = getGenericPrefs();
		// Defaults to false, unlike isTapFirst, which defaults to true.
		tapDialog = prefs.getBoolean(PREF_TAP_DIALOG, false);
		return tapDialog;
	}

}
