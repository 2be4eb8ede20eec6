/*
 * Supplies ad placement ids, API keys and Firebase Remote Config values to the rest of the app.
 * The static initializer runs on first use of the class and sets nativeEnabled once, as the
 * opposite of the reader variant. When it is true, it loads the "util" library with ReLinker, so
 * the app context must already be available by then. Most lookups then branch on nativeEnabled,
 * calling native methods when it is true and returning fixed strings otherwise. Config getters
 * read Remote Config, treat an empty value as unset, and fall back to the caller's default on any
 * exception. getDefaultConfig gathers the app's default values, including the placement ids, into
 * one map.
 */
package com.welvevik.vkfree.utils;

import android.content.Context;
import android.text.TextUtils;

import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.network.SysUtil;
import com.getkeepsafe.relinker.ReLinker;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

public class StringUtils {
    /**
     * Filled on the first call to getYNativeId and never cleared, so the first resolved value
     * lasts for the rest of the process.
     */
    private static String cachedYNativeId;
    /**
     * getDefaultConfig iterates these keys, and each must match a case in getPlacementId, or its
     * default becomes null.
     */
    public static final String[] adPlacements = {
            "adm_native", "adm_lucky", "adm_base", "fb_native_news", "fb_native_wall", "fb_native_cwall", "adm_base_black"
    };
    public static final boolean nativeEnabled;
    public static int requestCode = 2170;
    public static int presetEight = 8;
    public static int presetSix = 6;
    public static int presetThree = 3;
    public static int presetSeven = 7;
    public static int presetOne = 1;
    public static int presetTwo = 2;
    public static int presetFive = 5;
    public static int presetEightAlt = 8;
    public static int presetTen = 10;

    static {
        // Because nativeEnabled is the negation of isReaderVariant, the reader variant never loads
        // the library.
        nativeEnabled = !TheApp.isReaderVariant();
        if (nativeEnabled) {
            ReLinker.loadLibrary(TheApp.getAppContext(), "util");
        }
    }

    public static String describeObject(Object obj) {
        // With native disabled, the result is the canonical class name, '#' and the current
        // milliseconds, e.g. "java.util.ArrayList#1234". On that path obj must not be null.
        return nativeEnabled ? ef(obj) : obj.getClass().getCanonicalName() + '#' + System.currentTimeMillis();
    }

    public static native String ef(Object target);

    public static native boolean aa(int value);

    public static native String splitAndJoinOnce(String text, String other, int key);

    private static String getPlacementId(String placementId) {
        // Inside this branch isReaderVariant is always false, because nativeEnabled implies the
        // non-reader variant. Each ternary here therefore takes its second value.
        if (nativeEnabled) {
            switch (placementId) {
                case "adm_lucky":
                    return splitAndJoinMiddle("HH:mm dd MMMM yyyy", "Jan", 10, 16);
                case "adm_base":
                case "adm_base_black":
                    return joinMiddle("HH:mm dd MMMM yyyy", "Dec", 17, 42);
                case "adm_native":
                    return TheApp.isReaderVariant() ? "YOUR_READER_ADMOB_NATIVE_UNIT_ID" : "YOUR_ADMOB_NATIVE_UNIT_ID";
                case "fb_native_news":
                    return TheApp.isReaderVariant() ? "YOUR_READER_FB_NEWS_PLACEMENT_ID" : splitAndJoinTwice("HH:mm dd MMMM yyyy", "Mar", 14, 88);
                case "fb_native_wall":
                    return TheApp.isReaderVariant() ? "YOUR_READER_FB_WALL_PLACEMENT_ID" : splitAndJoinOnce("HH:mm dd MMMM yyyy", "Dec", 600);
                case "fb_native_cwall":
                    return TheApp.isReaderVariant() ? "YOUR_READER_FB_CWALL_PLACEMENT_ID" : splitAndJoinOnce2("HH:mm dd MMMM yyyy", "Apr", 100);
            }
        } else {
            switch (placementId) {
                case "adm_lucky":
                    return "YOUR_ADMOB_LUCKY_UNIT_ID";
                case "adm_base":
                    return "YOUR_ADMOB_BASE_UNIT_ID";
                case "adm_base_black":
                    return "YOUR_ADMOB_BASE_BLACK_UNIT_ID";
                case "adm_native":
                    return TheApp.isReaderVariant() ? "YOUR_READER_ADMOB_NATIVE_UNIT_ID" : "YOUR_ADMOB_NATIVE_UNIT_ID";
                case "fb_native_news":
                    return TheApp.isReaderVariant() ? "YOUR_READER_FB_NEWS_PLACEMENT_ID" : "YOUR_FB_NEWS_PLACEMENT_ID";
                case "fb_native_wall":
                    return TheApp.isReaderVariant() ? "YOUR_READER_FB_WALL_PLACEMENT_ID" : "YOUR_FB_WALL_PLACEMENT_ID";
                case "fb_native_cwall":
                    return TheApp.isReaderVariant() ? "YOUR_READER_FB_CWALL_PLACEMENT_ID" : "YOUR_FB_CWALL_PLACEMENT_ID";
            }
        }
        // An id not handled by the active switch returns null.
        return null;
    }

