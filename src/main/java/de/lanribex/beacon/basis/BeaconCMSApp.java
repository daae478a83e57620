/*
 * Android application object that keeps the module registry, the active beacon config and the
 * place-action logic, all reachable through the static instance. loadConfig(path, am) collects the
 * XML module elements and reflectively calls each "Id + Factory" class's register method, which is
 * expected to hand a factory to addFactory; configModules then builds one module per element
 * through those factories. Config loading goes through ConfigHandler with this object as listener,
 * and its answers are forwarded to the last stored ConfigStateCallback. configIsReady gives every
 * module the config, links map marker providers to a consumer and stores the config. Beacon enter
 * and exit events flow from placeActionListener through postPlaceActions and the RegionManager
 * into enteredRegions, which posts notifications rate-limited per action in the "actions"
 * preferences.
 */
package de.lanribex.beacon.basis;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import de.lanribex.beacon.basis.beaconwrapper.Beacon;
import de.lanribex.beacon.basis.beaconwrapper.BeaconManager;
import de.lanribex.beacon.basis.beaconwrapper.Region;
import de.lanribex.beacon.basis.main.action.AbstractAction;
import de.lanribex.beacon.basis.main.action.ActionType;
import de.lanribex.beacon.basis.main.action.PlaceAction;
import de.lanribex.beacon.basis.main.action.PlaceActionActivator;
import de.lanribex.beacon.basis.main.config.BeaconConfig;
import de.lanribex.beacon.basis.main.config.ConfigHandler;
import de.lanribex.beacon.basis.main.config.ConfigStateChangeListener;
import de.lanribex.beacon.basis.main.config.DeviceConfig;
import de.lanribex.beacon.basis.main.config.ModuleConfig;
import de.lanribex.beacon.basis.main.config.RegionConfig;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.ModuleInterface;
import de.lanribex.beacon.basis.modul.ModuleResolver;
import de.lanribex.beacon.basis.modul.challenge.ChallengeResultHandler;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;
import de.lanribex.beacon.basis.modul.startseite.LanguageW;
import de.lanribex.beacon.basis.modul.startseite.SharedPreferencesManagerLanguage;
import de.lanribex.beacon.basis.piwik.BCTrackingManager;
import de.lanribex.beacon.basis.service.NotificationBuilder;
import de.lanribex.beacon.basis.service.RegionManager;
import de.lanribex.beacon.basis.utils.ConfigHandlerResultInterface;
import de.lanribex.beacon.basis.utils.Helper;
import de.lanribex.beacon.basis.utils.XmlDomParser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.matomo.sdk.Matomo;
import org.matomo.sdk.Tracker;
import org.matomo.sdk.TrackerBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Base Application for all BeaconCms Applications.
 *
 */
public class BeaconCMSApp extends Application implements BeaconCMSInterface, ConfigStateChangeListener, ModuleResolver {

    /**
     * Assigned in onCreate to the application the system creates; getInstance only constructs its
     * own object if called before that, and such an object has no base context.
     */
    private static BeaconCMSApp         instance;
    private Integer currentActivityHashCode;

    public void setCurrentActivityHashCode(Integer currentActivityHashCode) {
        this.currentActivityHashCode = currentActivityHashCode;
    }

    public Integer getCurrentActivityHashCode(){
        return currentActivityHashCode;
    }

    private Locale myLocale;
    private BeaconConfig                currentConfig;
    private java.util.List<Integer> activityHashList = new ArrayList<>();
    private RegionManager               theRegionManager;
    /**
     * Kept apart from the tracker so the flag can be set before a tracker exists; getPiwikTracker
     * applies it when the tracker is built.
     */
    private boolean trackingEnabled = true;
    private AbstractBeaconActivity      mCurrentActivity = null;

    private Tracker piwikTracker;
    private BCTrackingManager bcTrackingManager;
    /**
     * Created in onCreate and handed out by getChallengeResultHandler.
     */
    private ConfigHandlerResultInterface result;
    /**
     * Last observer passed to checkForConfigUpdate, updateConfig, loadConfig or loadCurrentConfig;
     * noUpdateAvailable, updatedConfigAvailable and updateFailed call it, so one of those methods
     * must run before ConfigHandler reports back.
     */
    private ConfigStateCallback callback;
    /**
     * Cached copy of the persisted staging flag, refreshed by readStaging before each use.
     */
    private boolean             staging;

