/*
 * Holds the parsed challenges and submodule lists for the challenge menu entry, which opens
 * TabbedFragment. It provides and consumes no map markers and disallows menu swipe. acceptConfig
 * overwrites the challenges' beacon minor ids by position from the levels of the "challenge"
 * module config.
 */
package de.lanribex.beacon.basis.modul.challenge;

import android.util.Log;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.config.BeaconConfig;
import de.lanribex.beacon.basis.main.config.ModuleConfig;
import de.lanribex.beacon.basis.main.level.Level;
import de.lanribex.beacon.basis.main.level.LevelUuid;
import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;

import java.util.List;

public class ChallengeModule extends AbstractModule implements ChallengeClickCallback {
    private final String TAG = "ChallengeModule";
    private final List<Challenge> cList;
    private final List<String> subModuleL;
    private final List<String> titlesSub;

    public ChallengeModule(List<Challenge> cList, List<String> subModuleL, List<String> titlesSub,
    		String title, String icon, int showInMenu, int showInStartPage) {
		super(icon, title, showInMenu, showInStartPage);
		// The factory's list of this module's challenges (the same objects that it puts in the
		// static ChallengeResultHandler.cList).
		this.cList = cList;
		this.subModuleL = subModuleL;
		this.titlesSub = titlesSub;
	}
    
	@Override
	public MapMarkerConsumer getConsumer() {
		return null;
	}

	@Override
	public boolean isMarkerProviderForMap(MapMarkerConsumer consumer) {
		return false;
	}

	@Override
	public boolean isMarkerConsumer() {
		return false;
	}
	@Override
	public boolean isMenuSwipeAllowed() {
		return false;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public final List<Challenge> getAllChallenges() {
		return cList;
	}

	public final Challenge getChallenge(int id) {
		return cList.get(id);
	}

	public final List<String> getSubModules(){
		// Null stands for both a missing and an empty list, so hasSubmodule is false in either
		// case.
		if (subModuleL == null || subModuleL.size() <= 0)
			return null;
		else
			return subModuleL;
	}
	public final List<String> getSubTitles(){
		return titlesSub;
	}
	@Override
	public final boolean hasSubmodule(){
		return (getSubModules() != null) ;
		
	}
	@Override
	protected final int getLayout() {
		return R.layout.fragment_challenge_dummy;
	}
	
	@Override
	public final Class<? extends Fragment> getFragment() {
		return TabbedFragment.class;
	}

	@Override
	protected final String getFactoryClassName() {
		// Matches the key that ChallengeFactory.register uses.
		return ChallengeFactory.getModuleType();
	}

	@Override
	public final boolean acceptConfig(BeaconConfig config) {
        Log.d("ConfigLoading", TAG + ": acceptConfig.");

		ModuleConfig moduleConfig = config.getModuleConfig("challenge");
		
		// A missing config or a null level list leaves the challenges unchanged; every path
		// returns true.
		if(moduleConfig == null)
			return true;
		
		List<Level> levels = moduleConfig.getLevels();
		
		if(levels == null)
			return true;
		
		int cSize = 0;
		
		if(cList != null)
			cSize = cList.size();
		
		// Level i maps to challenge i. With 3 levels and 2 challenges, level 2 is ignored; a level
		// with a null uuid keeps its challenge's old id.
		for (int i = 0; i < levels.size(); i++) {
            Level level = levels.get(i);
            LevelUuid uuid = level.getUuid();
            if (i < cSize) {
                if (uuid != null) {
                    // es müssen beide nicht null sein
                    Challenge c = cList.get(i);
                    int oldMinorId = c.getBeaconId();
                    int minorId = uuid.getMi();
                    // This changes the shared challenge object, so every reader of it sees the
                    // new minor id.
                    c.setBeaconId(minorId);
                    Log.d("ConfigLoading", TAG + ": acceptConfig; Challenge index: " + i + " old MinorId: " + oldMinorId + " new MinorId: " + minorId);
                }
            }
		}
		return true;
	}

	@Override
	public void challengeClicked(String challengeId) {
		// Only logs the id.
		Log.i(TAG, challengeId);
	}
}
