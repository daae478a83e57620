/*
 * Makes challenge beacons usable once the video module is ready. allModulesLoaded stores the
 * context and either proceeds at once or registers for the video module's ready callback, and both
 * paths lead to weAreReady. weAreReady registers one beacon list per challenge with the challenge
 * beacon manager and notifies its own ready listeners the first time. Challenge data and the
 * beacon-to-challenge map are shared through static fields of ChallengeResultHandler. A discovered
 * beacon list is turned back into its challenge and handed to the challenge listener, but only
 * while doesListen holds.
 */
package de.lanribex.beacon.basis.modul.punkte;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.AbstractBeaconActivity;
import de.lanribex.beacon.basis.BMWrapper;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.beaconwrapper.Beacon;
import de.lanribex.beacon.basis.main.action.ProximityActionActivator;
import de.lanribex.beacon.basis.main.config.DeviceConfig;
import de.lanribex.beacon.basis.manager.BeaconList;
import de.lanribex.beacon.basis.manager.BeaconListListener;
import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.ModuleInterface;
import de.lanribex.beacon.basis.modul.ModuleReadyStateListener;
import de.lanribex.beacon.basis.modul.ModuleResolver;
import de.lanribex.beacon.basis.modul.challenge.Challenge;
import de.lanribex.beacon.basis.modul.challenge.ChallengeBeaconManager;
import de.lanribex.beacon.basis.modul.challenge.ChallengeResultHandler;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;

import java.util.HashSet;
import java.util.Set;

public class PunkteModule extends AbstractModule implements BeaconListListener, ModuleReadyStateListener {

    private ChallengeListener challengeListener;
    private Context context;
    /**
     * Flips from false to true at most once, in weAreReady, and nothing here resets it; isReady
     * returns it.
     */
    private boolean audioGuideIsReady = false;
    /**
     * A set, so a listener registered twice is still told only once.
     */
    private Set<ModuleReadyStateListener> readyStateListeners = new HashSet<ModuleReadyStateListener>();

    public PunkteModule(String icon, String title, int showInMenu, int showInStartPage) {
        super(icon, title, showInMenu, showInStartPage);
    }

    @Override
    public final Class<? extends Fragment> getFragment() {
        return PunkteDummyFragment.class;
    }

    @Override
    protected final int getLayout() {
        return R.layout.fragment_punkte_dummy;
    }

    @Override
    protected final String getFactoryClassName() {
        return "de.lanribex.beacon.basis.modul.punkte.PunkteFactory";
    }

    @Override
    public boolean isReady() {
        return audioGuideIsReady;
    }

    @Override
    public void allModulesLoaded(ModuleResolver resolver, Context ctx) {
        super.allModulesLoaded(resolver, ctx);
        // needed by initChallengeBeacons, which may run right below
        context = ctx;
        // Readiness of this module follows the module registered under the video factory type
        // name.
        ModuleInterface video = resolver
                .getModule("de.lanribex.beacon.basis.modul.video.VideoFactory");
        if (video.isReady()) {
            Log.d("ConfigLoading","PunkteModule"+" allModulesLoaded");
            weAreReady();
        } else
            video.register(this);
        // Checked again after registering, so a ready state reached between the first check and
        // register() is not missed; weAreReady() tells the listeners only once.
        if (video.isReady()) {
            Log.d("ConfigLoading","PunkteModule"+" allModulesLoaded");
            weAreReady();
        }
    }

    /**
     * The beacon registration is tried on every call until the challenge data is there; the rest
     * runs at most once, and the flag is set first so listeners that call isReady() during
     * notification already see true.
     */
    private void weAreReady() {
        initChallengeBeacons();
        if (!audioGuideIsReady) {
            audioGuideIsReady = true;
            for (ModuleReadyStateListener ms : readyStateListeners)
                ms.isReady(this, isReady());
        }
    }

    @Override
    public void register(ModuleReadyStateListener readyStateListener) {
        readyStateListeners.add(readyStateListener);
    }

    @Override
    public void unRegister(ModuleReadyStateListener readyStateListener) {
        readyStateListeners.remove(readyStateListener);
    }

    @Override
    public MapMarkerConsumer getConsumer() {
        return null;
    }

    @Override
    public boolean isMarkerProviderForMap(MapMarkerConsumer mapMarkerConsumer) {
        return false;
    }


    @Override
    public boolean isMarkerConsumer() {
        return false;
    }