    /**
     * Goes through getInstance, so it needs onCreate to have run for a usable context.
     */
    public static String getDefaultLang() {
        return SharedPreferencesManagerLanguage.getInstance(getInstance().getAppContext()).getCurLanguageCode();
    }

    public BCTrackingManager getTrackingManager() {
        // While the field is null, each call builds a new manager around getPiwikTracker(); this
        // method does not store it.
        return bcTrackingManager == null ? new BCTrackingManager(getPiwikTracker()) : bcTrackingManager;
    }

    public java.util.List<Integer> getActivityHashList() {
        return activityHashList;
    }

    public void clearActivityHashList(){
        activityHashList.clear();
    }

    public void addActivityHash(int h){
        activityHashList.add(h);
    }

    public final ConfigHandlerResultInterface getChallengeResultHandler() {
        return result;
    }

    /**
     * Keyed by the module id as a string; insertion order is kept, so configIsReady and
     * configModules visit modules in load order.
     */
    private final LinkedHashMap<String, ModuleInterface> modules       = new LinkedHashMap<>();
    /**
     * configModules looks factories up under the element Id plus "Factory", so a factory is only
     * used if it is added under exactly that name.
     */
    private final LinkedHashMap<String, AbstractFactoryConfig> factories     = new LinkedHashMap<>();
    /**
     * Filled by loadConfig and never cleared here, so a second load appends to the earlier
     * elements.
     */
    private final List<Element> modulesElements = new Vector<>();
    /**
     * One title per element processed by registerFactories, in the same order.
     */
    private final List<String>  titles          = new Vector<>();

    public final List<Element> getElements() {
        return modulesElements;
    }
    public final List<String> getTitles() {
        return titles;
    }

    protected void setTrackingEnabled(boolean enabled) {
        // The opt-out is pushed only when the value changes and a tracker exists; otherwise
        // getPiwikTracker applies the stored flag later.
        if (trackingEnabled != enabled && piwikTracker != null) {
            piwikTracker.setOptOut(!enabled);
        }
        trackingEnabled = enabled;
    }

    @Override
    protected void attachBaseContext(final Context base) {

        // The base context is wrapped by LocaleHelper, with "de" as the language argument, before
        // the application is attached.
        super.attachBaseContext(LocaleHelper.onAttach(base, "de"));
    }

    public static BeaconCMSApp getInstance(){
        if(instance == null ){
            instance = new BeaconCMSApp();
        }
        return instance;
    }

    /**
     * Get the current Activity
     * @return AbstractBeaconActivity
     */
    public final AbstractBeaconActivity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * Set the current Activity
     * @param _currentActivity
     */
    public void setCurrentActivity(AbstractBeaconActivity _currentActivity) {
        mCurrentActivity = _currentActivity;
    }