    public static int getIntConfig(String key, int defaultVal) {
        try {
            // Checking the string form first means a key that is missing or empty returns
            // defaultVal instead of Remote Config's numeric fallback.
            if (!TextUtils.isEmpty(FirebaseRemoteConfig.getInstance().getString(key))) {
                // The long is narrowed by a cast, so values outside int range wrap; for example
                // 4294967297 becomes 1.
                return (int) FirebaseRemoteConfig.getInstance().getLong(key);
            }
        } catch (Exception ignored) {

        }
        return defaultVal;
    }

    public static boolean getBooleanConfig(String key, boolean defaultVal) {
        try {
            // Same pattern as getIntConfig: only a non-empty string is converted to a boolean.
            if (!TextUtils.isEmpty(FirebaseRemoteConfig.getInstance().getString(key))) {
                return FirebaseRemoteConfig.getInstance().getBoolean(key);
            }
        } catch (Exception ignored) {

        }
        return defaultVal;
    }

    public static String getStringConfig(String key, String defaultVal) {
        try {
            // Reads the same key twice, once for the emptiness check and once for the value.
            if (!TextUtils.isEmpty(FirebaseRemoteConfig.getInstance().getString(key))) {
                return FirebaseRemoteConfig.getInstance().getString(key);
            }
        } catch (Exception ignored) {

        }
        return defaultVal;
    }

    private static String getRemoteAdId(String placementId) {
        try {
            // A non-empty remote value takes priority over the built-in id.
            String id = FirebaseRemoteConfig.getInstance().getString(placementId);
            if (!TextUtils.isEmpty(id)) {
                return id;
            }
        } catch (Exception ignored) {
        }
        // If the remote value is empty or reading it fails, the result comes from getPlacementId
        // and may be null for an unknown id.
        return getPlacementId(placementId);
    }

    public static native String splitAndJoinTwice(String text, String other, int start, int end);

    public static native String split(Object target, String text, int index, int length);

    public static native String splitAndJoinMiddle(String text, String other, int start, int end);

    public static boolean isSameText(String s1, String s2) {
        if (nativeEnabled) {
            // With native disabled, the fallback uses TextUtils.equals, which treats two nulls as
            // equal and a single null as unequal.
            return ab(s1, s2, "\\n\\t");
        }
        return TextUtils.equals(s1, s2);
    }

    public static native String joinMiddleB(String text, String other, int start, int end);

    public static native boolean ac(Object first, Object second, Object third, int left, int top, int right, int bottom);

    public static native String joinRight(String text, String other, int start, int end);

    public static native String splitAndJoinOnce2(String text, String other, int key);

    public static native String join(String text, String other, int start, int end);

    public static native String joinLeft(String text, String other, int start, int end);

    public static native String joinMiddle2(String text, String other, int start, int end);

    public static native String joinMiddle(String text, String other, int start, int end);

    public static native boolean ab(String text, String other, String chars);

    public static native String formatStr2(String text, String format, String extra, int flag);

    public static native String formatStr(String text, String format, String extra, int flag);

    public static native String formatStrJoinRight(String text, String format, String extra, int flag);

    public static native String formatStrJoinLeft(String text, String format, String extra, int flag);

    public static native String formatStrPluralize(String text, String other, int count, int index);

    public static native String formatStrJoin(String text, String other, int start, int end);

    public static native String merge(Object target, String first, String second, String third, String fourth, int start, int end);

    public static native String formatAndConvert(String text, String format);

    public static native String formatAndConvertNumber(String text, String format, int decimals);

    public static native String formatAppendA(String text, String suffix);

    public static native String formatAppendB(String text, String suffix);

    public static native String formatAppendC(String text, String suffix);

    public static native String formatAppendD(String text, String suffix);

    public static native String formatAppendE(String text, String suffix);

    public static native boolean b7(int code, long value);

    public static native int ebt(long value);

    public static native int eb(long value, long total);

    public static native boolean cfa(int value);

    public static native boolean da(int value);

    public static native boolean isPluralV1Supported(int count);

    public static native boolean isPluralV2Supported(int count, int index);

    public static native boolean isPluralV3Supported(int total, int remainder, int halfPoint);

    public static native void initLocale(Object context);

    public static native boolean f2(int value);
    public static native boolean f8(int value);

    public static native int ad(Object target, int flags, int mode, int index);

    public static native void ae(Object target, Object param);

    public static native void aet(Object target, Object param);

    public static native void bb(int index, Object value, int mode);

    public static native void be(Object target, Object param);

    public static native Object bf(String key, Object fallback);

    public static native void ed(int level, int code, String message);

