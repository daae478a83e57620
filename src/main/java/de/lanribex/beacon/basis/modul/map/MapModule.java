/*
 * Keeps the map screen's marker sets and drives beacon-based focusing on the map. acceptConfig
 * registers beacon lists that group each proximity action's region beacons, and
 * initMarkerAndTileView builds the info marker set and puts marker views on the TileView. Marker
 * sets from the module's own config and from extensions are stored by a (kind, name) key. Each
 * set's selection state is kept across reloads, and every change to a set goes through
 * markerSetsSelected, which rebuilds the shown markers. When location is active, a beacon list
 * discovery opens the matching marker's callout or slides the map to it.
 */
package de.lanribex.beacon.basis.modul.map;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.qozix.tileview.TileView;
import com.qozix.tileview.markers.MarkerEventListener;

import de.lanribex.beacon.basis.AbstractBeaconActivity;
import de.lanribex.beacon.basis.BMWrapper;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.beaconwrapper.Beacon;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.main.action.AbstractAction;
import de.lanribex.beacon.basis.main.action.ActionType;
import de.lanribex.beacon.basis.main.action.ProximityAction;
import de.lanribex.beacon.basis.main.config.BeaconConfig;
import de.lanribex.beacon.basis.main.config.MarkerConfig;
import de.lanribex.beacon.basis.main.config.ModuleConfig;
import de.lanribex.beacon.basis.main.config.RegionConfig;
import de.lanribex.beacon.basis.main.config.ResourceConfig;
import de.lanribex.beacon.basis.main.config.ResourceItem;
import de.lanribex.beacon.basis.main.config.RessourceType;
import de.lanribex.beacon.basis.manager.BeaconList;
import de.lanribex.beacon.basis.manager.BeaconListListener;
import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.ModuleReadyStateListener;
import de.lanribex.beacon.basis.utils.Helper;

import java.util.AbstractMap.SimpleEntry;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Vector;

/**
 * Serves as the map module, the consumer of marker sets, the listener for tile taps and beacon
 * lists, and the callback for the set-selection dialog.
 */
public class MapModule extends AbstractModule implements MarkerEventListener, BeaconListListener, MapMarkerConsumer, MarkerSetsSelectedCallback
{
	/** Key of the marker set built from the map module's own proximity actions */
	static final String MAP_MARKER_SET_KEY = "info";

	private static final String LOGTAG = "MapModule";
	
	/**
	 * Marker views currently on the TileView. createMarkers refills it, and the tap and discovery
	 * handlers search it.
	 */
	private List<Marker> markerList = new Vector<Marker>();

	/** Module Listener to be informed when module readiness state change */
	private Set<ModuleReadyStateListener> readyStateListeners = new HashSet<>();

	/**
	 * Stored by useMapManagerConf and read later by getMapMarkers. It stays null until a config
	 * containing a "map" module has been accepted.
	 */
	private BeaconConfig config;

	/** TileView of the current MapFragment */
	private TileView _tileView;

	private int languageId;
	
	private String languageCode;

	/**
	 * Maps each beacon list built in useMapManagerConf to its proximity action, so onDiscover can
	 * look up which marker a discovered list points to.
	 */
	private Map<BeaconList, ProximityAction> listAction = new HashMap<BeaconList, ProximityAction>();
	
	/**
	 * Marker configs per set, keyed by (kind, name): "info" for the module's own set, "ext" for
	 * extension sets.
	 */
	private Map<Pair<String, String>, Vector<MarkerConfig>> markerConfigSets = new HashMap<Pair<String, String>, Vector<MarkerConfig>>();
	
	// marker id for currently focused by beacon or attached callout marker
	private int curMarkerId = -1;

	/**
	 * Current selected MarkerConfigSets, if empty then the map is empty 
	 */
	private List<Pair<String, String>> curMarkerMods = new Vector<>();
	
	/** Map&lt;SetId, SelectionState&gt; */
	private List<Entry<Pair<String, String>, Boolean>> curMarkerStates = new Vector<>();

	private Context ctxt;

	private SelectMarkerSetsDialog selectMarkerSetsDialog;

	final int mapWidth, mapHeight;

	private final Helper h;

	private boolean locationActive = false;

	private boolean checkedTalkback = false;

	private Pair<String, String> mapConfigSetKey;

	private boolean dynConfLoaded;
	