    public static void registerFactories(List<Element> list){
        String defLang = getDefaultLang();
        for (Element element : list) {
            // The title comes from the "title_" attribute of the current language, e.g. "title_en"
            // for "en"; DOM getAttribute returns an empty string for a missing attribute, and that
            // case falls back to "title_de".
            String title = element.getAttribute("title_" + defLang);
            if (title == null || title.length() < 1 ){
                title = element.getAttribute("title_de");
            }
            // The title is added before the factory lookup, so it stays in the list even if the
            // class below cannot be loaded.
            getInstance().getTitles().add(title);
            String name = element.getAttribute("Id");
            Log.i("Class names",name+"Factory");
            Log.i("Menu Titles",element.getAttribute("title"));
            Class<?> cl = null;
            try {
                // The Id attribute must be a fully qualified class name prefix; "Factory" is
                // appended to it to find the class.
                cl = Class.forName(element.getAttribute("Id") + "Factory");
                Method[] m = cl.getMethods();
                // Every public method whose name equals "register" in any case is invoked
                // statically with the application as its only argument.
                for(Method methode:m)
                {
                    if(methode.getName().equalsIgnoreCase("register"))
                    {
                        methode.invoke(null, BeaconCMSApp.getInstance());
                    }
                }
            } catch (ClassNotFoundException e) {
                // Reflection failures are only printed; the loop goes on with the next element,
                // and no factory is registered for this one.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void addFactory(String name, AbstractFactoryConfig factory){
        // A second factory under the same name replaces the first.
        factories.put(name,factory);
        Log.i("Add Factory","Factory : "+name);
    }

    @Override
    public final BeaconCMSInterface addModule(ModuleInterface module){
        // A null module, e.g. a factory that could not build one, is ignored; the method still
        // returns this for chaining.
        if(module == null){
            return this;
        }
        // A module with an id already present replaces the earlier one and keeps its position in
        // the map.
        modules.put(module.getId().toString(),module);
        return this;
    }

    private boolean allowedToPerformAction(PlaceAction action){
        // Last run times are stored in the "actions" preferences under the action id by
        // didPerformAction; an action never run is always allowed.
        SharedPreferences sharedPreferences = getSharedPreferences("actions",MODE_PRIVATE);
        if(sharedPreferences.contains(action.getId())){
            long lastPerformed = sharedPreferences.getLong(action.getId(),0);
            int seconds = action.getHold();
            // A hold below 1 second means 3600 seconds, and any hold below 60 is raised to 60:
            // hold 0 gives 3600, hold 30 gives 60, hold 120 stays 120.
            seconds = seconds < 1 ? 3600 : seconds;
            seconds = seconds < 60 ? 60 : seconds;
            // With hold 120 and a last run 100 seconds ago, now minus 120000 ms is still earlier
            // than the stored time, so the action is blocked.
            if(System.currentTimeMillis() - seconds*1000 < lastPerformed){
                return false;
            }
        }
        return true;
    }

    /**
     * ConfigHandler answers through noUpdateAvailable, updatedConfigAvailable or updateFailed,
     * which use the callback stored here.
     */
    public void checkForConfigUpdate(ConfigStateCallback callback){
        this.callback = callback;
        ConfigHandler ch = ConfigHandler.getInstance(getAppContext());
        ch.useListener(this);
        ch.checkForUpdate();
    }

    @Override
    public void configIsReady(BeaconConfig beaconConfig){
        if(beaconConfig == null){
            // Without a config only a toast is posted to the main looper, and the current config
            // is left as it was.
            final Handler mHandler = new Handler(Looper.getMainLooper());

            final Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getAppContext(),"Keine Config!",Toast.LENGTH_LONG).show();
                }
            };

            Thread t = new Thread(){
                @Override
                public void run(){ mHandler.post(myRunnable); }
            };
            t.start();
            return;
        }
        // register Markers
        MapMarkerConsumer consumer = null;
        // Every module receives the config; if several modules consume markers, the last one in
        // map order is used.
        for(ModuleInterface mi : modules.values()){
            mi.acceptConfig(beaconConfig);
            if(mi.isMarkerConsumer() ){
                mi.getId();
                consumer = mi.getConsumer();
            }
        }

        if(consumer != null){
            // Each module is offered the consumer and decides itself whether it provides markers
            // for the map.
            for(ModuleInterface mi : modules.values() ){
                mi.isMarkerProviderForMap(consumer);
            }
        }

