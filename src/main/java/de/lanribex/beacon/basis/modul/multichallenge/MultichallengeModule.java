/*
 * Turns challenge configuration into challenge groups and beacon watch lists. acceptConfig reads
 * the "challenge" module config and builds groups in the MultiChallenge singleton, restoring each
 * item's completion from SharedPreferences. It then registers one BeaconList per item with
 * ChallengeBeaconManager and maps each list to a Challenge in the static
 * ChallengeResultHandler.beaconChallengeMap. onDiscover looks up the Challenge for a triggered
 * list and hands it to the single ChallengeListener set by the play dialog, returning the
 * listener's answer.
 */
package de.lanribex.beacon.basis.modul.multichallenge;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.AbstractBeaconActivity;
import de.lanribex.beacon.basis.BMWrapper;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.beaconwrapper.Beacon;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.main.action.ProximityActionActivator;
import de.lanribex.beacon.basis.main.config.BeaconConfig;
import de.lanribex.beacon.basis.main.config.ChallengeConfig;
import de.lanribex.beacon.basis.main.config.DeviceConfig;
import de.lanribex.beacon.basis.main.config.ModuleConfig;
import de.lanribex.beacon.basis.manager.BeaconList;
import de.lanribex.beacon.basis.manager.BeaconListListener;
import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.challenge.Challenge;
import de.lanribex.beacon.basis.modul.challenge.ChallengeBeaconManager;
import de.lanribex.beacon.basis.modul.challenge.ChallengeClickCallback;
import de.lanribex.beacon.basis.modul.challenge.ChallengeResultHandler;
import de.lanribex.beacon.basis.modul.challenge.SharedPreferencesManager;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;
import de.lanribex.beacon.basis.modul.multichallenge.model.ChallengeGroup;
import de.lanribex.beacon.basis.modul.multichallenge.model.ChallengeGroupItem;
import de.lanribex.beacon.basis.modul.multichallenge.model.MultiChallenge;
import de.lanribex.beacon.basis.modul.punkte.ChallengeListener;

import java.util.List;

public class MultichallengeModule extends AbstractModule implements ChallengeClickCallback, BeaconListListener {

    private final String TAG = "MultichallengeModule";
    private MultiChallenge multichallenge;
    private ModuleConfig challengeModuleConfig;
    private BeaconConfig beaconConfig;
    private List<ChallengeConfig> challengeConfigList;
    /**
     * Holds only one listener; every ChallengePlayDialogFragment constructor overwrites it.
     */
    private ChallengeListener challengeListener;
    private Context context;
    /**
     * Guards initChallengeBeacons so beacons are registered only once per module instance.
     */
    private boolean groupBeaconsInitDone = false;

    public MultichallengeModule(List<Challenge> cList, List<String> description, List<String> title, String name, String icon, int showInMenu, int showInStartPage) {
        super(icon, name, showInMenu, showInStartPage);
        // Only icon, name and the two flags go to the superclass; the application context is kept
        // for resources and preferences.
        context = BeaconCMSApp.getInstance().getAppContext();
    }

    @Override
    protected final String getFactoryClassName() {
        return MultichallengeFactory.getModuleType();
    }

    @Override
    public final boolean acceptConfig(BeaconConfig config) {
        // The steps depend on each other in order: each setter reads the field the previous one
        // filled. The method always returns true.
        Log.d("MultiChallenge", TAG + ": acceptConfig.");
        this.beaconConfig = config;
        setChallengeModuleConfig();
        setChallengeConfigList();
        setMultichallenge();
        initChallengeBeacons();
        return true;
    }

    private void setChallengeModuleConfig() {
        if (beaconConfig != null) {
            // If beaconConfig is null, the field keeps its value from an earlier call.
            challengeModuleConfig = beaconConfig.getModuleConfig("challenge");
        }
    }

    private void setChallengeConfigList() {
        if (challengeModuleConfig != null) {
            challengeConfigList = challengeModuleConfig.getChallengeConfigs();
        }
    }

    private void setMultichallenge() {
        multichallenge = MultiChallenge.getInstance();
        // Cleared first, so a repeated acceptConfig rebuilds the groups instead of appending
        // duplicates.
        multichallenge.clearChallengeGroup();
        if (challengeConfigList != null) {
            for (ChallengeConfig challengeConfig : challengeConfigList) {
                ChallengeGroup challengeGroup = MultiChallenge.createChallengeGroup(challengeConfig, beaconConfig);
                challengeGroup = initializeChallengeGroupProgresss(challengeGroup);
                multichallenge.addChallengeGroup(challengeGroup);
            }
        }

    }

    private ChallengeGroup initializeChallengeGroupProgresss(ChallengeGroup challengeGroup) {
        SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance(context);
        for (ChallengeGroupItem challengeGroupItem : challengeGroup.getChallengeList()) {
            // Looks up completion by group id and item id, the same keys
            // ChallengePlayDialogFragment writes when a beacon is found.
            boolean isCompleted = sharedPreferencesManager.isChallengeCompletedIndex(challengeGroupItem.getChallengeGroupId(), challengeGroupItem.getId());
            challengeGroupItem.setIsCompleted(isCompleted);
        }

        return challengeGroup;
    }

