/*
 * Reads the saved language index. For a known non-zero index, it makes that locale the default,
 * writes it into the context's resources and returns a context built on that configuration;
 * otherwise the context comes back unchanged.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import app.prefs.GeneralPrefs;

/** Applies the language chosen in the settings (0 = the system's, then English, Russian, Ukrainian). */
public class LocaleWrapper {

    private static final String[] LANGUAGES = {null, "en", "ru", "uk"};

    public static Context applyLocale(Context context) {
        int lang = GeneralPrefs.getLanguage(context);
        // Zero, negative or unknown indexes such as 5 keep the system locale.
        if (lang <= 0 || lang >= LANGUAGES.length) {
            return context;
        }
        Locale locale = new Locale(LANGUAGES[lang]);
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        // The passed context's resources are updated too, not only the returned context.
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        return context.createConfigurationContext(config);
    }
}