        // A config of another modDate gets a new RegionManager; the same one (every resume) keeps the entered regions.
        if (beaconConfig.isUpdateFor(currentConfig) || currentConfig.isUpdateFor(beaconConfig)) theRegionManager = null;
        // Assigned only after the comparison above, which needs the previous config.
        this.currentConfig = beaconConfig;
    }


    public final ModuleInterface getModule(String name){
        return modules.get(name);
    }


    /**
     * Loads the module elements from the config file and registers their factories
     * @param pathToConfigFile
     * @param am
     * @return true if the config was loaded correctly.
     */
    public final boolean loadConfig(String pathToConfigFile,AssetManager am){
        XmlDomParser parser = new XmlDomParser(am,pathToConfigFile);
        Document doc = parser.parseData();
        if(doc != null){
            // Takes every "module" element anywhere in the document, in document order.
            NodeList nodes = doc.getElementsByTagName("module");
            for(int i = 0; i < nodes.getLength(); i++){
                Element e = (Element) nodes.item(i);
                modulesElements.add(e);
            }
            // The count covers elements from earlier calls as well, so an empty file still passes
            // when modules were loaded before.
            if(modulesElements.size() < 1){
                Log.i("BeaconCMSApp","Keine Module vorhanden");
                return false;
            }
            Log.i("Modules gefunden","Gefunden wurden: "+modulesElements.size());
            // Registers factories for the whole accumulated list, so elements from earlier calls
            // are registered again.
            registerFactories(getElements());
        } else {
            return false;
        }
        return true;
    }

    /**
     * Builds a module from each loaded module element with its registered factory (key: Id +
     * "Factory") and adds it; then tells every module that all modules are loaded.
     */
    protected void configModules() {
        // Must run after loadConfig, which supplies both the elements and, through registration,
        // the factories.
        String lang = getDefaultLang();
        for (Element element : getElements()) {
            AbstractFactoryConfig factory = factories.get(element.getAttribute("Id") + "Factory");
            if (factory == null) {
                Log.w("BeaconCMSApp", "Keine Factory für " + element.getAttribute("Id"));
                continue;
            }
            // A null result from build is dropped by addModule.
            addModule(factory.build(element, lang));
        }
        // Iterates over a copy, so a module may add or remove modules during allModulesLoaded
        // without disturbing the loop.
        for (ModuleInterface mi : new ArrayList<>(modules.values())) {
            mi.allModulesLoaded(this, getAppContext());
        }
    }

    public BeaconConfig getCurrentConfig() {
        return currentConfig;
    }

    public final LinkedHashMap<String,ModuleInterface> getModules(){
        return modules;
    }
    public final LinkedHashMap<String,AbstractFactoryConfig> getFactories(){
        return factories;
    }

    public final BeaconCMSInterface removeModule(String name){
        AbstractModule m = (AbstractModule) getModule(name);
        // An unknown name leaves the map unchanged.
        if(m != null){
            modules.remove(m.getId());
        }
        return this;
    }

    public final Context getAppContext(){
        return getApplicationContext();
    }

    public final AssetManager getAssetManager(){
        return getAssets();
    }

    public final BeaconCMSInterface getApp(){
        return getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From here on getInstance returns the system-created application instead of building one.
        instance = this;
        result = new ChallengeResultHandler(getAppContext());

        // Runs at start-up, before any activity, so the id exists whenever other code reads it.
        Helper.getInstance(getAppContext()).saveUniqueIdInPrefsIfNeeded();
    }

    public void setLocale(String lang) {
        myLocale = new Locale(lang);

        // LocaleHelper applies the language to this context; the returned resources are not used.
        LocaleHelper.setLocale(this, lang).getResources();
    }

    /**
     * Synchronized so concurrent callers get one shared tracker instead of each building their
     * own.
     */
    @Override
    public synchronized Tracker getPiwikTracker() {
        if (piwikTracker != null) return piwikTracker;

        try {
            // URL and site id come from string resources; if building fails, null is returned and
            // the field stays null, so the next call tries again.
            piwikTracker = TrackerBuilder.createDefault(
                    getString(R.string.piwik_tracking_url),
                    Integer.parseInt(getString(R.string.piwik_tracker_site_id))
            ).build(Matomo.getInstance(this));

            // Applies the opt-out flag that setTrackingEnabled may have stored before the tracker
            // existed.
            piwikTracker.setOptOut(!trackingEnabled);
            return piwikTracker;
        } catch (Exception e) {
            Log.w("ERROR", "error creating tracker", e);
            return null;
        }
    }

    @Override
    public void configWasUpdated() {

    }

    @Override
    public void init(BeaconCMSInterface app) {

    }

    /**
     * Start the update of the config
     * @param observer
     */
    public void updateConfig(ConfigStateCallback observer){
        this.callback = observer;
        ConfigHandler ch = ConfigHandler.getInstance(getAppContext());
        ch.useListener(this);
        // Same sequence as loadConfig(ConfigStateCallback): both only store the observer and start
        // loadAndSaveConfig.
        ch.loadAndSaveConfig();
    }

    /**
     * Start the loading of the current Config
     * @param observer
     */
    public void loadConfig(ConfigStateCallback observer){
        this.callback = observer;
        ConfigHandler ch = ConfigHandler.getInstance(getAppContext());
        ch.useListener(this);
        ch.loadAndSaveConfig();
    }

    @Override
    public void noUpdateAvailable() {
        // Uses the stored callback, so a config request method must have set it first.
        callback.updatedConfigAvailableForDownload(false);
    }

    @Override
    public void updatedConfigAvailable() {
        callback.updatedConfigAvailableForDownload(true);
    }

    public RegionManager regionManager() {
        // Only created when absent, but build runs on every call with the current config and the
        // BMWrapper instance.
        if (theRegionManager == null)
            theRegionManager = new RegionManager();
        theRegionManager.build(currentConfig, BMWrapper.instance());
        return theRegionManager;
    }

    /**
     * Place actions: BMWrapper reports here every beacon that is entered or lost, as a region of
     * that one device (registered in BMWrapper.onServiceReady).
     */
    final BeaconManager.MonitoringListener placeActionListener = new BeaconManager.MonitoringListener() {
        @Override
        public void onEnteredRegion(Region region, List<Beacon> list) {
            // An enter is passed on only if some place action for entering or leaving matches a
            // beacon in the list; exits are passed on whenever a config exists.
            if (currentConfig != null && (interestedInBeacons(list, true) || interestedInBeacons(list, false)))
                postPlaceActions(region, true);
        }

        @Override
        public void onExitedRegion(Region region) {
            if (currentConfig != null) postPlaceActions(region, false);
        }
    };

    /**
     * Passes the device region to the RegionManager (built once per config, it keeps the entered
     * state) and posts the notifications of the place actions of the regions entered or left.
     */
    private void postPlaceActions(Region region, boolean entering) {
        // regionManager() creates and builds the manager if none exists, so the next line can use
        // the field.
        if (theRegionManager == null) regionManager();
        List<de.lanribex.beacon.basis.service.Region> entered = new Vector<>();
        List<de.lanribex.beacon.basis.service.Region> exited = new Vector<>();
        // The RegionManager fills the two lists with the config regions this device region caused
        // to be entered or left.
        theRegionManager.entered(region, entering, entered, exited);
        // Entering uses the entered list and leaving the exited list; the device region is passed
        // on for the notification.
        List<NotificationBuilder> notifications = enteredRegions(entering ? entered : exited, entering, region);
        if (notifications != null) {
            for (NotificationBuilder n : notifications) n.post(getAppContext());
        }
    }

    @Override
    public void updateFailed() {
        callback.updatingConfigFailed();
    }

    /**
     * Walks the actions of the "app" module config; a PLACE action whose activator fits the
     * direction yields at most one notification, for its first region id found in the given
     * regions while its hold time allows it. Returns null when the module, its actions or any
     * notification are missing.
     */
    public List<NotificationBuilder> enteredRegions(List<de.lanribex.beacon.basis.service.Region> regions, boolean isEntering, Region beaconRegion) {
        if(!currentConfig.hasConfigForModule("app")){
            return null;
        }
        List<NotificationBuilder> notifications = new Vector<>();
        ModuleConfig conf = currentConfig.getModuleConfig("app");
        // The local copy shadows the field so the whole loop uses one config.
        BeaconConfig currentConfig = this.currentConfig;
        if(conf.getActions() == null || conf.getActions().size() == 0) return null;

        for(String action : conf.getActions()){
            AbstractAction a = currentConfig.getActionConf(action);
            if(a.getType() == ActionType.PLACE){
                PlaceAction pa = (PlaceAction)a;
                PlaceActionActivator activator = pa.getActivator();
                // ENTER fires only on entering, EXIT only on leaving, and ENTEREXIT in both cases.
                if( (activator == PlaceActionActivator.ENTER && isEntering) || (activator == PlaceActionActivator.EXIT && !isEntering) || activator == PlaceActionActivator.ENTEREXIT ){
                    for(Integer id : a.getRegionIds()){
                        // Once an action fires for one region, its remaining region ids are
                        // skipped by the break below.
                        boolean fired = false;

                        for(de.lanribex.beacon.basis.service.Region r : regions){
                            // Regions match by id: a RegionManager kept from an equal config holds other config objects.
                            if(id == r.config().getId()){
                                // A blocked hold makes the loop continue, but later matches check
                                // the same action id and stay blocked.
                                if(allowedToPerformAction(pa)){
                                    // We can fire away!
                                    NotificationBuilder n = new NotificationBuilder(pa,beaconRegion,id);
                                    notifications.add(n);
                                    fired = true;
                                    // Stored immediately, so a later event within the hold window
                                    // finds the new time.
                                    didPerformAction(a);
                                    break;
                                }
                            }
                        }
                        if(fired) break;
                    }

                }
            }
        }
        if(notifications.size() > 0){
            return notifications;
        }
        return null;
    }

    private void didPerformAction(AbstractAction a){
        SharedPreferences sp = getSharedPreferences("actions",MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Time in milliseconds under the action id, read back by allowedToPerformAction; apply
        // updates the in-memory preferences at once and writes to disk asynchronously.
        editor.putLong(a.getId(),System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Returns true at the first beacon in the list that a device of a region of a matching place
     * action accepts; unlike enteredRegions it ignores hold times.
     */
    public boolean interestedInBeacons(List<Beacon> beacons, boolean isEnter){
        if(!currentConfig.hasConfigForModule("app")){
            return false;
        }
        ModuleConfig conf = currentConfig.getModuleConfig("app");
        BeaconConfig currentConfig = this.currentConfig;
        if(conf.getActions() == null) return false;
        for(String action : conf.getActions()) {
            AbstractAction a = currentConfig.getActionConf(action);
            if (a.getType() == ActionType.PLACE) {
                PlaceAction place = (PlaceAction) a;
                PlaceActionActivator activator = place.getActivator();
                if( (activator == PlaceActionActivator.ENTER && isEnter) || (activator == PlaceActionActivator.EXIT && !isEnter) || activator == PlaceActionActivator.ENTEREXIT ){
                    for(Integer regionId : a.getRegionIds()){
                        // Each region id is resolved to its config, then each of its device ids to
                        // a device config, and each device is tested against every beacon in the
                        // list.
                        RegionConfig region = currentConfig.getRegionConf(regionId);
                        for (Integer deviceId : region.getDeviceIds()) {
                            DeviceConfig dc = currentConfig.getDevice(deviceId);
                            for(Beacon b : beacons){
                               if(dc.matchesBeacon(b)){
                                   return true;
                               }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void updateCurLanguage(LanguageW l) {
        // Both the language id and its short code are persisted before the locale is switched, so
        // getDefaultLang returns the new code.
        SharedPreferencesManagerLanguage.getInstance(getAppContext()).setCurLangId(l.getId());
        SharedPreferencesManagerLanguage.getInstance(getAppContext()).setCurLanguageCode(l.getShortTitle());
        setLocale(l.getShortTitle());
    }

    @Override
    public int getCurLangId() {
        return SharedPreferencesManagerLanguage.getInstance(getAppContext()).getCurLangId();
    }

    @Override
    public String getCurLanguageCode() {
        return SharedPreferencesManagerLanguage.getInstance(getAppContext()).getCurLanguageCode();
    }

    @SuppressWarnings("unchecked")
    public <T extends AbstractFactoryConfig> T getFactory(Class<T> clazz) {
        // Returns the first factory in registration order that is an instance of the class, or
        // null if there is none.
        for (AbstractFactoryConfig abstractFactoryConfig : getFactories().values()) {
            if (clazz.isInstance(abstractFactoryConfig))
                return (T) abstractFactoryConfig;
        }
        return null;
    }

    public void showToastMessage(final String msg) {
        AbstractBeaconActivity curActivity = getCurrentActivity();
        // Without a current activity the message is dropped.
        if (curActivity != null) {
            curActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public void loadCurrentConfig(ConfigStateCallback observer) {

        this.callback = observer;
        ConfigHandler ch = ConfigHandler.getInstance(getAppContext());
        // The persisted flag is read before it is handed to the handler, so the handler uses the
        // stored staging state.
        readStaging();
        ch.setStaging(staging);
        ch.useListener(this);
        // The callback only learns whether a stored config exists; the language switch below runs
        // after it.
        if (!ch.hasConfig()) {
            callback.configLoaded(false);
        } else {
            callback.configLoaded(true);
        }
        ch.switchDefLang(getDefaultLang());
    }

    private void readStaging() {
        SharedPreferences sharedPrefs = getAppContext().getSharedPreferences(
                getString(R.string.pref_beacon_app), Context.MODE_PRIVATE);
        staging = sharedPrefs.getBoolean(getString(R.string.pref_beacon_app_staging_state), false);
    }

    /**
     * Flips and persists the staging flag, deletes all stored config data and finishes the current
     * activity, which therefore must be set.
     */
    public void switchStaging() {
        readStaging();
        staging = !staging;
        SharedPreferences sharedPrefs = getAppContext().getSharedPreferences(getString(R.string.pref_beacon_app), Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = sharedPrefs.edit();
        editPrefs.putBoolean(getString(R.string.pref_beacon_app_staging_state), staging);
        // commit writes synchronously, so the new flag is on disk before the config data is
        // deleted.
        editPrefs.commit();
        ConfigHandler.getInstance(getAppContext()).deleteAllConfigData();
        getCurrentActivity().finish();
    }

    public boolean getStaging() {
        // Rereads the preferences on each call instead of trusting the cached field.
        readStaging();
        return staging;
    }
}