	/**
	 * mapWidth and mapHeight are only stored here. Helper comes from the application context, so
	 * the module does not depend on any activity.
	 */
	public MapModule(final String icon, final String title, final int showInMenu, final int showInStartPage, final int mapWidth, final int mapHeight)
	{
		super(icon, title, showInMenu, showInStartPage);
		this.mapWidth = mapWidth;
		this.mapHeight = mapHeight;
		this.h = Helper.getInstance(BeaconCMSApp.getInstance().getApplicationContext());
	}

	/**
	 * Reads the current language before any markers are built, because getMapMarkers later picks
	 * resource items by languageCode. Every registered listener is notified after the config is
	 * handled, even when the config has no "map" module.
	 */
	@Override
	public boolean acceptConfig(final BeaconConfig config)
	{
		languageId = BeaconCMSApp.getInstance().getCurLangId();
		languageCode = BeaconCMSApp.getInstance().getCurLanguageCode();

		if(config.hasConfigForModule("map")) {
			useMapManagerConf(config.getModuleConfig("map"), config);
			dynConfLoaded = true;
		}
		for(ModuleReadyStateListener l: readyStateListeners)
			l.isReady(this, isReady());

		return false;
	}

	/*
	 * Marker Sets Selector Dialog
	 */

	/**
	 * Displays the Marker Sets Selector Dialog.
	 */
	public void showMarkerSetsDialog(Fragment fragment, Context context)
	{
		// Works on a copy, so the dialog edits do not change curMarkerStates until
		// markerSetsSelected is called back.
		List<Entry<Pair<String, String>, Boolean>> curMarkerState = new Vector<Entry<Pair<String,String>,Boolean>>();
		// No marker set selected in UI before, so offer all sets unselected
		if(curMarkerStates.size() < 1) {
			for(Pair<String, String> key: markerConfigSets.keySet())
				curMarkerState.add(new SimpleEntry<Pair<String, String>, Boolean>(key, false));
		} else {
			// retainMarkerConfigs adds a state entry for each stored set, so once any set exists
			// this branch normally offers every set with its last selection.
			curMarkerState.addAll(curMarkerStates);
		}

		selectMarkerSetsDialog = SelectMarkerSetsDialog.getInstance(context, curMarkerState, this);
		selectMarkerSetsDialog.show();
	}
	/**
	 * Create Marker(View) Objects for Marker Config Objects.
	 *
	 * @param tile Map View
	 */
	private void createMarkers(final TileView tile, List<Pair<String, String>> curMapMods){
		// Clears the old views first, so a null or empty selection leaves the map without markers.
		removeMarkersFromView();
		if(curMapMods == null)
			return;
		for(Pair<String, String> key: curMapMods) {
			final Vector<MarkerConfig> mcs = markerConfigSets.get(key);
			if(mcs==null || mcs.size()<1)
				continue;
			for(final MarkerConfig cfg : mcs){
				final ImageView imgMarker = new ImageView(ctxt);
				// Sets under the "info" key get the info marker drawable, and all others get the
				// generic marker drawable.
				if(key.first.equalsIgnoreCase(MAP_MARKER_SET_KEY))
					imgMarker.setImageResource(R.drawable.mapinfomarker);
				else
					imgMarker.setImageResource(R.drawable.mapmarker);
				// Anchor offsets -0.5 and -1 shift the image by half its width and by its full
				// height, which puts its bottom centre on the configured coordinate.
				markerList.add(new Marker(
						imgMarker,
						cfg.getxCord(),
						cfg.getyCord(),
						-0.5f,
						-1f,
						cfg.getId(),
						cfg.getTitle(),
						cfg.getText(),
						cfg.getImageFilePath(),
						cfg.getImageFileName()));
			}
		}
		for(final Marker m : markerList)
			m.addMarkerToView(tile);
	}
	
	/* MapMarkerConsumer
	 ******************************************************************************************************************/

	@Override
	public boolean doesListen() {
		// True only while the current activity is a MainMenuFragmentActivity that reports this
		// module's factory class as active.
		return isMyModuleActive(getMainFragment());
	}

	@Override
	protected final int getLayout() {
		return R.layout.fragment_map;
	}

	@Override
	final public Class<? extends Fragment> getFragment() {
		return MapFragment.class;
	}

	@Override
	protected final String getFactoryClassName() {
		return "de.lanribex.beacon.basis.modul.map.MapFactory";
	}

	@Override
	public boolean isMarkerConsumer() {
		return true;
	}

	@Override
	public boolean isMarkerProviderForMap(final MapMarkerConsumer map) {
		return false;
	}

