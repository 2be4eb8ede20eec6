/*
 * Maps a fixed set of supported languages between enum constants, language-tag strings and
 * java.util.Locale objects, and detects which one the device is using. fromLanguageTag and toTag
 * are exact inverses for every constant, so a tag written with toTag reads back as the same
 * constant. toLocale gives a Locale that getLocalizedString can use to read an app string resource
 * in that language. detectSystemLocale reads the system locale on a background thread and stores
 * the matching constant, or null, in SdkState.eventListener.
 */
package vigo.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;

import app.util.AppLog;
import java.util.Locale;

public enum LocaleType {

    ARABIC,
    CHINESE_SIMPLIFIED,
    CHINESE_TRADITIONAL,
    CZECH,
    ENGLISH,
    ENGLISH_US,
    ENGLISH_GB,
    FINNISH,
    FRENCH,
    GERMAN,
    GREEK,
    ITALIAN,
    JAPANESE,
    KOREAN,
    MONGOLIAN,
    POLISH,
    PORTUGUESE,
    RUSSIAN,
    SPANISH,
    TAJIK,
    THAI,
    TURKISH,
    VIETNAMESE;


    /**
     * Matching is exact and case-sensitive: "en-GB" gives ENGLISH_GB, but "en-gb", "EN" or "en_GB"
     * give null, as do null and any tag not listed.
     */
    static LocaleType fromLanguageTag(String languageTag) {
        if (languageTag == null) {
            return null;
        }

        switch (languageTag) {
            case "en":
                return ENGLISH;
            case "ru":
                return RUSSIAN;
            case "ar":
                return ARABIC;
            case "cs":
                return CZECH;
            case "de":
                return GERMAN;
            case "es":
                return SPANISH;
            case "fi":
                return FINNISH;
            case "fr":
                return FRENCH;
            case "it":
                return ITALIAN;
            case "ja":
                return JAPANESE;
            case "ko":
                return KOREAN;
            case "pl":
                return POLISH;
            case "pt":
                return PORTUGUESE;
            case "th":
                return THAI;
            case "tr":
                return TURKISH;
            case "vi":
                return VIETNAMESE;
            case "zh-Hans":
                return CHINESE_SIMPLIFIED;
            case "zh-Hant":
                return CHINESE_TRADITIONAL;
            case "el":
                return GREEK;
            case "tg":
                return TAJIK;
            case "mn":
                return MONGOLIAN;
            case "en-GB":
                return ENGLISH_GB;
            case "en-US":
                return ENGLISH_US;
        }

        return null;
    }

    /**
     * setLocale and createConfigurationContext are API 17 calls, which is why the annotation is
     * here.
     */
    @TargetApi(17)
    private static String resolveString(Context context, int resId, Locale locale) {
        // The current configuration is copied before its locale is changed, so the app's own
        // configuration is left as it was and only the derived context uses the new locale.
        Configuration conf = new Configuration(context.getResources().getConfiguration());
        conf.setLocale(locale);
        Context localizedContext = context.createConfigurationContext(conf);
        return localizedContext.getResources().getString(resId);
    }

    public static String getLocalizedString(Context context, int resId, Locale desiredLocale) {
        return resolveString(context, resId, desiredLocale);
    }

