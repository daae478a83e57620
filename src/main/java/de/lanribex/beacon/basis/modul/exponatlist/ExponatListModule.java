/*
 * Builds the audioguide's exponat list from a dynamic config and shows the chosen item through the
 * video module's fragments. acceptConfig hands the "audioguide" module config to useConf, which
 * calls fillActionList once per guide to fill multiListActions, mapActionsToIdents and
 * currentBeaconLists, and sets hasMultipleGuides. getFragment picks the guide chooser or the plain
 * list by that flag, and each fragment calls initListView to build rows and click handlers. Row
 * clicks lead to showListFragment or to showActionIfPossible, showAction and createSwitchFragment.
 * createSwitchFragment fills the shared buttons list that clicked later indexes. startListening
 * attaches this module to the beacon lists, and a discovery hides the start fragment's overlay and
 * stops listening.
 */
package de.lanribex.beacon.basis.modul.exponatlist;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.AbstractBeaconActivity;
import de.lanribex.beacon.basis.BMWrapper;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.beaconwrapper.Beacon;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.main.action.AbstractAction;
import de.lanribex.beacon.basis.main.action.ActionType;
import de.lanribex.beacon.basis.main.action.ProximityAction;
import de.lanribex.beacon.basis.main.config.AudioguideConfig;
import de.lanribex.beacon.basis.main.config.BeaconConfig;
import de.lanribex.beacon.basis.main.config.DeviceConfig;
import de.lanribex.beacon.basis.main.config.DocumentConfig;
import de.lanribex.beacon.basis.main.config.ModuleConfig;
import de.lanribex.beacon.basis.main.config.RegionConfig;
import de.lanribex.beacon.basis.main.config.ResourceConfig;
import de.lanribex.beacon.basis.main.config.ResourceItem;
import de.lanribex.beacon.basis.main.config.ResourceSetConfig;
import de.lanribex.beacon.basis.main.config.ResourceSetType;
import de.lanribex.beacon.basis.main.config.RessourceType;
import de.lanribex.beacon.basis.manager.BeaconList;
import de.lanribex.beacon.basis.manager.BeaconListListener;
import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.ModuleReadyStateListener;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;
import de.lanribex.beacon.basis.modul.video.AudioGuideDisplayFragment;
import de.lanribex.beacon.basis.modul.video.AudioGuideSwitchButtonCallback;
import de.lanribex.beacon.basis.modul.video.AudioGuideSwitchFragment;
import de.lanribex.beacon.basis.modul.video.VideoModule;
import de.lanribex.beacon.basis.utils.Helper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class ExponatListModule extends AbstractModule implements
		AudioGuideSwitchButtonCallback, BeaconListListener {

	/**
	 * When true, startListening returns before attaching any beacon list listener;
	 * isIgnoringBeacons reports the flag.
	 */
	private boolean ignoreBeacons = false;
	
	private static final String LOGTAG = "ExponatList";

	/**
	 * Proximity actions of the guide now on screen; initListView refills it from multiListActions
	 * just before createListRowContent reads it.
	 */
	List<ProximityAction> actions = new Vector<ProximityAction>();

	// multi audioguide
	private Map<Integer, Pair<Pair<String, Integer>, List<ProximityAction>>> multiListActions = new HashMap<Integer, Pair<Pair<String, Integer>, List<ProximityAction>>>();

	/**
	 * Maps each accepted action to the ident built in fillActionList from its first region's first
	 * device; showActionIfPossible passes the ident on, and gets null for an action that was never
	 * accepted.
	 */
	private Map<ProximityAction, String> mapActionsToIdents = new HashMap<ProximityAction, String>();

	/**
	 * Set by useConf and read by the list click handler and by showAction; the row builders read
	 * the app's current config instead.
	 */
	private BeaconConfig config;

	// used to build list
	private List<Pair<String, Pair<String, String>>> titleImagePath = new Vector<Pair<String, Pair<String, String>>>();

	// list for guide chooser
	private List<Pair<String, Pair<String, String>>> guideTitleImagePath = new Vector<Pair<String, Pair<String, String>>>();
	// guide key of each chooser row
	private List<Integer> guideRowKeys = new Vector<Integer>();

	/**
	 * listResCfgs and listPActionIds stay index-aligned with titleImagePath: every row adds one
	 * entry to each of the three, so a ListView position indexes all of them.
	 */
	private List<ResourceSetConfig> listResCfgs = new Vector<ResourceSetConfig>();
	private List<String> listPActionIds = new Vector<String>();

	/**
	 * True only when at least two audioguide configs had a non-empty action list.
	 */
	private boolean hasMultipleGuides;

	/**
	 * Set by startListening and cleared by stopListening; doesListen also needs the module to be
	 * active.
	 */
	private boolean shouldStart;
	/**
	 * Each one is told the ready state every time acceptConfig runs.
	 */
	private Set<ModuleReadyStateListener> readyStateListeners = new HashSet<ModuleReadyStateListener>();

	private VideoModule videoModule;

	/**
	 * dynConf is true only when the constructor got dynConfig == 1; dynConfLoaded turns true once
	 * an audioguide module config has been applied and is what isReady returns.
	 */
	private boolean dynConf = false;
	private boolean dynConfLoaded = false;

	public ExponatListModule(String icon, String title, int showInMenu, int showInStartPage,
			boolean ignoreBeacons) {
		// Passes dynConfig 0, so a module built this way ignores every config in acceptConfig.
		this(icon, title, showInMenu, showInStartPage, ignoreBeacons, 0);
	}

	public ExponatListModule(String icon, String title, int showInMenu, int showInStartPage,
			boolean ignoreBeacons, int dynConfig) {
		super(icon, title, showInMenu, showInStartPage);

		dynConf = (dynConfig == 1) ? true : false;

		this.ignoreBeacons = ignoreBeacons;
		// The video module holds the fragment back stack used by every navigation step here and
		// handles back presses.
		videoModule = (VideoModule) BeaconCMSApp.getInstance().getModule(
				"de.lanribex.beacon.basis.modul.video.VideoFactory");
	}

	@Override
	protected final String getFactoryClassName() {
		return "de.lanribex.beacon.basis.modul.exponatlist.ExponatListFactory";
	}

	/**
	 * Always returns false. Without an "audioguide" module config nothing changes, but the
	 * listeners are still notified with the current ready state.
	 */
	@Override
	public final boolean acceptConfig(BeaconConfig cfg) {
		if (!dynConf) {
			return false;
		}
		if (cfg.hasConfigForModule("audioguide")) {
			useConf(cfg.getModuleConfig("audioguide"), cfg);
			dynConfLoaded = true;
		}
		for (ModuleReadyStateListener rsl : readyStateListeners) {
			rsl.isReady(this, isReady());
		}
		return false;
	}

	/**
	 * Appends one chooser row per guide whose resource set exists, using the last TEXT title and
	 * the last IMAGE file that have an item for the current language. The caller clears both lists
	 * first. Example: keys {2, 0, 1} are sorted to 0, 1, 2; if guide 1's set is missing,
	 * guideRowKeys becomes [0, 2], so a click on row 1 opens guide 2.
	 */
	private void createGuideListRowContent(Helper h) {
		BeaconConfig config = BeaconCMSApp.getInstance().getCurrentConfig();
		BeaconCMSApp.getInstance().getCurLangId();
		String langCode = BeaconCMSApp.getInstance().getCurLanguageCode();

		// HashMap order is undefined, so the keys are sorted. A guide without its resource set gets
		// no row, so each row's key is kept in guideRowKeys.
		Set<Integer> keys = multiListActions.keySet();
		Vector<Integer> keysList = new Vector<Integer>(keys);
		Collections.sort(keysList);

		for (Integer i : keysList) {
			// The second value of the inner pair is the resource set id that fillActionList stored
			// for this guide.
			Integer rscid = multiListActions.get(i).first.second;
			ResourceSetConfig rs = config.getResourceSet(rscid);
			if (rs == null) {
				continue;
			}
			String title = null;
			String image = null;
			String imagePath = null;
			List<Integer> resources = rs.getResources();
			// Resources of the same type overwrite each other, so the last matching TEXT and IMAGE
			// in the set give the row's title and image.
			for (Integer id : resources) {
				ResourceConfig r = config.getResource(id);
				ResourceItem item = r.getItemForLanguage(langCode);
				if (item == null) {
					continue;
				}
				if (r.getResType() == RessourceType.TEXT) {
					title = item.getTitle();
				} else if (r.getResType() == RessourceType.IMAGE) {
					image = item.getTextOrFile();
					imagePath = h.getDefaultPathInternal() + "current/";
				}
			}
			guideTitleImagePath.add(new Pair<String, Pair<String, String>>(
					title, new Pair<String, String>(imagePath, image)));
			guideRowKeys.add(i);
		}
	}

	/**
	 * Adds at most one row per action in actions. An action with resource ids gets a temporary
	 * AG_MEDIA set with id -1 and always yields a row. Otherwise the action's first document must
	 * name an AG_MEDIA_SELECT_HEADER set, which supplies the row. An action with neither gets no
	 * row.
	 */
	private void createListRowContent(Helper h) {
		BeaconConfig config = BeaconCMSApp.getInstance().getCurrentConfig();
		BeaconCMSApp.getInstance().getCurLangId();
		String langCode = BeaconCMSApp.getInstance().getCurLanguageCode();

		new Vector<ResourceSetConfig>();
		for (ProximityAction a : actions) {			
			ResourceSetConfig rs = null;

			String title = null;
			String image = null;
			String imagePath = null;
			List<Integer> resourceIds = a.getResourceIds();
			if (resourceIds.size() > 0) {
				rs = new ResourceSetConfig(-1, ResourceSetType.AG_MEDIA,
						resourceIds);
				// With no current config the row is still added, with a null title and image.
				if (config != null) { // fill page
					List<Integer> resources = rs.getResources();
					for (Integer id : resources) {
						ResourceConfig r = config.getResource(id);
						ResourceItem item = r.getItemForLanguage(langCode);
						if (item == null) {
							continue;
						}
						if (r.getResType() == RessourceType.TEXT) {
							title = item.getTitle();
						} else if (r.getResType() == RessourceType.IMAGE) {
							image = item.getTextOrFile();
							imagePath = h
									.getDefaultPathInternal()
									+ "current/";
						}
					}
				}
				titleImagePath.add(new Pair<String, Pair<String, String>>(
						title, new Pair<String, String>(imagePath, image)));
				listResCfgs.add(rs);
				listPActionIds.add(a.getId());
			} else {
				List<Integer> docIds = a.getDocumentIds();
				if (docIds.size() > 0) {
					// iterate through resourcesets
					DocumentConfig documentConf = config
							.getDocumentConf(docIds.get(0));
					// an unknown document gives no row
					if (documentConf == null) {
						continue;
					}
					// rs is reset after each set that doesn't match, so it ends as the first
					// select-header set, or null when there is none or the document has no sets.
					for (Integer i : documentConf.getResourceSets()) {
						rs = config.getResourceSet(i);
						if (rs.isType(ResourceSetType.AG_MEDIA_SELECT_HEADER)) {
							break;
						}
						rs = null;
					}
					if (rs != null) {
						List<Integer> resources = rs.getResources();
						for (Integer id : resources) {
							ResourceConfig r = config.getResource(id);
							ResourceItem item = r.getItemForLanguage(langCode);
							if (item == null) {
								continue;
							}
							if (r.getResType() == RessourceType.TEXT) {
								title = item.getTitle();
							} else if (r.getResType() == RessourceType.IMAGE) {
								image = item.getTextOrFile();
								imagePath = h.getDefaultPathInternal()
										+ "current/";
							}
						}
						titleImagePath
								.add(new Pair<String, Pair<String, String>>(
										title, new Pair<String, String>(
												imagePath, image)));
						listResCfgs.add(rs);
						listPActionIds.add(a.getId());
					}
				}
			}
		}
	}

	/**
	 * The chooser is shown only when useConf found two or more guides.
	 */
	@Override
	public final Class<? extends Fragment> getFragment() {
		if (hasMultipleGuides) {
			return ExponatGuideListFragment.class;
		} else {
			return ExponatListFragment.class;
		}
	}

	/**
	 * The fragment whose overlay is hidden when a beacon is discovered; set in initListView only
	 * for the chooser or for the list in single-guide mode.
	 */
	private ExponatListOverlayHider startFragment;

	@Override
	protected final int getLayout() {
		return R.layout.fragment_ag_list_exponate;
	}

	/**
	 * Returns the current activity only when it is a MainMenuFragmentActivity, else null.
	 */
	private MainMenuFragmentActivity getMainFragment() {
		AbstractBeaconActivity activity = BeaconCMSApp.getInstance()
				.getCurrentActivity();
		if (activity != null
				&& MainMenuFragmentActivity.class.isAssignableFrom(activity
						.getClass())) {
			MainMenuFragmentActivity mfa = (MainMenuFragmentActivity) activity;
			if (mfa != null) {
				return mfa;
			}
		}
		return null;
	}

	@Override
	public boolean handleOnBackPressed(MainMenuFragmentActivity a) {
		// Back navigation goes to the fragments pushed onto the video module's stack.
		return videoModule.handleOnBackPressed(a);
	}

	/**
	 * guideNum is a key of multiListActions and is read only in list mode.
	 */
	public void initListView(ListView lv, final Context ctx, final Fragment f,
			final int guideNum) {
		// 2 modes: the guide view lets the user pick a guide,
		// otherwise the exponat list of the given guide is shown
		final boolean guideSelectMode;
		if (f instanceof ExponatGuideListFragment) {
			startFragment = (ExponatGuideListFragment) f;
			// The chooser is the start of navigation, so any stacked fragments are dropped.
			videoModule.clearFragmentStack();
			guideSelectMode = true;
		} else {
			// With several guides the list is opened from the chooser, so the stack and
			// startFragment are kept and back returns to the chooser.
			if (!hasMultipleGuides) {
				startFragment = (ExponatListFragment) f;
				videoModule.clearFragmentStack();
			}
			guideSelectMode = false;
		}

		if (guideSelectMode) {
			guideTitleImagePath.clear();
			guideRowKeys.clear();
			createGuideListRowContent(Helper.getInstance(ctx));
			lv.setAdapter(new ExponatGuideListAdapter(ctx, guideTitleImagePath,
					Helper.getInstance(ctx)));
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Log.e(LOGTAG, "click:" + position);
					// The row's guide key is passed, as rows of guides without a resource
					// set are skipped.
					showListFragment(guideRowKeys.get(position), f); // f is old fragment to be
													// gone
				}
			});
		} else {
			// All four are cleared together so the rebuilt rows and their parallel lists stay
			// index-aligned.
			titleImagePath.clear();
			actions.clear();
			listPActionIds.clear();
			listResCfgs.clear();
			// Without actions guideNum is no key of multiListActions, and the list stays empty.
			List<ProximityAction> listActions = multiListActions.containsKey(guideNum)
					? multiListActions.get(guideNum).second : new Vector<ProximityAction>();
			for(ProximityAction pa : listActions){
				actions.add(pa);
			}
			createListRowContent(Helper.getInstance(ctx));
			lv.setAdapter(new ExponatListAdapter(ctx, titleImagePath,
					listResCfgs, listPActionIds, Helper.getInstance(ctx)));
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The row position indexes listPActionIds, and the action is looked up again
					// by id in the stored config.
					ProximityAction pa = (ProximityAction) config.getActionConf(listPActionIds.get(position));
					showActionIfPossible(pa, f);
				}
			});
		}
	}

	/**
	 * Does nothing without an active module. Otherwise the chooser f is pushed for back navigation
	 * and the content frame is replaced by the list for guideNum.
	 */
	private void showListFragment(int guideNum, Fragment f) {
		MainMenuFragmentActivity mfa = getMainFragment();
		if (!isMyModuleActive(mfa)) {
			return;
		}
		ExponatListFragment exf = new ExponatListFragment();
		exf.hideOverlay();
		exf.setGuideNum(guideNum);

		videoModule.pushFragment(f); // put f on stack so it can be switched to
										// through back navigation
		mfa.disableResideMenu(true);
		mfa.getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, exf).commit();
	}

	/**
	 * Resets the beacon manager and detaches and drops the old beacon lists before anything is
	 * rebuilt, so no old list keeps calling this module. titleImagePath is cleared in initListView
	 * rather than here.
	 */
	private void useConf(ModuleConfig mf, BeaconConfig config) {
		BMWrapper.instance().addAdditionalManager(ExponatListBeaconManager.instance());
		ExponatListBeaconManager.instance().clearBeaconLists();
		for(BeaconList bl : currentBeaconLists){
			bl.setListener(null);
		}
		currentBeaconLists.clear();
		this.config = config;
		// can be multiguide

		// init action structures
		multiListActions.clear();
		listPActionIds.clear();
		listResCfgs.clear();
		mapActionsToIdents.clear();

		List<String> proxActionIds = mf.getActions();

		// multi
		int lastDirectActionIdx = 0;
		// Each audioguide config with actions takes the next key, starting at 0; configs without
		// actions use no key. Example: A has 2 actions, B none, C 1, so A gets key 0, C gets key
		// 1, and lastDirectActionIdx ends at 2.
		if (mf.getAudioguideConfigs() != null
				&& mf.getAudioguideConfigs().size() > 0) {

			for (AudioguideConfig agc : mf.getAudioguideConfigs()) {

				List<String> actions = agc.getActions();
				if (actions == null || actions.size() == 0) {
					continue;
				}
				fillActionList(config, actions, lastDirectActionIdx,
						agc.getResourceSet());
				lastDirectActionIdx++;
			}
		} else {
			// try the other list
			if (proxActionIds == null || proxActionIds.size() == 0) {
				// Leaving here keeps the previous hasMultipleGuides and starts no ranging.
				return;
			}
			// A single list is stored under key 0 while lastDirectActionIdx stays 0, so
			// hasMultipleGuides becomes false.
			fillActionList(config, proxActionIds, lastDirectActionIdx, -1); // -1
																			// ->
																			// no
																			// resourceset
		}

		// Example: one guide with actions ends at 1, so the flag is false; two or more make it
		// true.
		hasMultipleGuides = (lastDirectActionIdx > 1) ? true : false;
		
		// Ranging is started only when at least one beacon list was built.
		if(currentBeaconLists.size() > 0){
			BMWrapper.instance().updateRanging();
			ExponatListBeaconManager.instance().doRange(true);
		}
	}

	/**
	 * Stores an entry under arrayIndex, labelled "Guide:" plus arrayIndex + 1 and holding
	 * resourceIdx, then keeps proximity actions of the "audioguide" module (case-insensitive) that
	 * have regions, are not yet in the list and whose first region's first device resolves. Each
	 * kept action gets one beacon list per region.
	 */
	private void fillActionList(BeaconConfig config, List<String> proxActionIds, Integer arrayIndex, Integer resourceIdx) {

		multiListActions.put(
				arrayIndex,
				new Pair<Pair<String, Integer>, List<ProximityAction>>(
						new Pair<String, Integer>("Guide:" + (arrayIndex+1),
								resourceIdx), new Vector<ProximityAction>()));

		List<ProximityAction> listActions = multiListActions.get(arrayIndex).second;

		for (String pActionId : proxActionIds) {

			AbstractAction act = config.getActionConf(pActionId);

			if (act.getType() != ActionType.PROXIMITY) {
				continue;
			}

			if (!act.getModule().equalsIgnoreCase("audioguide")) {
				continue;
			}

			ProximityAction proxAction = (ProximityAction) act;
			if (listActions == null) {
				return;
			}

			boolean noRegions = true;
			if (proxAction.getRegionIds() != null
					&& proxAction.getRegionIds().size() > 0) {
				noRegions = false;
			}

			// An action already in this guide's list, or one without regions, is skipped.
			if (!listActions.contains(proxAction) && !noRegions) {
				// only fetch first device/region
				// does not care about distance here

				DeviceConfig devConf = null;
				boolean deviceExcept = false;
				// Any failure in these lookups, such as a region with an empty device list, skips
				// the action instead of aborting the whole config.
				try {
					devConf = config.getDevice(config.getRegionConf(
							proxAction.getRegionIds().get(0)).getDeviceIds()
							.get(0));
				} catch (Exception e) {
					deviceExcept = true;
				}
				if (deviceExcept || devConf == null) {
					continue;
				}

				listActions.add(proxAction);

				// The ident joins UUID, getMa and getMi with "/"; for UUID u, 5 and 7 it is
				// "u/5/7".
				String ident = TextUtils.join(
						"/",
						new Vector<String>(Arrays.asList(devConf.getUuid(),
								String.valueOf(devConf.getMa()),
								String.valueOf(devConf.getMi()))));

				mapActionsToIdents.put(proxAction, ident);

				// each action has a set of regions that has a set of device
				for(Integer index : proxAction.getRegionIds()){
					RegionConfig rc = config.getRegionConf(index);
					BeaconList.Builder blb = BeaconList.create().withProximity(proxAction.getActivator()).withTime(3.0f).withListener(this, "ag");
					for(Integer dindex : rc.getDeviceIds()){
						blb = blb.withBeacon(config.getDevice(dindex));
					}
					BeaconList bl = blb.build();
					currentBeaconLists.add(bl);
					ExponatListBeaconManager.instance().addBeaconList(bl);
				}
			}
		}
	}
	/**
	 * Beacon lists built by fillActionList. startListening attaches this module to them,
	 * stopListening detaches them and resets their time, and useConf drops them on rebuild.
	 */
	private List<BeaconList> currentBeaconLists = new Vector<BeaconList>();

	/**
	 * returns false if there is no activity or this module is not active
	 */
	private boolean isMyModuleActive(MainMenuFragmentActivity mfa) {
		if (mfa == null) {
			return false;
		}
		return mfa
				.isModuleActive("de.lanribex.beacon.basis.modul.exponatlist.ExponatListFactory");
	}

	/**
	 * Returns false when there is no activity or the module is inactive; otherwise returns
	 * showAction's result.
	 */
	public boolean showActionIfPossible(ProximityAction action,
			Fragment parentFragment) {

		MainMenuFragmentActivity mfa = getMainFragment();
		if (!isMyModuleActive(mfa)) {
			return false;
		}
		String ident = mapActionsToIdents.get(action);
		return showAction(mfa, action, ident, parentFragment);
	}

	/**
	 * Actions with documents open a switch fragment for their first document; others show their
	 * resources directly. Returns false for an unknown document, a missing select header or a
	 * failing transaction. Returns true otherwise, also when the activity is finishing and nothing
	 * is shown.
	 */
	private boolean showAction(MainMenuFragmentActivity mfa,
			ProximityAction action, String ident, Fragment parent) {
		// prerequisites setup

		String regIdent = String.valueOf(action.getRegionIds().get(0));

		String actionId = action.getId();

		List<Integer> documents = action.getDocumentIds();

		if (documents.size() > 0) {
			DocumentConfig documentConf = config.getDocumentConf(documents
					.get(0));
			if (documentConf != null) {
				// for now only display first
				mfa.disableResideMenu(true);
				Fragment f = createSwitchFragment(documentConf, action, ident,
						regIdent, actionId);
				if (f == null) {
					return false;
				}
				try {
					// put parent on stack so it can be switched to
					// through back navigation
					videoModule.pushFragment(parent);
					mfa.getSupportFragmentManager().beginTransaction()
							.replace(R.id.content_frame, f).commit();
				} catch (Exception e) {
					return false;
				}
			} else {
				return false;
			}
		} else {
			mfa.disableResideMenu(true);
			List<Integer> ids = action.getResourceIds();
			ResourceSetConfig rc = new ResourceSetConfig(-1,
					ResourceSetType.AG_MEDIA, ids);
			// A finishing activity counts as success, but no fragment is shown.
			if (mfa.isFinishing()) {
				return true;
			}
			Fragment disF = new AudioGuideDisplayFragment(rc, videoModule, false,
					true, false, action.getId());
			try {
				// put parent on stack so it can be switched to
				// through back navigation
				videoModule.pushFragment(parent);
				mfa.getSupportFragmentManager().beginTransaction()
						.replace(R.id.content_frame, disF).commit();
			} catch (Exception e) {
				return false;
			}
		}
		return true; // everything worked fine
	}

	/**
	 * One entry per TEXT resource found by the last createSwitchFragment call; clicked indexes it,
	 * so a click applies to the switch fragment built last.
	 */
	private List<ResourceSetConfig> buttons = new Vector<ResourceSetConfig>();

	/**
	 * Walks the document's resource sets. Every TEXT resource in an AG_MEDIA or AG_AR set adds
	 * that set to buttons, and adds a label only when it has text for the language. The last
	 * select-header set wins. Example: X has TEXT t1, and Y has t2 without that language and t3,
	 * giving buttons [X, Y, Y] and labels [(0, t1), (2, t3)].
	 */
	private Fragment createSwitchFragment(DocumentConfig config,
			ProximityAction action, String ident, String regIdent,
			String actionId) {
		BeaconCMSApp app = BeaconCMSApp.getInstance();
		app.getCurLangId();
		String langCode = app.getCurLanguageCode();

		ResourceSetConfig selectHeader = null;
		List<Pair<Integer, String>> labels = new Vector<Pair<Integer, String>>();
		buttons.clear();

		BeaconConfig bc = BeaconCMSApp.getInstance().getCurrentConfig();
		if (config != null && bc != null) {
			List<Integer> resourceIds = config.getResourceSets();
			int selLabelId = 0;
			for (Integer id : resourceIds) {
				ResourceSetConfig rsc = bc.getResourceSet(id);
				Log.d("ConfigBug",
						"rs type: " + rsc.toString());
				if (rsc.isType(ResourceSetType.AG_MEDIA)
						|| rsc.isType(ResourceSetType.AG_AR)) {

					for (Integer resId : rsc.getResources()) {
						ResourceConfig res = bc.getResource(resId);
						if (res.getResType() == RessourceType.TEXT) {
							ResourceItem text = res.getItemForLanguage(langCode);
							buttons.add(rsc);
							// labels without text for the language are skipped
							if(text != null){
								labels.add(new Pair<Integer, String>(selLabelId,
										text.getTitle()));
							}
							selLabelId++; // keeps label ids in line with buttons
						}
					}
				}
				if (rsc.isType(ResourceSetType.AG_MEDIA_SELECT_HEADER)) {
					selectHeader = rsc;
				}
			}
		}
		// Without a select header there is no switch fragment, and showAction returns false.
		if (selectHeader != null) {
			return new AudioGuideSwitchFragment(labels, config, selectHeader,
					this, buttons, action, ident);
		} else {
			return null;
		}
	}

	/**
	 * idx is a button index matching a label id from createSwitchFragment. With no activity the
	 * click does nothing.
	 */
	@Override
	public void clicked(int idx, Fragment parent, ProximityAction action,
			String ident, String regId, String actionId) {
		ResourceSetConfig rs = buttons.get(idx);
		MainMenuFragmentActivity mfa = getMainFragment();
		if (mfa != null) {
			mfa.disableResideMenu(true);
			Fragment disF = new AudioGuideDisplayFragment(rs, videoModule, true,
					false, true, action.getId());

			// put parent on stack so it can be switched to
			// through back navigation
			videoModule.pushFragment(parent);
			mfa.getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, disF).commit();
		}

	}

	/**
	 * Shows the info dialog only when Bluetooth or location is off.
	 */
	public void buildBluetoothDialog() {
		MainMenuFragmentActivity mfa = getMainFragment();
		Context c = mfa.getApplicationContext();
		if (c == null) {
			return;
		}
		Helper h = Helper.getInstance(c);
		if (h.isBluetoothEnabled() && h.isLocationEnabeld()) {
			return;
		}

		Resources res = c.getResources();
		if (res == null) {
			return;
		}

		Helper.getInstance()
				.buildAppInfoDialog(
						res.getString(R.string.dl_bluetooth_title),
						res.getString(R.string.dl_bluetooth_tip)).show(
						mfa.getSupportFragmentManager(), "bl");

	}

	/**
	 * Listeners are attached on every call, but connecting and ranging start only when the wrapper
	 * is not yet connected.
	 */
	public void startListening() {
		if (ignoreBeacons) {
			return;
		}

		for(BeaconList bl : currentBeaconLists){
			bl.setListener(this);
		}
		shouldStart = true;

		if (!BMWrapper.instance().isConnected()) {
			BMWrapper.instance().connect();
			BMWrapper.instance().updateRanging();
			ExponatListBeaconManager.instance().doRange(true);
		}
	}

	/**
	 * Also resets each list's time, so timing starts over on the next startListening.
	 */
	public void stopListening() {
		shouldStart = false;
		for(BeaconList bl : currentBeaconLists){
			bl.removeListener();
			bl.resetTime();
		}
	}

	/**
	 * Listening stops on deactivation before the base class handles the new state.
	 */
	@Override
	public void activated(boolean state) {
		if (!state) {
			stopListening();
		}
		super.activated(state);
	}

	/**
	 * True only while listening was requested and this module is active in the current activity.
	 */
	@Override
	public boolean doesListen() {
		return shouldStart && isMyModuleActive(getMainFragment());
	}

	/**
	 * The first discovery hides the start fragment's overlay and stops listening; nothing happens
	 * before a start fragment exists.
	 */
	@Override
	public boolean onDiscover(BeaconList bl) {
		if (startFragment != null) {
			startFragment.hideOverlay();
			stopListening();
		}
		return false;
	}

	@Override
	public boolean isMarkerProviderForMap(MapMarkerConsumer consumer) {
		return false;
	}

	@Override
	public MapMarkerConsumer getConsumer() {
		return null;
	}

	@Override
	public void onBeaconLost(Beacon b) {
	}

	@Override
	public boolean isMarkerConsumer() {
		return false;
	}

	/**
	 * Same handling as for a discovered beacon list.
	 */
	@Override
	public void onDiscover(Beacon b) {
		if (startFragment != null) {
			startFragment.hideOverlay();
			stopListening();
		}
	}

	@Override
	public boolean outOfSight(BeaconList bl) {
		return false;
	}

	@Override
	public void register(ModuleReadyStateListener r) {
		readyStateListeners.add(r);
	}

	@Override
	public void unRegister(ModuleReadyStateListener r) {
		readyStateListeners.remove(r);
	}

	/**
	 * Becomes true only after acceptConfig has applied an audioguide config.
	 */
	@Override
	public boolean isReady() {
		return dynConfLoaded;
	}
	
	public boolean isIgnoringBeacons(){
		return ignoreBeacons;
	}
}