	private MainMenuFragmentActivity getMainFragment()
	{
		// Returns null when there is no current activity or it is not the main menu activity, and
		// isMyModuleActive turns that null into false.
		AbstractBeaconActivity actBase = BeaconCMSApp.getInstance().getCurrentActivity();
		if(actBase==null
		|| !MainMenuFragmentActivity.class.isAssignableFrom(actBase.getClass())) {
			return null;
		}
		MainMenuFragmentActivity act = (MainMenuFragmentActivity)actBase;
		if(act!=null) {
			return act;
		} else {
			return null;
		}
	}	

	/**
	 * Builds the "info" marker set from the map module's proximity actions that carry a marker id
	 * other than -1. Text and image come from the marker's resource set in the current language.
	 */
	private void getMapMarkers()	{
		if(config==null) {
			return;
		}

		final ModuleConfig modcfg = config.getModuleConfig("map");
		if(modcfg==null) {
			return;
		}

		final Vector<MarkerConfig> newMarkers = new Vector<MarkerConfig>();
		
		if(modcfg.getActions()!=null) {
			for(final String actionName : modcfg.getActions()) {
				final AbstractAction action = config.getActionConf(actionName);
				if (action.getType() != ActionType.PROXIMITY) {
					continue;
				}
				ResourceItem txtResItm = null;
				ResourceItem imgResItm = null;
				final ProximityAction pAction = (ProximityAction) action;
				if(-1 == pAction.getMarkerId())
					continue;
				final MarkerConfig newMarker = config.getMapMarker(pAction.getMarkerId());
				pAction.getDocumentIds();
				String imageFileName = null;
				String imageFilePath = null;
				// When several resources share a type, the last one wins. An image resource sets
				// the path even when it has no item for this language, but the image is used only
				// if a file name was found.
				for(final Integer docId : config.getResourceSet(newMarker.getResourcesSet()).getResources()) {
					final ResourceConfig doc = config.getResource(docId);
					if(doc.getResType() == RessourceType.TEXT) {
						txtResItm = doc.getItemForLanguage(languageCode);
					}
					if(doc.getResType() == RessourceType.IMAGE) {
						imgResItm = doc.getItemForLanguage(languageCode);
						if(imgResItm != null)
							imageFileName = imgResItm.getTextOrFile();
						imageFilePath = h.getDefaultPathInternal() + "current/";
					}
				}
				// Only markers that have a text item in the current language are added. A marker
				// whose setters throw is skipped without notice.
				if(txtResItm!=null) {
					try {
						newMarker.setTitle(txtResItm.getTitle());
						newMarker.setText(txtResItm.getTextOrFile());
						if(imageFileName!=null && imageFilePath!=null) {
							newMarker.setImagePathAndFileName(imageFilePath, imageFileName);
						}
						newMarkers.add(newMarker);
					} catch(final Exception exc) {}
				}
			}
		}
		// Nothing changes when no marker qualifies, so an info set from an earlier load stays in
		// place.
		if(newMarkers.size() > 0) {
			final String title = "Info Stationen";
			mapConfigSetKey =
					new Pair<String, String>(MAP_MARKER_SET_KEY, title);
			// default selection for Info Markers
			boolean defaultSelection = true;
			
			// The info set starts selected on first load. After that, a reload keeps the user's
			// last choice for it.
			defaultSelection = removeKnownSetAndRetainSlectionState(mapConfigSetKey, defaultSelection);
			retainMarkerConfigs(newMarkers, mapConfigSetKey, defaultSelection);
		}
	}

	/**
	 * Use given Marker Configuration, if using dynamic extension markers. 
	 */
	@Override
	public void handleMarkers(Vector<MarkerConfig> newMarkers, String extensionName, Map<BeaconList, ProximityAction> listAction) {
		// Extension sets are keyed by ("ext", extensionName) and start unselected unless the same
		// extension was loaded and selected before. The listAction argument is not read here.
		final Pair<String, String> mapConfigKey = new Pair<String, String>("ext", extensionName);

		boolean defaultSelection = false;
		defaultSelection = removeKnownSetAndRetainSlectionState(mapConfigKey, defaultSelection);
		// this creates markers for those sets which are flagged as selected
		retainMarkerConfigs(newMarkers, mapConfigKey, defaultSelection);
	}

	/**
	 * Replaces the set's configs and appends its state. Applying the full state list through
	 * markerSetsSelected rebuilds curMarkerMods and the marker views. Example: states
	 * [(info,true)] plus a new (ext,A,false) gives shown sets [info].
	 */
	private void retainMarkerConfigs(final Vector<MarkerConfig> newMarkers, final Pair<String, String> mapConfigKey, final boolean curSetSelected) {
		markerConfigSets.put(mapConfigKey, newMarkers);
		List<Entry<Pair<String, String>, Boolean>> newEntries = new Vector<Map.Entry<Pair<String,String>,Boolean>>(curMarkerStates);
		newEntries.add(new SimpleEntry<Pair<String, String>, Boolean>(mapConfigKey, curSetSelected));
		markerSetsSelected(newEntries, BeaconCMSApp.getInstance().getAppContext());
	}

