/*
 * Keeps the chosen language id and language code in the private preferences file "LanguagePref".
 * Every getter reads the file anew, defaulting to id 0 and to the device locale's language, and
 * every setter commits synchronously. getInstance returns the cached instance when one is set, and
 * otherwise builds a new wrapper around the given context.
 */
package de.lanribex.beacon.basis.modul.startseite;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public final class SharedPreferencesManagerLanguage {

	private final Context ctxt;
	private static final String APP_SETTINGS= "LanguagePref";
	private static final String CUR_LANGUAGE_ID = "CurLanguageId";
	private static final String CUR_LANGUAGE_TITLE = "CurLanguageTitle";
	private static final int PREF_DEFAULT_LANG_ID = 0;
	static SharedPreferencesManagerLanguage instance;
	public static SharedPreferencesManagerLanguage getInstance(Context ctxt) {
		if (SharedPreferencesManagerLanguage.instance != null)
			return SharedPreferencesManagerLanguage.instance;
		
		// The new wrapper is not stored in instance. It holds only the context, so every wrapper
		// reads and writes the same preferences.
		return new SharedPreferencesManagerLanguage(ctxt);
	}

	private SharedPreferencesManagerLanguage(Context ctxt) {
		this.ctxt = ctxt;
	}

	private static SharedPreferences getSharedPreferences(Context ctxt) {
		return ctxt.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
	}

	public int getCurLangId() {
		return getSharedPreferences(ctxt).getInt(CUR_LANGUAGE_ID,
				PREF_DEFAULT_LANG_ID);
	}

	public String getCurLanguageCode() {
		// The code is kept under the title key; when nothing is stored, a device set to German
		// yields "de".
		return getSharedPreferences(ctxt).getString(CUR_LANGUAGE_TITLE,
				Locale.getDefault().getLanguage());
	}

	public void setCurLangId(int lId) {
		SharedPreferences.Editor editor = getSharedPreferences(ctxt).edit();
		editor.putInt(CUR_LANGUAGE_ID, lId);
		// commit writes before returning, so a getter called right after sees the new value.
		editor.commit();
	}

	public void setCurLanguageCode(String language) {
		SharedPreferences.Editor editor = getSharedPreferences(ctxt).edit();
		editor.putString(CUR_LANGUAGE_TITLE, language);
		editor.commit();		
	}
}