    public static native void edt(int level, int code, String message);

    public static native boolean ee(String value);

    public static native boolean fc(int value);
    public static native boolean fd(int value);

    public static native String joinMiddle3(String text, String other, int start, int end);

    public static native String splitRegex(Object target, String text, String regex, int start, int end);

    public static String getNativeAdId() {
        // This is the only caller of getRemoteAdId, so only the "adm_native" id can be overridden
        // through this path.
        return getRemoteAdId("adm_native");
    }

    public static String getAuthKey() {
        return  nativeEnabled ? joinRight("pa", "vc", 2, 4) : "YOUR_AUTH_KEY";
    }

    public static String getServerKey() {
        // The reader variant always has nativeEnabled false, so this branch returns its fixed
        // string; only the non-reader variant can reach joinMiddle2.
        if (TheApp.isReaderVariant())
            return nativeEnabled ? joinMiddle3("HH:mm dd MMMM yyyy", "May", 18, 21) : "YOUR_READER_SERVER_KEY";
        else
            return nativeEnabled ? joinMiddle2("HH:mm dd MMMM yyyy", "Dec", 17, 42) : "YOUR_SERVER_KEY";
    }

    public static String getSecondaryKey() {
        return  nativeEnabled ? joinLeft("as", "cr", 0, 3) : "YOUR_SECONDARY_KEY";
    }

    public static Map<String, Object> getDefaultConfig() {
        // Most numeric defaults are boxed Longs. widget_reminder_delay_hours,
        // show_group_join_count and default_theme_id are Integers, so readers of this map must not
        // assume a single numeric type.
        Map<String, Object> config = new HashMap<>();
        config.put("fb_mediation_v3", 20L);
        config.put("admob_mediation_v3", 20L);
        config.put("mail_mediation_v3", 10L);
        config.put("yandex_mediation_v3", 90L);
        config.put("vk_mediation_3", 0L);
        config.put("show_banner_ads", false);
        config.put("show_inline_ads", true);
        config.put("ads_is_text_cta", false);
        config.put("ads_news_start_from", 2L);
        // The reader variant starts wall ads one position later (5 instead of 4) and uses theme 19
        // instead of 0.
        config.put("ads_wall_start_from", TheApp.isReaderVariant() ? 5L : 4L);
        config.put("ads_news_period", 8L);
        config.put("ads_wall_period", 8L);
        config.put("ads_news_count", 7L);
        config.put("ads_wall_count", 7L);
        config.put("bot_availability", false);
        config.put("show_group_join_as_widget", false);
        config.put("widget_reminder_delay_hours", 24);
        config.put("show_group_join_count", 3);
        config.put("default_theme_id", TheApp.isReaderVariant() ? 19 : 0);
        config.put("use_accounts_for_login", true);
        config.put("show_music", false);
        config.put("show_apps_v2", true);
        config.put("use_v_stats", false);
        config.put("mat_config", "config_mat_v2.json");
        for(String placementId: adPlacements) {
            // The placement defaults repeat getPlacementId, so the map holds the same ids the
            // fallback path returns. The values can be null, which HashMap accepts.
            config.put(placementId, getPlacementId(placementId));
        }
        // Uses the same default as getYNativeId's fallback, so both agree when Remote Config has
        // no value.
        config.put("y_native", getDefaultNativeSlotId());
        return config;
    }

    private static String getDefaultNativeSlotId() {
        return TheApp.isReaderVariant() ? "YOUR_READER_YANDEX_NATIVE_UNIT_ID" : "YOUR_YANDEX_NATIVE_UNIT_ID";
    }

    public static String getYNativeId() {
        if (cachedYNativeId == null)
            try {
                // If this throws, the cache stays null, and the empty check below replaces it with
                // the default.
                cachedYNativeId = FirebaseRemoteConfig.getInstance().getString("y_native");
            } catch (Exception ignored) {

            }
        // An empty remote value is replaced by the default, which is then cached. From here on the
        // field is non-null, so Remote Config is never read again.
        if (TextUtils.isEmpty(cachedYNativeId)) {
            cachedYNativeId = getDefaultNativeSlotId();
        }
        return cachedYNativeId;
    }

    public static void setupLocale(Context context) {
        // The native locale setup runs only when the library was loaded; otherwise this method
        // does nothing.
        if (nativeEnabled)
            initLocale(context);
    }

    public static void warmUpSystem() {
        SysUtil.warmUp();
    }

    public static boolean isDisabled() {
        // Always false, whatever the variant or config.
        return false;
    }

    public static boolean isInlineAdsShown() {
        try {
            // Unlike getBooleanConfig, there is no emptiness check, so the Remote Config value is
            // returned even when the key is unset. True comes back only when reading throws.
            return FirebaseRemoteConfig.getInstance().getBoolean("show_inline_ads");
        } catch (Exception ignored) {

        }
        return true;
    }
}