    /**
     * Returns at once, and the result is written later from a pool thread, so code that reads
     * SdkState.eventListener right after this call may still see the earlier value. A null context
     * does nothing and leaves that value unchanged.
     */
    static void detectSystemLocale(Context context) {

        if (context == null) {
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            Locale l;
            // From Android N a configuration holds a list of locales and the first one is the
            // user's top choice; older versions expose a single locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                l = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                l = context.getResources().getConfiguration().locale;
            }
            AppLog.log("VigoLocaleType", "System language: " + l + " " + l.getLanguage() + " " + l.getCountry());

            AppLog.log("VigoLocaleType", "System language toString(): " + l.toString());


            // Chinese variants are told apart by the script suffix in the locale string
            if (l.getLanguage().equals("zh")) {
                // Locale.toString puts a script after "_#", for example "zh_CN_#Hans", so the
                // substring check picks the script even when the region is also present. A Chinese
                // locale with no script keeps the previous value.
                if (l.toString().contains("#Hans")) {
                    SdkState.eventListener = CHINESE_SIMPLIFIED;
                } else if (l.toString().contains("#Hant")) {
                    SdkState.eventListener = CHINESE_TRADITIONAL;
                } else {
                    AppLog.log("VigoLocaleType", "unknown system chinese");
                }
            } else if (l.getLanguage().equals("en")) {
                // This tests the whole string, so "en_GB" gives ENGLISH_GB and "en_US" gives
                // ENGLISH_US; any other English region or none gives plain ENGLISH.
                if (l.toString().contains("GB")) {
                    SdkState.eventListener = ENGLISH_GB;
                } else if (l.toString().contains("US")) {
                    SdkState.eventListener = ENGLISH_US;
                } else {
                    AppLog.log("VigoLocaleType", "default english");
                    SdkState.eventListener = ENGLISH;
                }
            } else {
                // Only the bare language code is passed, so a supported language with a region,
                // such as "de_AT", still maps to GERMAN, while an unsupported language stores
                // null.
                SdkState.eventListener = LocaleType.fromLanguageTag(l.getLanguage().toLowerCase());
            }

            AppLog.log("VigoLocaleType", "config.lang after system lang check: " + String.valueOf(SdkState.eventListener));


        });

    }

    /**
     * Returns the same strings that fromLanguageTag accepts, so the two stay in step: a new
     * constant needs a case in both switches.
     */
    String toTag() {
        switch (this) {
            case ENGLISH:
                return "en";
            case ENGLISH_US:
                return "en-US";
            case ENGLISH_GB:
                return "en-GB";
            case RUSSIAN:
                return "ru";
            case ARABIC:
                return "ar";
            case CZECH:
                return "cs";
            case GERMAN:
                return "de";
            case SPANISH:
                return "es";
            case FINNISH:
                return "fi";
            case FRENCH:
                return "fr";
            case ITALIAN:
                return "it";
            case JAPANESE:
                return "ja";
            case KOREAN:
                return "ko";
            case POLISH:
                return "pl";
            case PORTUGUESE:
                return "pt";
            case THAI:
                return "th";
            case TURKISH:
                return "tr";
            case VIETNAMESE:
                return "vi";
            case CHINESE_SIMPLIFIED:
                return "zh-Hans";
            case CHINESE_TRADITIONAL:
                return "zh-Hant";
            case GREEK:
                return "el";
            case TAJIK:
                return "tg";
            case MONGOLIAN:
                return "mn";

        }
        // Reached only by a constant that has no case above; today every constant has one.
        throw new RuntimeException("unsupported Locale Type");
    }


    /**
     * Unlike toTag, the Chinese variants are given by region rather than by script: simplified
     * becomes zh-CN and traditional becomes zh-TW.
     */
    Locale toLocale() {
        switch (this) {
            case ENGLISH:
                return new Locale("en");
            case ENGLISH_US:
                return new Locale("en", "US");
            case ENGLISH_GB:
                return new Locale("en", "GB");
            case RUSSIAN:
                return new Locale("ru");
            case ARABIC:
                return new Locale("ar");
            case CZECH:
                return new Locale("cs");
            case GERMAN:
                return new Locale("de");
            case SPANISH:
                return new Locale("es");
            case FINNISH:
                return new Locale("fi");
            case FRENCH:
                return new Locale("fr");
            case ITALIAN:
                return new Locale("it");
            case JAPANESE:
                return new Locale("ja");
            case KOREAN:
                return new Locale("ko");
            case POLISH:
                return new Locale("pl");
            case PORTUGUESE:
                return new Locale("pt");
            case THAI:
                return new Locale("th");
            case TURKISH:
                return new Locale("tr");
            case VIETNAMESE:
                return new Locale("vi");
            case CHINESE_SIMPLIFIED:
                return new Locale("zh", "CN");
            case CHINESE_TRADITIONAL:
                return new Locale("zh", "TW");
            case GREEK:
                return new Locale("el");
            case TAJIK:
                return new Locale("tg");
            case MONGOLIAN:
                return new Locale("mn");

        }

        // Reached only by a constant that has no case above, in which case the caller gets null
        // instead of an exception as in toTag.
        return null;
    }
}
