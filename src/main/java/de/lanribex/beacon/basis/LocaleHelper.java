package de.lanribex.beacon.basis;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Setzt die Sprache der App. Die gewählte Sprache liegt in den Preferences "LanguagePref"
 * (siehe SharedPreferencesManagerLanguage), die hier nur gelesen werden.
 */
public class LocaleHelper {

    private static final String APP_SETTINGS = "LanguagePref";
    private static final String CUR_LANGUAGE_TITLE = "CurLanguageTitle";

    /**
     * Wendet die gespeicherte Sprache (sonst die des Geräts) auf den Context an.
     */
    public static Context onAttach(Context base) {
        return onAttach(base, Locale.getDefault().getLanguage());
    }

    /**
     * Wendet die gespeicherte Sprache (sonst defaultLanguage) auf den Context an.
     */
    public static Context onAttach(Context base, String defaultLanguage) {
        SharedPreferences prefs = base.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
        return setLocale(base, prefs.getString(CUR_LANGUAGE_TITLE, defaultLanguage));
    }

    /**
     * Setzt die Sprache für die Ressourcen des Contexts und als Standard der VM.
     */
    @SuppressWarnings("deprecation")
    public static Context setLocale(Context ctx, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources res = ctx.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
        return ctx;
    }
}
