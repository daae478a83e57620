package de.lanribex.beacon.basis.modul.video;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the favourite audio guide media in the private preferences file "FavoriteAGPref": one
 * boolean per key "<actionId>:<resourceSetId>", e.g. "4711:3" or "4711:-1" for the media of an
 * action without a document.
 */
public final class FavoriteAGPreferencesManager {

	private final Context ctxt;
	private static final String APP_SETTINGS = "FavoriteAGPref";

	/**
	 * Every call reads the same preferences file, so a fresh manager is as good as a kept one.
	 */
	public static FavoriteAGPreferencesManager getInstance(Context ctxt) {
		return new FavoriteAGPreferencesManager(ctxt.getApplicationContext());
	}

	private FavoriteAGPreferencesManager(Context ctxt) {
		this.ctxt = ctxt;
	}

	private static SharedPreferences getSharedPreferences(Context ctxt) {
		return ctxt.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
	}

	/**
	 * False when nothing has been stored for the key.
	 */
	public boolean isProxAFavoriteIndex(String key) {
		return getSharedPreferences(ctxt).getBoolean(key, false);
	}

	/**
	 * commit() writes synchronously on the calling thread.
	 */
	public void setProxAFavoriteIndex(boolean favorite, String key) {
		SharedPreferences.Editor editor = getSharedPreferences(ctxt).edit();
		editor.putBoolean(key, favorite);
		editor.commit();
	}

	/**
	 * Removes every favourite.
	 */
	public void resetFavorites() {
		SharedPreferences.Editor editor = getSharedPreferences(ctxt).edit();
		editor.clear();
		editor.commit();
	}
}