    @Override
    public boolean isMenuSwipeAllowed() {
        return true;
    }

    /**
     * Returns true when the beacons are already registered or were registered by this call.
     * Returns false, with nothing changed, while ChallengeResultHandler has no challenge data yet,
     * so a later weAreReady call can try again.
     */
    private boolean initChallengeBeacons() {
        if (ChallengeResultHandler.challengeBeaconsInitDone) return true;

        if (!ChallengeResultHandler.ready) return false;
        BMWrapper.instance().addAdditionalManager(ChallengeBeaconManager.instance());

        // Falls back to 0 when the configured string is not a number; for example "abc" is logged
        // and major 0 is used.
        int majorID = 0;
        String sMajorID = context.getString(R.string.beacon_major_id);
        try {
            majorID = Integer.parseInt(sMajorID);
        } catch (Exception e) {
            Log.e("", "PunkteModule" + "Invalid MajorId in config: " + sMajorID + ": " + e.getMessage());
        }
        for (Challenge challenge : ChallengeResultHandler.cList) {
            // Each challenge gets its own list, which triggers at immediate proximity with a time
            // of 3 and reports to this module under the tag "challenge".
            BeaconList.Builder bl = BeaconList.create()
                    .withProximity(ProximityActionActivator.IMM)
                    .withTime(3)
                    .withListener(this, "challenge");
            int cID = challenge.getcID();
            String uuid = context.getString(R.string.beacon_uuid);
            int minorID = challenge.getBeaconId();
            Log.d("ConfigLoading","PunkteModule"+" init Challenge: challenge: " + challenge.getTitle() + " mi: " + minorID);
            // Builds the beacon identity from the challenge id, the app-wide UUID, the shared
            // major and the challenge's beacon id as minor.
            BeaconList beaconList = bl.withBeacon(new DeviceConfig(cID, uuid, majorID, minorID)).build();
            beaconList.setListener(this);
            ChallengeBeaconManager.instance().addBeaconList(beaconList);
            // Keyed by the built list, so onDiscover can look the challenge up from the list it
            // receives.
            ChallengeResultHandler.beaconChallengeMap.put(beaconList, challenge);
        }
        // Ranging is started only when at least one challenge was mapped; with an empty challenge
        // list the flag below is still set.
        if (ChallengeResultHandler.beaconChallengeMap.size() > 0) {
            BMWrapper.instance().updateRanging();
            ChallengeBeaconManager.instance().doRange(true);
        }
        // The flag is static, so later calls from any instance return true at once.
        ChallengeResultHandler.challengeBeaconsInitDone = true;
        return true;
    }

    /**
     * The main menu activity, or ChallengeFragmentActivity when Punkte is one of its tabs.
     */
    private AbstractBeaconActivity getMainFragment() {
        return BeaconCMSApp.getInstance().getCurrentActivity();
    }

    /**
     * With no current activity the module counts as inactive.
     */
    private boolean isMyModuleActive(AbstractBeaconActivity main) {
        if (main == null) return false;
        return main.isModuleActive(getFactoryClassName());
    }

    /**
     * Beacon events reach this module only while its page is the active module of the current
     * activity and a challenge listener is set.
     */
    @Override
    public boolean doesListen() {
        return isMyModuleActive(getMainFragment()) && challengeListener != null;
    }

    @Override
    public boolean onDiscover(BeaconList beaconList) {
        // The lookup yields null for a list that is not in the map, and that value is passed on to
        // the listener unchanged.
        Challenge c = ChallengeResultHandler.beaconChallengeMap.get(beaconList);
        if (challengeListener != null) {
            return challengeListener.challengeDiscovered(c);
        }
        return false;

    }

    @Override
    public boolean outOfSight(BeaconList beaconList) {
        return true;
    }

    @Override
    public void onDiscover(Beacon beacon) {

    }

    @Override
    public void onBeaconLost(Beacon beacon) {

    }

    public void setChallengeListener(ChallengeListener challengeListener) {
        this.challengeListener = challengeListener;
    }

    public ChallengeListener getChallengeListener() {
        return challengeListener;
    }


    @Override
    public void isReady(ModuleInterface moduleInterface, boolean ready) {
        String clId = moduleInterface.getId();
        if (ready && clId.equalsIgnoreCase("de.lanribex.beacon.basis.modul.video.VideoFactory")) {
            Log.d("ConfigLoading","PunkteModule"+" isReady");
            weAreReady();
        }
    }
}
