/*
 * Reads and writes challenge completion flags in a private preferences file. getInstance builds a
 * new wrapper around the application context on every call, and each method opens the file by
 * name, so instances keep no state of their own. Writes use commit, which blocks until the value
 * is stored.
 */
package de.lanribex.beacon.basis.modul.challenge;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Speichert, welche Challenges geloest sind, in der privaten Preferences-Datei "ChallengePref":
 * ein Boolean je Challenge-Id bzw. je Gruppen-Id und Challenge-Id.
 */
public final class SharedPreferencesManager {

	private static final String APP_SETTINGS = "ChallengePref";
	private static final String KEY_PREFIX = "challenge_";

	private final Context ctxt;

	public static SharedPreferencesManager getInstance(Context ctxt) {
		// Wrapping the application context keeps the wrapper from holding on to an activity.
		return new SharedPreferencesManager(ctxt.getApplicationContext());
	}

	private SharedPreferencesManager(Context ctxt) {
		this.ctxt = ctxt;
	}

	private SharedPreferences getSharedPreferences() {
		return ctxt.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
	}

	public boolean isChallengeCompletedIndex(int cID) {
		return getSharedPreferences().getBoolean(KEY_PREFIX + cID, false);
	}

	public boolean isChallengeCompletedIndex(int groupId, int cID) {
		// Key example: group 2 and challenge 3 give challenge_2_3, which is separate from the
		// single key challenge_3.
		return getSharedPreferences().getBoolean(KEY_PREFIX + groupId + "_" + cID, false);
	}

	public void setChallengeCompletedIndex(boolean completed, int cID) {
		getSharedPreferences().edit().putBoolean(KEY_PREFIX + cID, completed).commit();
	}

	public void setChallengeCompletedIndex(boolean completed, int groupId, int cID) {
		getSharedPreferences().edit().putBoolean(KEY_PREFIX + groupId + "_" + cID, completed).commit();
	}

	/**
	 * Loescht den Stand aller Challenges, auch den aller Gruppen.
	 */
	public void resetChallenges() {
		getSharedPreferences().edit().clear().commit();
	}
}