	/**
	 * Keys match when both parts are equal ignoring case. The old set and its state entry are
	 * removed so that retainMarkerConfigs can add them back without duplicates. The returned
	 * selection is the old state if there was one, else the given default.
	 */
	private boolean removeKnownSetAndRetainSlectionState(final Pair<String, String> mapConfigKey, boolean curSetSelected)
	{
		// remember the state of the map set, if new configuration appeared or updated for it
		Pair<String, String> oldMapKey = null;
		for(final Pair<String, String> key : markerConfigSets.keySet()) {
			if(key.second.equalsIgnoreCase(mapConfigKey.second) && key.first.equalsIgnoreCase(mapConfigKey.first)) {
				oldMapKey = key;
				break;
			}
		}

		if(oldMapKey != null) {
			markerConfigSets.remove(oldMapKey);

			Entry<Pair<String, String>, Boolean> oldstate = null;
			for(final Entry<Pair<String, String>, Boolean> entry : curMarkerStates)
				if(entry.getKey().second.equalsIgnoreCase(oldMapKey.second) && entry.getKey().first.equalsIgnoreCase(oldMapKey.first)) {
					oldstate = entry;
					break;
				}

			// if the former set was selected we will set it too, when new configuration is loaded
			if(oldstate != null) {
				curSetSelected = oldstate.getValue();
				curMarkerStates.remove(oldstate);
			}
		}

		return curSetSelected;
	}

	@Override
	public boolean handleOnBackPressed(MainMenuFragmentActivity parentAct) {
		// reset map state
		curMarkerId = -1;
		return super.handleOnBackPressed(parentAct);
	}

	/* Layout Stuff
	 ******************************************************************************************************************/

	protected void initMarkerAndTileView(final TileView tileView, final Context context) {
		this.ctxt = context;
		_tileView = tileView;
		// Scale limits 0 to 4 with a starting scale of 0 let the map open fully zoomed out, with
		// scale-to-fit applied.
		_tileView.setScaleToFit(true);
		_tileView.setScaleLimits(0d, 4d);
		_tileView.setScale(0d);
		_tileView.addMarkerEventListener(this);
		
		// Must run after ctxt and _tileView are set, because retainMarkerConfigs leads into
		// createMarkers, which uses both.
		getMapMarkers();
		
		// Re-creates the views for the current selection on a new TileView, since the previous
		// views belonged to an earlier fragment's map.
		createMarkers(_tileView, curMarkerMods);
		
		// register the Listener after View is there and the activity is present
		for(BeaconList l : listAction.keySet())
			l.setListener(this);

		// Location focusing is switched on by default only when touch exploration is enabled, and
		// this is checked once per module instance. After that, toggleLocation alone changes it.
		if(!checkedTalkback) {
			try {
				AccessibilityManager am = (AccessibilityManager) BeaconCMSApp.getInstance().getSystemService(Context.ACCESSIBILITY_SERVICE);
				if(am != null) {
					locationActive = am.isTouchExplorationEnabled();
				}
			} catch(Exception exc) {}

			checkedTalkback = true;
		}
	}

	private boolean isMyModuleActive(MainMenuFragmentActivity mmfa)
	{
		if(mmfa==null) {
			return false;
		}
		return mmfa.isModuleActive(getFactoryClassName());
	}

	@Override
	public void markerSetsSelected(List<Entry<Pair<String, String>, Boolean>> selection, Context context)
	{
		// Rebuilds both the list of selected keys and the full state list from the given
		// selection, then redraws the markers and closes any open dialog.
		curMarkerMods.clear();
		for(Entry<Pair<String, String>, Boolean> entry : selection)
			if(entry.getValue())
				curMarkerMods.add(entry.getKey());
		curMarkerStates.clear();
		curMarkerStates.addAll(selection);
		createMarkers(_tileView, curMarkerMods);
		if(selectMarkerSetsDialog!=null) selectMarkerSetsDialog.dismiss();
	}