    public MultiChallenge getMultichallenge() {
        return multichallenge;
    }

    @Override
    public final Class<? extends Fragment> getFragment() {
        return MultichallengeFragment.class;
    }

    @Override
    protected final int getLayout() {
        return R.layout.fragment_multichallenge;
    }

    @Override
    public boolean doesListen() {
        return true;
    }

    @Override
    public boolean outOfSight(BeaconList beacon) {
        return true;
    }

    @Override
    public void challengeClicked(String id) {
        Log.d(TAG, id);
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

    public BeaconConfig getBeaconConfig() {
        return beaconConfig;
    }

    /**
     * Beacon registration happens once per module, guarded by its own flag, so the classic
     * challenges' beacons of PunkteModule keep theirs; groups from a later configuration get no
     * beacons. Returns false until the factory has set ready.
     */
    private boolean initChallengeBeacons() {
        if (groupBeaconsInitDone) {
            return true;
        }
        if (!ChallengeResultHandler.ready) {
            return false;
        }

        ChallengeBeaconManager beaconManager = ChallengeBeaconManager.instance();
        BMWrapper.instance().addAdditionalManager(beaconManager);
        // The major id comes from a string resource; if parsing fails, the error is logged and 0
        // is used.
        String majorIdAsString = context.getString(R.string.beacon_major_id);
        int majorId = 0;
        try {
            majorId = Integer.parseInt(majorIdAsString);
        } catch (Exception e) {
            Log.e("", "PunkteModuleInvalid MajorId in config: " + majorIdAsString + ": " + e.getMessage());
        }
        // All items share one UUID and major id, so only the minor id from each item's beacon
        // device tells them apart.
        String uuid = context.getString(R.string.beacon_uuid);

        for (ChallengeGroup challengeGroup : multichallenge.getChallengeGroupList()) {
            for (ChallengeGroupItem challengeGroupItem : challengeGroup.getChallengeList()) {
                // Muss eine iBeacon Spezifikation sein und eine UUID, einen
                // MajorId und einen MinorID haben
                BeaconList bl =
                        BeaconList
                                .create()
                                .withProximity(ProximityActionActivator.IMM)
                                .withTime(3.0F)
                                .withListener(this, "challenge")
                                .withBeacon(
                                        new DeviceConfig(
                                                challengeGroupItem.getId(),
                                                uuid,
                                                majorId,
                                                challengeGroupItem.getBeaconDevice().getMinorId()))
                                .build();
                bl.setListener(this);
                beaconManager.addBeaconList(bl);
                // The Challenge stores the item title, the beacon device id and the item id. The
                // beacon device id is what the dialog's isBeaconValid compares.
                ChallengeResultHandler.beaconChallengeMap.put(bl, new Challenge(challengeGroupItem.getTitle(), challengeGroupItem.getBeaconDevice().getId(),
                        "", "", "", -1, challengeGroupItem.getId()));
            }

        }
        // The map is static and shared, so any entry in it, not only this module's, triggers a
        // ranging restart.
        if (ChallengeResultHandler.beaconChallengeMap.size() > 0) {
            BMWrapper.instance().updateRanging();
            ChallengeBeaconManager.instance().doRange(true);
        }
        groupBeaconsInitDone = true;
        return true;
    }

    private boolean isMyModuleActive(MainMenuFragmentActivity fragment) {
        if (fragment == null) {
            return false;
        }
        // Reports false when no main menu activity is current.
        return fragment.isModuleActive(this.getFactoryClassName());
    }

    private MainMenuFragmentActivity getMainFragment() {

        MainMenuFragmentActivity fragment = null;
        AbstractBeaconActivity activity = BeaconCMSApp.getInstance().getCurrentActivity();
        if (activity != null) {

            // Android activities
            if (MainMenuFragmentActivity.class.isAssignableFrom(activity.getClass())) {
                fragment = (MainMenuFragmentActivity) activity;
            }
        }
        return fragment;
    }

    public void setChallengeListener(ChallengeListener challengeListener) {
        this.challengeListener = challengeListener;
    }

    @Override
    public boolean onDiscover(BeaconList beaconlist) {
        // Translates the triggered BeaconList back to its Challenge; without a registered
        // listener, the discovery is reported as unhandled.
        Challenge discoveredChallenge = ChallengeResultHandler.beaconChallengeMap.get(beaconlist);
        if (challengeListener != null)
            return challengeListener.challengeDiscovered(discoveredChallenge);
        return false;
    }

    @Override
    public void onDiscover(Beacon beacon) {

    }

    @Override
    public void onBeaconLost(Beacon beacon) {

    }
}
