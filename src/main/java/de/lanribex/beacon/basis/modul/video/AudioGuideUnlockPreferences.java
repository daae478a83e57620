package de.lanribex.beacon.basis.modul.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Persists unlocked guide ids as one comma-separated string. For example, [3, 7] is stored as
 * "3,7".
 */
public final class AudioGuideUnlockPreferences {

    private static final String UNLOCKED_GUIDES_ID = "UnlockedGuides";

    private final Context ctxt;

    // If you use this from BroadcastReceiver, please make sure you are using the application
    // context, so the SharedPreferences can persist across application restarts.
    public AudioGuideUnlockPreferences(Context ctxt) {
        this.ctxt = ctxt;
    }

    private static SharedPreferences getSharedPreferences(Context ctxt) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return ctxt.getSharedPreferences("UnlockPref",Context.MODE_PRIVATE);
    }

    /**
     * Load all unlocked guide IDs from config
     * @return
     */
    public List<Integer> getUnlockedIDs() {
        String list = AudioGuideUnlockPreferences.getSharedPreferences(ctxt)
                .getString(UNLOCKED_GUIDES_ID, "");
        List<Integer> ids = new ArrayList<>();
        // A missing key reads as "", which gives an empty list.
        if(list.length() < 1) {
            return ids;
        }

        String[] sList = TextUtils.split(list, ",");
        for (String id: sList) {
            try {
                // Entries that don't parse as integers are dropped silently, so one bad entry does
                // not lose the others.
                ids.add(Integer.parseInt(id));
            } catch (NumberFormatException nfe) {
                ;
            }
        }

        return ids;
    }

    /**
     * Store list of unique unlocked guide IDs in preferences
     * @param ids
     */
    public void setUnlockedIDs(List<Integer> ids) {
        SharedPreferences.Editor ed =
                AudioGuideUnlockPreferences.getSharedPreferences(ctxt).edit();
        // A null or empty list removes the key instead of storing "".
        if(ids != null && ids.size() > 0) {
            ed.putString(UNLOCKED_GUIDES_ID, TextUtils.join(",", ids));
        } else {
            ed.remove(UNLOCKED_GUIDES_ID);
        }
        // commit() writes synchronously, so the ids are on disk when this returns.
        ed.commit();
    }
}