	@Override
	public boolean onDiscover(final BeaconList beacons)
	{
		// With location off, discoveries are ignored. When the list's action has no different
		// marker id than the focused one, the discovery is also ignored, which keeps an already
		// focused marker from reopening.
		if(!locationActive)
			return false;

		final ProximityAction prox = listAction.get(beacons);
		if(prox == null || !prox.hasDifferentMarkerId(curMarkerId))
			return false;

		final int mid = prox.getMarkerId();
		// The first shown marker that can focus the id gets its callout, and that id becomes the
		// focused one.
		for(final Marker mrk : markerList)
			if(mrk.canFocusMarker(mid)) {
				mrk.showCallout(_tileView, h);
				curMarkerId = mid;
				return true;
			}

		/* no shown marker matches, so center the map on the marker config and announce it */
		if(mapConfigSetKey != null)
		{
			Vector<MarkerConfig> configSet = markerConfigSets.get(mapConfigSetKey);
			if(configSet != null && configSet.size() > 0) {
				for(final MarkerConfig cfg : configSet) {
					if(mid == cfg.getId()) {
						_tileView.slideToAndCenter(cfg.getxCord(), cfg.getyCord());
						final String text = cfg.getText();
						if(text!=null && text.length()>0) {
							try {
								// Announces a fixed prefix followed by the marker text, so screen
								// reader users hear which area they entered.
								_tileView.announceForAccessibility("Bereich betreten: " + cfg.getText());
							} catch(Exception exc) {}
						}
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	@Override
	public void onMarkerTap(final View view, final int x, final int y) {
		// Only the first marker whose view matches gets its callout.
		for(final Marker mrk : markerList)
			if(mrk.isThisMarker(view)) {
				mrk.showCallout(_tileView, h);
				break;
			}
	}
	
	@Override
	public void onBeaconLost(Beacon beacon) {}
	
	@Override
	public void onDiscover(Beacon beacon) {}

	@Override
	public boolean outOfSight(BeaconList beacons) { return false; }

	@Override
	public void register(final ModuleReadyStateListener listener) {
		readyStateListeners.add(listener);
	}

	private void removeMarkersFromView()
	{
		for(final Marker mrk : markerList)
			mrk.removeMarkerFromView(_tileView);
		markerList.clear();
	}

	@Override
	public void unRegister(final ModuleReadyStateListener listener) {
		readyStateListeners.remove(listener);
	}

	/**
	 * Registers beacon lists for the proximity actions of the map module.
	 * @param modcfg
	 * @param config
	 */
	private void useMapManagerConf(final ModuleConfig modcfg, final BeaconConfig config)
	{
		// The marker beacon manager is added to the wrapper on every call, before the null checks
		// run.
		final BMWrapper manager = BMWrapper.instance();
		manager.addAdditionalManager(MapMarkerBeaconManager.instance());
		this.config = config;
		if(modcfg==null || config==null || modcfg.getActions()==null) {
			return;
		}

		for(final String actionName : modcfg.getActions()) {
			final AbstractAction action = config.getActionConf(actionName);
			if (action.getType() != ActionType.PROXIMITY) {
				continue;
			}
			final ProximityAction pAction = (ProximityAction) action;
			// hack - create a beacon list from different region beacons
			for(final Integer regid : pAction.getRegionIds()) {
				final RegionConfig region = config.getRegionConf(regid);

				BeaconList.Builder bldr =
					BeaconList
						.create()
						.withProximity(pAction.getActivator())
						.withTime(3f)
						.withListener(this, "map");

				for(final Integer beaconid : region.getDeviceIds())
					bldr = bldr.withBeacon(config.getDevice(beaconid));

				final BeaconList list = bldr.build();
				list.setListener(this);
				listAction.put(list, pAction);
				MapMarkerBeaconManager.instance().addBeaconList(list);
			}
		}

		// Ranging is updated and started only when at least one list was registered.
		if(listAction.size() > 0) {
			manager.updateRanging();
			MapMarkerBeaconManager.instance().doRange(true);
		}
	}

	public boolean hasMarkerSets() {
		return !markerConfigSets.keySet().isEmpty();
	}

	public boolean isLocationActive() {
		return locationActive;
	}

	/**
	 * Turning location off clears the focused marker and the manager's last beacon list, so
	 * turning it on again starts fresh. The fragment is told about the change either way.
	 */
	public void toggleLocation(MapFragment fragment)
	{
		locationActive = !locationActive;
		if(!locationActive) {
			curMarkerId = -1;
			MapMarkerBeaconManager.instance().resetLastBeaconList();
		}
		fragment.locationSettingChanged();
	}

	@Override
	public MapMarkerConsumer getConsumer() {
		return this;
	}

	@Override
	public boolean isMenuSwipeAllowed() {
		// Returns false, so the menu cannot be swiped open over the map, where swipes pan the
		// tiles.
		return false;
	}
}
