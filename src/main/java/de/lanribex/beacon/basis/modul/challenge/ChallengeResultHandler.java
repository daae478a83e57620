/*
 * Static lists of challenges and exhibits, filled by ChallengeFactory and the add methods, plus a
 * score that counts completed challenges recorded in SharedPreferences. The instance methods work
 * on the static lists, so every handler instance sees the same data. Only the score needs the
 * instance's context.
 */
package de.lanribex.beacon.basis.modul.challenge;

import android.content.Context;
import android.util.Log;

import de.lanribex.beacon.basis.manager.BeaconList;
import de.lanribex.beacon.basis.manager.BeaconListListener;
import de.lanribex.beacon.basis.utils.ConfigHandlerResultInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ChallengeResultHandler implements ConfigHandlerResultInterface {
    public static List<Challenge> cList = new Vector<Challenge>();
    static List<Exponat> eList = new Vector<Exponat>();
    public static boolean ready = false;
    private final Context ctxt;
    public static boolean challengeBeaconsInitDone = false;

    /**
     * Maps beacon lists to challenges; updateListeners sets one listener on every key.
     */
    public static Map<BeaconList, Challenge> beaconChallengeMap = new HashMap<BeaconList, Challenge>();

    public ChallengeResultHandler(Context ctxt){
        this.ctxt = ctxt;
    }

    public static void updateListeners(BeaconListListener listener) {
        for (BeaconList beaconList : beaconChallengeMap.keySet()) {
            beaconList.setListener(listener);
        }
    }

    @Override
    public final void addChallenge(Challenge challenge){
        Log.d("ConfigLoading", "ChallengeResultHandler"+ "addChallenge: mi: " + challenge.getBeaconId());
		cList.add(challenge);
	}
	@Override
	public final void addExponat(Exponat exponat){
		eList.add(exponat);
	}

	@Override
	public final Challenge getChallengeByID(int challengeId){
		for (Challenge challenge : cList) {
			if(challenge.getcID() == challengeId)
				return challenge;
		}
		return null;
	}
    @Override
    public final int getChallengePunkteStand() {
        int score = 0;
        for (Challenge challenge : cList) {
            SharedPreferencesManager prefsManager = SharedPreferencesManager.getInstance(ctxt);

            int groupId = challenge.getChallengeGroupId();
            // Group id -1 means the challenge has no group and is looked up by its id alone;
            // otherwise the group and the id are checked. With three challenges of which two are
            // completed, the score is 2.
            boolean cGroupCompleted = (groupId != -1) ? prefsManager.isChallengeCompletedIndex(groupId, challenge.getcID()) :
                prefsManager.isChallengeCompletedIndex(challenge.getcID());
            if (cGroupCompleted) {
                score++;
            }
        }
        Log.d("ChallengeResultHandler", "getChallengePunkteStand: points: " + score);
        return score;
    }

	@Override
	public final List<Challenge> getChallenges() {
		return cList;
	}
	@Override
	public final List<Exponat> getExponate() {
		return eList;
	}

	@Override
	public final void removeChallenge(Challenge challenge){
		cList.remove(challenge);
	}
	@Override
	public final void removeExponat(Exponat exponat){
		eList.remove(exponat);
	}
}
