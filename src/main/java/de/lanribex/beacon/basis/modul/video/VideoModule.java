/*
 * Runs a beacon-triggered audio guide. When a configuration with an "audioguide" module entry
 * arrives, its proximity actions become beacon lists registered with the audioguide beacon
 * manager. When the manager reports one of those lists while no document is showing, the main
 * content frame is replaced by a fragment built from the action's document or resources. While a
 * document is showing, discoveries are not acted on. Instead they are compared with the last
 * discovered beacons to show or hide a new-content bar. The module also feeds map markers, keeps a
 * fragment stack for back navigation and toggles per-station favorites.
 */
package de.lanribex.beacon.basis.modul.video;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.lanribex.beacon.basis.AbstractBeaconActivity;
import de.lanribex.beacon.basis.BMWrapper;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.BeaconObserver;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.beaconwrapper.Beacon;
import de.lanribex.beacon.basis.beaconwrapper.Utils;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.main.action.AbstractAction;
import de.lanribex.beacon.basis.main.action.ActionType;
import de.lanribex.beacon.basis.main.action.ProximityAction;
import de.lanribex.beacon.basis.main.config.AudioguideConfig;
import de.lanribex.beacon.basis.main.config.BeaconConfig;
import de.lanribex.beacon.basis.main.config.DeviceConfig;
import de.lanribex.beacon.basis.main.config.DocumentConfig;
import de.lanribex.beacon.basis.main.config.MarkerConfig;
import de.lanribex.beacon.basis.main.config.ModuleConfig;
import de.lanribex.beacon.basis.main.config.RegionConfig;
import de.lanribex.beacon.basis.main.config.ResourceConfig;
import de.lanribex.beacon.basis.main.config.ResourceItem;
import de.lanribex.beacon.basis.main.config.ResourceSetConfig;
import de.lanribex.beacon.basis.main.config.ResourceSetType;
import de.lanribex.beacon.basis.main.config.RessourceType;
import de.lanribex.beacon.basis.manager.AudioguideBeaconManager;
import de.lanribex.beacon.basis.manager.BeaconList;
import de.lanribex.beacon.basis.manager.BeaconListListener;
import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.ModuleReadyStateListener;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;
import de.lanribex.beacon.basis.modul.map.MapMarkerProvider;
import de.lanribex.beacon.basis.utils.Helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

public class VideoModule extends AbstractModule implements BeaconObserver, BeaconListListener, AudioGuideSwitchButtonCallback, MapMarkerProvider {

	private static final String LOGTAG = "AudioGuide";
    private static final int REQUEST_ENABLE_BT = 1;
	/**
	 * Passed to every switch fragment and returned by shouldAudioBeCapped; never changed after
	 * construction.
	 */
	private boolean capAudio = true;
	private BeaconConfig beaconConfig;
	/**
	 * Only when true does acceptConfig read the module configuration; the constructor sets it from
	 * an int that must equal 1.
	 */
	private boolean dynConf = false;
	/**
	 * Reported by isReady; set to true by the first accepted configuration that contains an
	 * audioguide entry and never reset in this class.
	 */
	private boolean dynConfLoaded = false; 

	private ProximityAction lastAction;
	
	/**
	 * Taken from the module configuration in useConf; it decides between single and multi audio
	 * guide mode.
	 */
	private List<AudioguideConfig> audioguideConfigList;
	/**
	 * Read by onDiscover(Beacon) to find the action for a device that matches a single discovered
	 * beacon.
	 */
	private Map<DeviceConfig,AbstractAction> deviceAction = new HashMap<DeviceConfig,AbstractAction>();
	
	/**
	 * Each listener is told the current readiness on every acceptConfig call when dynConf is set.
	 */
	private Set<ModuleReadyStateListener> readyStateListeners = new HashSet<ModuleReadyStateListener>();
	/**
	 * Set by doAction to the action whose content was last opened.
	 */
	private AbstractAction currentAction = null;
	/**
	 * Filled by createSwitchFragment with one entry per text resource, so positions match the
	 * button indexes given to the switch fragment; clicked reads it by position.
	 */
	private List<ResourceSetConfig> buttons = new Vector<ResourceSetConfig>();
	/**
	 * Maps each beacon list built in setListActions to the proximity action it triggers;
	 * onDiscover(BeaconList) looks the reported list up here.
	 */
	private Map<BeaconList,ProximityAction> listAction  = new HashMap<BeaconList,ProximityAction>();

	/**
	 * True while a document is shown, as set by showingDocument; it blocks switching content and
	 * triggers new-content tracking instead.
	 */
	private boolean videoPlaying;

	/**
	 * Holds fragments to return to on back; clicked pushes, handleOnBackPressed pops, and
	 * outOfSight or a vanished saved guide clears it.
	 */
	private Stack<Fragment> fragmentStack = new Stack<Fragment>();

    /**
     * Set by startListening and cleared when activated is called with false, so doesListen needs a
     * fresh startListening call.
     */
    private boolean shouldStart;

	/**
	 * Last display fragment created by clicked or doAction; the new-content bar is reached through
	 * it.
	 */
	private AudioGuideDisplayFragment audioGuideDisplayFragment;

    /**
     * Chooses which start fragment getFragment returns; true when the configuration offers a
     * choice of several audio guides.
     */
    private boolean showMultiAudioGuide = false;

    /**
     * Id of the audio guide whose actions are being ranged; -1 means single-guide mode or nothing
     * chosen yet.
     */
    private int lastAudioGuideID = -1;

    private final Helper helper;

	/**
	 * The application singleton must already exist, because its context is used to get the helper.
	 * For example, dynConf 1 enables configuration loading and 0 leaves it off.
	 */
	public VideoModule(final String name, final String friendlyName,
			final int minimumAppVersion, final int sortorder, int dynConf,boolean capAudio) {
		super(name, friendlyName,minimumAppVersion,sortorder);
		this.dynConf = (dynConf == 1);
		this.capAudio = capAudio;
		Context appContext = BeaconCMSApp.getInstance().getApplicationContext();
        helper = Helper.getInstance(appContext);
	}

	/**
	 * Delegates with dynConf 0, so a module built this way never loads a configuration in
	 * acceptConfig and isReady stays false.
	 */
	public VideoModule(final String name, final String friendlyName,
			final int minimumAppVersion, final int sortorder,
			boolean capAudio) {
		this(name, friendlyName,minimumAppVersion,sortorder,0,capAudio);
	}
	

	/**
	 * Returns false on both paths. With dynConf set, it applies the config only if it has an
	 * audioguide entry, and it notifies every ready listener even when no entry was present.
	 */
	@Override
	public final boolean acceptConfig(BeaconConfig newConfig) {
		if (dynConf) {
			if (newConfig.hasConfigForModule("audioguide")) {
				ModuleConfig moduleConfig = newConfig.getModuleConfig("audioguide");
				useConf(moduleConfig,newConfig);
				dynConfLoaded = true;
			}
			for (ModuleReadyStateListener l : readyStateListeners) {
				l.isReady(this,this.isReady());
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * A true flag shows an info dialog when Bluetooth or location is off, provided the current
	 * activity is the main menu activity. A false flag stops listening until startListening runs
	 * again. The superclass is called last in both cases.
	 */
	@Override
	public void activated(boolean wasActive) {

		if (wasActive) {
            MainMenuFragmentActivity fragA = getMainFragment();
            if (fragA != null) {

                Context appContext = fragA.getApplicationContext();
                if(appContext != null) {
                    Helper mHelper = Helper.getInstance(appContext);
                    if (!mHelper.isBluetoothEnabled() || !mHelper.isLocationEnabeld()) {

                        Resources resources = appContext.getResources();
                        if (resources != null) {
                            Helper.getInstance().buildAppInfoDialog(resources.getString(R.string.dl_bluetooth_title), resources.getString(R.string.dl_bluetooth_tip))
                                    .show(fragA.getSupportFragmentManager(), "bl");
                        }
                    }
                }
            }
		} else {
			shouldStart = false;
		}
		super.activated(wasActive);
	}

	public List<AudioguideConfig> getAudioguideConfigList() {
		return audioguideConfigList;
	}

	/**
	 * Shows the same Bluetooth/location dialog as activated, under the tag "bl". The current
	 * activity must be the main menu activity, because its context is read without a check.
	 */
	public void buildBluetoothDialog() {
        MainMenuFragmentActivity fragA = getMainFragment();
        Context appContext = fragA.getApplicationContext();
        if(appContext != null) {
            Helper mHelper = Helper.getInstance(appContext);
            if (!mHelper.isBluetoothEnabled() || !mHelper.isLocationEnabeld()) {

                Resources resources = appContext.getResources();
                if (resources != null) {
                    Helper.getInstance().buildAppInfoDialog(resources.getString(R.string.dl_bluetooth_title), resources.getString(R.string.dl_bluetooth_tip))
                            .show(fragA.getSupportFragmentManager(), "bl");
                }
            }
        }
    }

	/**
	 * pos must index buttons as filled by the last createSwitchFragment call. The action's first
	 * region id is sent as the tracking device type and its id as the station.
	 */
	@Override
	public void clicked(int pos, Fragment thisFrag, ProximityAction action, String label, String pageTitle, String deviceSource) {
		// used if we are in content fragment and want button (i.e. switch to other content)
			ResourceSetConfig rsc = buttons.get(pos);
			String regionId = String.valueOf(action.getRegionIds().get(0));
			sendAudioGuideTrackEvent(pageTitle, label, null,
					String.valueOf(rsc.getId()), regionId, deviceSource,
					action.getId());
			MainMenuFragmentActivity fragA = getMainFragment();
			if (fragA != null) {
				Fragment newFrag = new AudioGuideDisplayFragment(rsc,this,true,false,true, action.getId());
				audioGuideDisplayFragment = (AudioGuideDisplayFragment) newFrag;
				fragA.disableResideMenu(true);
				// The calling fragment is pushed before the replace, so handleOnBackPressed can
				// restore it.
				this.pushFragment(thisFrag);
				fragA.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, newFrag).commit();
			}
	}

	/**
	 * Walks the document's resource sets. AG_MEDIA and AG_AR sets add one button per text
	 * resource. A header set of type AG_MEDIA_SELECT_HEADER is needed, otherwise null is returned
	 * and nothing is tracked. When several header sets occur, the last one wins.
	 */
	private Fragment createSwitchFragment(DocumentConfig docConf, ProximityAction action, String mActDeviceId, String regionId, String actionId) {

        String title = "No Title";

    	BeaconCMSApp app = BeaconCMSApp.getInstance();
    	app.getCurLangId();
		String curLangCode = app.getCurLanguageCode();
		List<Pair<Integer,String>> imageAndText = new Vector<Pair<Integer,String>>();
		ResourceSetConfig selectedHeader = null;
		// buttons is rebuilt from scratch, so positions from an earlier switch fragment no longer
		// apply after this call.
		buttons.clear();
		int btnCnt =0;
		BeaconConfig beaconConf = BeaconCMSApp.getInstance().getCurrentConfig();
		if (docConf != null && beaconConf != null) {
			List<Integer> sets = docConf.getResourceSets();
			for (Integer setId : sets) {
				ResourceSetConfig set = beaconConf.getResourceSet(setId);
				if (set.isType(ResourceSetType.AG_MEDIA) || set.isType(ResourceSetType.AG_AR)) {
					List<Integer> res = set.getResources();
					for (Integer resId : res) {
						ResourceConfig resConf = beaconConf.getResource(resId);
						if (resConf.getResType() == RessourceType.TEXT) {
							ResourceItem item = resConf.getItemForLanguage(curLangCode);
							// The set is added even when no translation exists, and btnCnt still
							// rises. Example: set A with text r1 (translated) and r2
							// (untranslated) gives buttons [A, A] and imageAndText [(0, title of
							// r1)], so pair indexes keep pointing at the right button.
							buttons.add(set);
							if (item != null) {
								imageAndText.add(new Pair<Integer,String>(btnCnt, item.getTitle()));
							}
							btnCnt++;
						}
					}
				}
				if (set.isType(ResourceSetType.AG_MEDIA_SELECT_HEADER)) {
					selectedHeader = set;
				}
			}
		}
		if (selectedHeader != null) {
			Fragment retVal = new AudioGuideSwitchFragment(imageAndText, docConf, selectedHeader, this, buttons,action,mActDeviceId,capAudio);
			ResourceItem titleResourceItem = ((AudioGuideSwitchFragment)retVal).getTitle();
			
			if(null != titleResourceItem) {
				title = titleResourceItem.getTitle();
			}
			
			// The header set id is sent as device id and the header title, or "No Title" when it
			// has none, as page title.
			sendAudioGuideTrackEvent(title, null, String.valueOf(selectedHeader.getId()), null, regionId, mActDeviceId, actionId) ;
			return retVal;
		} else {
			return null;
		}
	}

	
	
	/**
	 * Opens content for a proximity action and reports whether it worked. Only the first document
	 * id is used. Without documents, the action's resources are wrapped in a surrogate set. A
	 * finishing activity, or an action with neither documents nor resources, also yields true; a
	 * missing document, a missing header or a failing transaction yields false. beaconConfig must
	 * already be set by useConf.
	 */
	private boolean doAction(MainMenuFragmentActivity fragA, ProximityAction action,String mActDeviceId) {
		
		currentAction = action;

        String screenRegionName = String.valueOf(action.getRegionIds().get(0));
        String actionId = action.getId();
		List<Integer> docs = action.getDocumentIds();
		if (docs.size() > 0) {
			Integer docId = docs.get(0);
			DocumentConfig docConf = beaconConfig.getDocumentConf(docId);
			if (docConf != null) {
				// The reside menu is enabled for the switch page here but disabled for the direct
				// display below.
				fragA.disableResideMenu(false);
				Fragment newFrag = createSwitchFragment(docConf, action,mActDeviceId, screenRegionName, actionId);
				if (newFrag == null) { return false;}
				try {
					FragmentManager fragMan = fragA.getSupportFragmentManager();
					FragmentTransaction trans = fragMan.beginTransaction();
					trans.replace(R.id.content_frame, newFrag);
					trans.commit();
					return true;
				} catch (Exception e) {
					return false;
				}
			} else {
				return false;
			}
		} else {
			List<Integer> resIds = action.getResourceIds();
			if (resIds != null && resIds.size() > 0) {
				boolean hasAR = false;
				for (Integer resId : resIds) {
					ResourceConfig resConf = beaconConfig.getResource(resId);
					if (resConf != null && resConf.getResType() == RessourceType.AR) {
						hasAR = true;
						break;
					}
				}
				fragA.disableResideMenu(true);
				// One AR resource is enough to make the whole surrogate set AR. Example: resources
				// [text, AR, image] give AG_AR; [text, image] give AG_MEDIA.
				ResourceSetType surrogateType = hasAR ? ResourceSetType.AG_AR : ResourceSetType.AG_MEDIA;
				// Id -1 marks this set as built here and not taken from the configuration.
				ResourceSetConfig surrogate = new ResourceSetConfig(-1, surrogateType, resIds);

                // Returns before creating or tracking anything when the activity is going away,
                // still counting as handled.
                if(fragA.isFinishing()){
                    return true;
                }

                String title = "";
				audioGuideDisplayFragment = new AudioGuideDisplayFragment(surrogate,this,false,true,false, action.getId()) ;
				ResourceItem titleResourceItem = audioGuideDisplayFragment.getTitle();
				if (titleResourceItem != null) {
                    title = titleResourceItem.getTitle();
				}
				// Unlike the document path, the display title goes in as action name and the first
				// resource id as device value.
				sendAudioGuideTrackEvent(null, title, null, String.valueOf(resIds.get(0)), screenRegionName, mActDeviceId, actionId);

				try {
					FragmentManager fragMan = fragA.getSupportFragmentManager();
					FragmentTransaction trans = fragMan.beginTransaction();
					trans.replace(R.id.content_frame, audioGuideDisplayFragment);
					trans.commit();
					return true;
				} catch (Exception e) {
					return false;
				}
			} else {
				return true;
			}
		}
	}

	@Override
	public boolean doesListen() {
		// Needs both a startListening call since the last deactivation and this module being the
		// active one in the main activity.
		return (shouldStart && isMyModuleActive(getMainFragment()));
	}


	@Override
	public final Class<? extends Fragment> getFragment() {

		// Several audio guides start on a chooser screen; a single guide starts directly.
		if(showMultiAudioGuide) {
            Log.d("MultiAudioguide","VideoModule"+": "+"getFragment: MultiAudioGuideStartFragment");
            return MultiAudioGuideStartFragment.class;
        } else {
            Log.d("MultiAudioguide","VideoModule"+": "+"getFragment: AudioGuideStartFragment");
            return AudioGuideStartFragment.class;
        }

	}

	@Override
	protected final int getLayout() {
		return R.layout.fragment_audioguide_start;
	}

	/**
	 * Returns null when there is no current activity or it is not a main menu activity, so callers
	 * must check.
	 */
	private MainMenuFragmentActivity getMainFragment() {
		MainMenuFragmentActivity fragA = null; 
		AbstractBeaconActivity actX = BeaconCMSApp.getInstance().getCurrentActivity();
		if ((actX != null) && (MainMenuFragmentActivity.class.isAssignableFrom(actX.getClass()))) {
			fragA = (MainMenuFragmentActivity)actX;
		}
		return fragA;
	}

	/**
	 * Module-level actions are used when present and non-empty. Only otherwise does each audio
	 * guide with actions give its own marker group, labelled with its name plus " Stationen".
	 * Nothing happens before a configuration is loaded.
	 */
	@Override
	public void giveMarkersTo(MapMarkerConsumer consumer) {
		if(null != beaconConfig) {
			ModuleConfig moduleConf = beaconConfig.getModuleConfig("audioguide");
			if(null == moduleConf) {
				return;
			}
			if ((moduleConf.getActions() != null) && (moduleConf.getActions().size() > 0)) {
				provideMarkerActionsForConsumer(consumer, moduleConf.getActions(), "Audioguide Stationen");
			}
			else
			if(null != moduleConf.getAudioguideConfigs()) {
				for(AudioguideConfig curAudioguideConfig : moduleConf.getAudioguideConfigs()) {
					if ((curAudioguideConfig.getActions() != null) && (curAudioguideConfig.getActions().size() > 0)) {
						provideMarkerActionsForConsumer(consumer, curAudioguideConfig.getActions(), curAudioguideConfig.getName() + " Stationen");
					}
				}
			}
		}
	}

	/**
	 * For each proximity action with a marker id, fills the marker's title, text and image from
	 * the action's content and collects it. The consumer is called only if at least one marker was
	 * collected. It also gets those list actions from listAction that have markers, that is, the
	 * lists currently ranged.
	 */
	private void provideMarkerActionsForConsumer(MapMarkerConsumer consumer,
												 List<String> actionIds,
												 String audioguideName) {
		Vector<MarkerConfig> markers = new Vector<MarkerConfig>();
		for (String actionId : actionIds) {
			ResourceItem title = null;
			AbstractAction action = beaconConfig.getActionConf(actionId);
			if (action != null) {
				if (action.getType() == ActionType.PROXIMITY) {
					ProximityAction prox = (ProximityAction)action;
					BeaconCMSApp app = BeaconCMSApp.getInstance();
					app.getCurLangId();
					String curLangCode = app.getCurLanguageCode();
					List<Integer> docs = prox.getDocumentIds();
					String imagePath = null;
					String imageName = null;
					// With documents, title and image come from the header sets of the first
					// document. Without documents, they come from the action's own resources.
					if (docs.size() > 0) {
						Integer docId = docs.get(0);
						DocumentConfig docConf = beaconConfig.getDocumentConf(docId);
						if (docConf != null && beaconConfig != null) {
							List<Integer> sets = docConf.getResourceSets();
							for (Integer setId : sets) {
								ResourceSetConfig set = beaconConfig.getResourceSet(setId);
                                if (set != null && set.isType(ResourceSetType.AG_MEDIA_SELECT_HEADER)) {
                                    List<Integer> res = set.getResources();
                                    if (res != null) {
                                        for (Integer resId : res) {
                                            ResourceConfig resConf = beaconConfig.getResource(resId);
                                            ResourceItem item = resConf.getItemForLanguage(curLangCode);
                                            if (item != null) {
                                                if (resConf.getResType() == RessourceType.TEXT) {
                                                    // A later text item overwrites an earlier one, so
                                                    // the last translated text in the header set gives
                                                    // the title.
                                                    title = item;
                                                }
                                                // first image of the header set is used for the marker
                                                if (resConf.getResType() == RessourceType.IMAGE && imageName == null) {
                                                    imageName = item.getTextOrFile();
                                                    imagePath = helper.getDefaultPathInternal() + "current/";
                                                }
                                            }
                                        }
                                    }
                                }
							
							}
						}
					} else {
						List<Integer> resources = prox.getResourceIds();
						if (resources != null) {
							for (Integer resId : resources) {
								ResourceConfig resConf = beaconConfig.getResource(resId);
                                if (resConf != null) {
                                    ResourceItem item = resConf.getItemForLanguage(curLangCode);
                                    if (item != null) {
                                        if (resConf.getResType() == RessourceType.TEXT) {
                                            title = item;
                                        }
                                        if (resConf.getResType() == RessourceType.IMAGE) {
                                            // Here each image overwrites the previous one, so the
                                            // last translated image is used, unlike the header
                                            // path above.
                                            imageName = item.getTextOrFile();
                                            imagePath = helper.getDefaultPathInternal() + "current/";
                                        }
                                    }
                                }
							}
						}
					}
					if (-1 != prox.getMarkerId()) {
						// A marker is only published when a translated title was found; an image
						// alone is not enough.
						if (title != null) {						
							MarkerConfig markerConfig = beaconConfig.getMapMarker(prox.getMarkerId());
							try {
								markerConfig.setTitle(title.getTitle());
								String userText = title.getTextOrFile();
								markerConfig.setText(userText);
								if ((imageName != null) && (imagePath != null)) {
									markerConfig.setImagePathAndFileName(imagePath, imageName);
								}
							} catch (Exception e) {
								Log.e("MultiAudioguide", "markerConfig Error", e);
							}
							if (prox.getMarkerId() != -1) {
								markers.add(markerConfig);
							}
						}
					}
				}
			}
		}
		Map<BeaconList,ProximityAction> filteredListActions  = new HashMap<BeaconList,ProximityAction>();
		for (Map.Entry<BeaconList,ProximityAction> e : listAction.entrySet()) {
			if (e.getValue().getMarkerId() != -1) {
				filteredListActions.put(e.getKey(), e.getValue());
			}
		}
		if (!markers.isEmpty()) {
			consumer.handleMarkers(markers,audioguideName,filteredListActions);
		}
	}

	/**
	 * Clears videoPlaying first, so updateBackPressedNewContentState sees switching as allowed and
	 * promotes pending new-content beacons. Returns false on an empty stack to let the activity
	 * handle back. Otherwise it shows the popped fragment and returns true.
	 */
	@Override
	public boolean handleOnBackPressed(MainMenuFragmentActivity fragA) {
		videoPlaying = false;
		Log.d("NewContent", "VideoModule" + " handleOnBackPressed: " +
				"isAudioGuideDisplayVisible: " + maySwitch());

		updateBackPressedNewContentState();

		if (fragmentStack.isEmpty()) {
			fragA.disableResideMenu(false);
			return false;
		} else {
			if (fragA != null) {
				fragA.disableResideMenu(false);
				Fragment newFrag = fragmentStack.pop();
				fragA.getSupportFragmentManager().beginTransaction()
						.replace(R.id.content_frame, newFrag).commit();
				return true;
			}
			return true;
		}
	}


	/**
	 * Pushes markers to the consumer right away and always returns true, even when no markers were
	 * produced.
	 */
	@Override
	public boolean isMarkerProviderForMap(MapMarkerConsumer consumer) {
		giveMarkersTo(consumer);
		return true;
	}


	/**
	 * Compares against the same factory name that getFactoryClassName returns; a null activity
	 * counts as inactive.
	 */
	private boolean isMyModuleActive(MainMenuFragmentActivity fragA) {
		if (fragA == null) { return false; }
		return (fragA.isModuleActive("de.lanribex.beacon.basis.modul.video.VideoFactory"));
	}

	@Override
	public boolean isReady() {
		return dynConfLoaded;
	}

	/**
	 * Switching is allowed exactly when no document is showing.
	 */
	private boolean maySwitch() {
		return !this.videoPlaying;
	}

	/**
	* New Content Feature
	*/
	private List<DeviceConfig> lastDiscoveredBeacons = new ArrayList<DeviceConfig>();

	/**
	 * A null list keeps the previous beacons; otherwise the contents are replaced in place.
	 */
	private void setLastDiscoveredBeacon(List<DeviceConfig> beacons) {
		if (beacons != null) {
			Log.d("NewContent", "VideoModule" + " setLastDiscoveredBeacon(List)");
			lastDiscoveredBeacons.clear();
			for (DeviceConfig deviceConfig : beacons) {
			    lastDiscoveredBeacons.add(deviceConfig);
                Log.d("NewContent", "VideoModule" + " " +
                        "setLastDiscoveredBeacon(List): deviceConfig: " +
                        deviceConfig.toString());
            }
		}
	}

	/**
	* New Content Feature
	*/
	private List<DeviceConfig> newContentDiscoveredBeacons = new ArrayList<DeviceConfig>();

	/**
	 * True when any seen beacon with a non-null UUID matches none of the last discovered beacons
	 * by UUID (ignoring case), major and minor. Example: last [U/1/2], seen [u/1/2, U/1/3]: the
	 * second has no match, so the result is true. With no last beacons recorded, the result is
	 * always false.
	 */
	private boolean isNewContent(List<DeviceConfig> seenBeacons) {
		boolean newContent = false;
		try {
			if (seenBeacons != null && lastDiscoveredBeacons.size() > 0) {
				// loop through currently seen beacons
				for (DeviceConfig deviceConfig : seenBeacons) {
					String currentUuid = deviceConfig.getUuid();
					if (currentUuid != null) {
						int currentMajor = deviceConfig.getMa();
						int currentMinor = deviceConfig.getMi();
						// look for beacon in lastDiscoveredBeacons
						boolean match = false;
						for (DeviceConfig lastDiscoveredBeacon : lastDiscoveredBeacons) {
							if (currentUuid.equalsIgnoreCase(lastDiscoveredBeacon.getUuid()) &&
									currentMajor == lastDiscoveredBeacon.getMa() &&
									currentMinor == lastDiscoveredBeacon.getMi()) {
								match = true;
								break;
							}
						}
						if (!match) {
							newContent = true;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("NewContent", "VideoModule" + " isNewContent Exception: " +
                    e.getMessage());
		}
		return newContent;
	}

	/**
	* New Content Feature
	*/
	private void setNewContentDiscoveredBeacons(List<DeviceConfig> beacons) {
		if (beacons != null) {
			Log.d("NewContent", "VideoModule" + " " +
                    "setNewContentDiscoveredBeacons(List)");
			// Replaces the pending new-content beacons in place with the given list.
			newContentDiscoveredBeacons.clear();
			for (DeviceConfig deviceConfig : beacons) {
				newContentDiscoveredBeacons.add(deviceConfig);
				Log.d("NewContent", "VideoModule" + " " +
                        "setNewContentDiscoveredBeacons(List): deviceConfig: " +
						deviceConfig.toString());
			}
		}
	}

	/**
	* New Content Feature
	*/
	private void setNewContentBarVisibility(int newStatus) {
		// newStatus is an Android View visibility constant such as VISIBLE or GONE. Nothing
		// happens when no display fragment or bar view exists, and exceptions are only logged.
		try {
			if (audioGuideDisplayFragment != null) {
				View v = audioGuideDisplayFragment.getNewContentView();
				if (v != null) {
					Log.d("NewContent", "VideoModule" + " setNewContentBarVisibility: " + newStatus);
					v.setVisibility(newStatus);
				}
			}
		} catch (Exception e) {
			Log.e("NewContent", "VideoModule" + " setNewContentBarVisibility Exception: " +
                    e.getMessage());
		}
	}

	/**
	* BeaconObserver
	*/
	@Override
	public void onBeaconLost(Beacon beacon) {
		try {
			Log.d("NewContent", "VideoModule" + " onBeaconLost: " + beacon.toString());
			// The lost beacon is wrapped in a device config with id 0 so it can be compared by
			// UUID, major and minor.
			DeviceConfig deviceConfig = new DeviceConfig(
					0, beacon.getProximityUUID(), beacon.getMajor(), beacon.getMinor());
			List<DeviceConfig> tmpLostBeaconsList = new ArrayList<DeviceConfig>();
			tmpLostBeaconsList.add(deviceConfig);
			// A lost beacon that was not among the last discovered ones is taken to be the pending
			// new content, so the pending list is dropped and the bar hidden.
			updateNewContentLostState(tmpLostBeaconsList);
			if (!maySwitch()) {
				Log.d("NewContent", "VideoModule" + " " +
                        "onBeaconLost: AudioGuideDisplayFragment is visible");
				// While a document is shown and nothing new is pending, the bar is hidden as well.
				if (newContentDiscoveredBeacons.size() == 0) {
					Log.d("NewContent", "VideoModule" + " onBeaconLost: No new content");
					setNewContentBarVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			Log.e("NewContent", "VideoModule" + " onBeaconLost Exception: " + e.getMessage());
		}
	}

	/**
	* onDiscover of Beacon
	*/
	@Override
	public void onDiscover(Beacon beacon) {
		Log.d("NewContent", "VideoModule" + " onDiscover(Beacon): " + beacon.toString());
		DeviceConfig deviceConfig = new DeviceConfig(
				0, beacon.getProximityUUID(), beacon.getMajor(), beacon.getMinor());
		List<DeviceConfig> tmpDiscoveredBeaconsList = new ArrayList<DeviceConfig>();
		tmpDiscoveredBeaconsList.add(deviceConfig);
		// When switching is allowed, the beacon becomes the new reference, pending content is
		// dropped, and each matching device action runs if the measured proximity is good enough.
		// No device source is passed. Otherwise the beacon only feeds the new-content check.
		if (maySwitch()) {
			setLastDiscoveredBeacon(tmpDiscoveredBeaconsList);
			newContentDiscoveredBeacons.clear();
			MainMenuFragmentActivity fragA = getMainFragment();
			if (isMyModuleActive(fragA)) {
				Iterator<DeviceConfig> it = deviceAction.keySet().iterator();
				while (it.hasNext()) {
					DeviceConfig device = it.next();
					if (device.matchesBeacon(beacon)) {
						AbstractAction action = deviceAction.get(device);
						if (action.getType() == ActionType.PROXIMITY) {
							ProximityAction prox = (ProximityAction)action;
							Utils.Proximity actualProx = Utils.computeProximity(beacon);
							if (prox.getActivator().proximityGoodEnough(actualProx)) {
								doAction(fragA, prox,null);
							}
						}
					}
				}
			}
		} else {
			Log.d("NewContent", "VideoModule" + " (Beacon) May not switch");
			updateNewContentState(tmpDiscoveredBeaconsList);
		}
	}

	/**
	* BeaconListener
	*/
	@Override
	public boolean onDiscover(BeaconList seenBeacons) {
		Log.d("NewContent", "VideoModule" + " onDiscover(BeaconList): " + "");
		// When switching is allowed, the list's beacons become the new reference and the list's
		// action is opened. Otherwise the beacons only feed the new-content check. Returns
		// doAction's result, or false when nothing was opened.
		if (maySwitch()) {
			Log.d("Beacon", "VideoModule" + " (BL) May switch");
			if(seenBeacons != null) {
				setLastDiscoveredBeacon(seenBeacons.getBeacons());
            }
			newContentDiscoveredBeacons.clear();
			MainMenuFragmentActivity fragA = getMainFragment();
			if (isMyModuleActive(fragA)) {
				Log.d("Beacon", "VideoModule" + " (BL) Module is active");
				// The list must be a key built by setListActions, and seenBeacons must be non-null
				// with at least one beacon here.
				ProximityAction prox = listAction.get(seenBeacons);
                DeviceConfig deviceConfig = seenBeacons.getBeacons().get(0);
                // Device source is UUID, major and minor of the first beacon joined by "/".
                // Example: major 5 and minor 7 give "<uuid>/5/7".
                String mActDeviceId = TextUtils.join("/",
                        new Vector( Arrays.asList(new String[] {
                                deviceConfig.getUuid(), String.valueOf(deviceConfig.getMa()), String.valueOf(deviceConfig.getMi())
                        })));
                return doAction(fragA, prox,mActDeviceId);

			} else {
				Log.d("Beacon", "VideoModule" + " (BL) Not active");
			}
		} else {
			Log.d("NewContent", "VideoModule" + " (BL) May not switch");
			if (seenBeacons != null) {
				updateNewContentState(seenBeacons.getBeacons());
			}
		}
		return false;
	}

	/**
	* New Content Feature
	*/
	private void updateBackPressedNewContentState() {
		// Moves pending new-content beacons into the reference set so they are not reported again
		// after leaving the document.
		if (maySwitch()) {
			if (newContentDiscoveredBeacons.size() > 0) {
				lastDiscoveredBeacons = new ArrayList<DeviceConfig>(newContentDiscoveredBeacons);
				newContentDiscoveredBeacons.clear();
			}
		}
	}

	/**
	* New Content Feature
	*/
	private void updateNewContentState(List<DeviceConfig> discoveredBeacons) {
		// Shows the bar and remembers the beacons when at least one is unseen; otherwise clears
		// pending beacons and hides the bar.
		if (isNewContent(discoveredBeacons)) {
			setNewContentDiscoveredBeacons(discoveredBeacons);
			setNewContentBarVisibility(View.VISIBLE);
		} else {
			newContentDiscoveredBeacons.clear();
			setNewContentBarVisibility(View.GONE);
		}
	}

	/**
	* New Content Feature
	*/
	private void updateNewContentLostState(List<DeviceConfig> lostBeacons) {
		// Only beacons outside the reference set clear the pending content; losing a known beacon
		// changes nothing.
		if (isNewContent(lostBeacons)) {
			Log.d("NewContent", "VideoModule" + " " +
                    "onBeaconLost: Lost beacons are new content.");
			newContentDiscoveredBeacons.clear();
			setNewContentBarVisibility(View.GONE);
		} else {
			Log.d("NewContent", "VideoModule" + " " +
                    "onBeaconLost: Lost beacons are not new content.");
		}
	}

	@Override
	public boolean outOfSight(BeaconList beacon) {
		Log.d("NewContent", "VideoModule" + " outOfSight: " + "");
		// Leaving range is ignored while a document is showing. Otherwise the back stack is
		// dropped and, while this module is shown, the start screen shown. Returns true even without a main activity.
		if (videoPlaying) {
			return false;
		}
		// The stack is cleared even when this module is not active, so a later back press does not
		// restore old content.
		clearFragmentStack();
			MainMenuFragmentActivity fragA = getMainFragment();
			if (isMyModuleActive(fragA)) {
                fragA.getSupportFragmentManager().beginTransaction().replace(
                        R.id.content_frame,
                        new AudioGuideStartFragment(true)
                ).commit();
			}
			return true;
	}

	private void clearListActions() {
		listAction.clear();
	}

	public void clearFragmentStack() {
		fragmentStack.clear();
	}
	
	public void pushFragment(Fragment frag) {
		fragmentStack.push(frag);
	}

	@Override
	public void register(ModuleReadyStateListener listener) {
		this.readyStateListeners.add(listener);
	}

	/**
	 * Detail info starts with the two fixed entries and then adds the page title and action name
	 * when non-null. Example: title "X" and action null give ["de", "audioguide", "X"]. The other
	 * arguments go to the tracking manager unchanged.
	 */
	private void sendAudioGuideTrackEvent(String aPageTitle, String aActionName,
			String aDeviceId, String aDeviceValue, String aDeviceType,
			String aDeviceSource, String aDeviceStation) {
		List<String> detailInfoList = new Vector<String>(
				Arrays.asList(new String[] { "de", "audioguide" }));
		if (null != aPageTitle) {
			detailInfoList.add(aPageTitle);
		}

		if (null != aActionName) {
			detailInfoList.add(aActionName);
		}

		BeaconCMSApp.getInstance().getTrackingManager()
				.trackAudioGuideEvent(aDeviceId, aDeviceValue, aDeviceType,
						aDeviceSource, aDeviceStation, detailInfoList);
	}

	public void showingDocument(boolean show) {
		// Called by the display fragments; while true, discoveries are tracked as new content and
		// not opened.
		videoPlaying = show;
		Log.d("Beacon", "VideoModule" + " showingDocument: videoPlaying: " + videoPlaying);
	}

	/**
	 * Attaches this module to every current beacon list and enables doesListen. The manager is
	 * connected and ranging started only if it is not already connected.
	 */
	public void startListening() {

		for (BeaconList list : listAction.keySet()) {
			list.setListener(this);
		}
        shouldStart = true;

		if(!BMWrapper.instance().isConnected()) {
			BMWrapper.instance().connect();
            BMWrapper.instance().updateRanging();
            AudioguideBeaconManager.instance().doRange(true);
		}
	}

	@Override
	public void unRegister(ModuleReadyStateListener listener) {
		this.readyStateListeners.remove(listener);
	}

	/**
	 * The favorite key is the guide name and station id joined by ":", for example "Tour:4". The
	 * stored state is flipped and the new state returned. The current activity must be the main
	 * menu activity.
	 */
	public boolean updateFavoriteState(int curID, String audioguideName) {
		FavoriteAGPreferencesManager m = FavoriteAGPreferencesManager.getInstance(getMainFragment().getApplicationContext());

		Boolean isThisAFav = null;

		if (m != null) {
			isThisAFav = m.isProxAFavoriteIndex(audioguideName+":"+curID);
			if (isThisAFav) {
				m.setProxAFavoriteIndex(false,audioguideName+":"+curID);
			} else {
				m.setProxAFavoriteIndex(true,audioguideName+":"+curID);
			}
		}

		Log.i("Update Favo FROM", "curID"+audioguideName+":"+curID + " IsFAv: "+isThisAFav);

		return m.isProxAFavoriteIndex(audioguideName+":"+curID);
	}

	/**
	 * Only shows the stored state as a filled or empty icon; nothing is changed.
	 */
	public void updateFavoriteStateFirst(int curID, String audioguideName, ImageView imageView) {
        FavoriteAGPreferencesManager m = FavoriteAGPreferencesManager.getInstance(getMainFragment().getApplicationContext());
        if (m.isProxAFavoriteIndex(audioguideName+":"+curID)) {
			imageView.setImageResource(R.drawable.ic_fav_true);
		} else {
			imageView.setImageResource(R.drawable.ic_fav_false);
		}
	}

	/**
	 * Registers the audioguide beacon manager, clears its lists and stores the new config before
	 * any setListActions call, since that method needs beaconConfig. Multi mode is used only when
	 * the module has no action list but has guide configs. A single guide is ranged at once with
	 * its own id; several guides wait for a choice.
	 */
	private void useConf(ModuleConfig moduleConfig,BeaconConfig newConfig) {
        BMWrapper.instance().addAdditionalManager(AudioguideBeaconManager.instance());
        AudioguideBeaconManager.instance().clearBeaconLists(true);
		this.beaconConfig = newConfig;
		this.audioguideConfigList = moduleConfig.getAudioguideConfigs();
        List<String> actions = moduleConfig.getActions();
        if((actions == null) && (this.audioguideConfigList != null)) {

            Log.d("MultiAudioguide","VideoModule"+": "+"Use multi audioguide.");

            if(this.audioguideConfigList.size() == 1) {
                showMultiAudioGuide = false;
                setListActions(
                        this.audioguideConfigList.get(0).getActions(),
                        this.audioguideConfigList.get(0).getId()
                );
            } else {
                showMultiAudioGuide = true;
            }

        } else {
            Log.d("MultiAudioguide","VideoModule"+": "+"Use single audioguide.");

            showMultiAudioGuide = false;
            setListActions(moduleConfig.getActions(),-1);
        }

        boolean audioguideIsAvailable = false;
        // Example: guide 7 was chosen before. A new config with guides 3 and 7, where 7 has
        // actions, ranges 7 again. A config with guides 3 and 9 resets the choice to -1 and shows
        // the chooser screen.
        if(showMultiAudioGuide && (lastAudioGuideID > -1)) {

            // restore the previously chosen audioguide if it still exists in the new config
            if((null != this.audioguideConfigList) && (this.audioguideConfigList.size() > 1)) {
                for(AudioguideConfig curAudioguideConf : this.audioguideConfigList) {
                    if(null == curAudioguideConf) {
                        continue;
                    }
                    List<String> curActionList = curAudioguideConf.getActions();
                    if((null != curActionList) && (curActionList.size() > 0)) {
                        if(curAudioguideConf.getId() == lastAudioGuideID) {
                            setListActions(curActionList,lastAudioGuideID);
                            audioguideIsAvailable = true;
                            break;
                        }
                    }
                }
                // The saved guide is gone, so back stack, list actions and choice are reset before
                // the chooser is shown.
                if(!audioguideIsAvailable) {
                    clearFragmentStack();
                    lastAudioGuideID = -1;
                    lastAction = null;
                    listAction.clear();
                    MainMenuFragmentActivity fragA = getMainFragment();
                    if (fragA != null) {
                        FragmentManager trixMan = fragA.getSupportFragmentManager();
                        FragmentTransaction trix = trixMan.beginTransaction();

                        Fragment newFrag = new MultiAudioGuideStartFragment(true,this);

                        trix.replace(R.id.content_frame, newFrag).commit();
                    }
                }
            }
        }

        Log.d("MultiAudioguide","VideoModule: useConf - listAction.size: "+listAction.size());

    }

    public BeaconConfig getBeaconConfig() {
        return beaconConfig;
    }

    /**
     * Records the guide id first, then rebuilds both the local map and the manager's lists. Each
     * region of each proximity action gives one beacon list with all of the region's devices.
     * Example: an action with regions [1, 2], where region 1 has devices [10, 11], yields two
     * lists, the first with both devices. A null or empty list, or no config, leaves everything
     * cleared.
     */
    public void setListActions(List<String> list, int audioguideID) {

        Log.d("MultiAudioguide","VideoModule"+": "+"setListActions");

        this.lastAudioGuideID = audioguideID;

        clearListActions();
        AudioguideBeaconManager m = AudioguideBeaconManager.instance();
        m.clearBeaconLists(false);
		if (list != null && list.size() != 0 && null != this.beaconConfig) {
            Log.d("MultiAudioguide", "VideoModule: setListActions: new actionList.size: " + list.size());

            for (String actionId : list) {
                AbstractAction action = this.beaconConfig.getActionConf(actionId);
                // Actions that are missing or not of the proximity type are skipped.
                if (action != null && action.getType() == ActionType.PROXIMITY) {
                    ProximityAction prox = (ProximityAction) action;
                    List<Integer> regionIds = prox.getRegionIds();
                    for (Integer actRegionId : regionIds) {
                        RegionConfig regConf = this.beaconConfig.getRegionConf(actRegionId);

                        // provide beaconlists
                        BeaconList.Builder builder = BeaconList.create().withProximity(prox.getActivator())
                                .withTime(3).withListener(this, "ag");
                        List<Integer> devIds = regConf.getDeviceIds();
                        for (Integer actdevId : devIds) {
                            DeviceConfig deviceConf = this.beaconConfig.getDevice(actdevId);
                            builder = builder.withBeacon(deviceConf);
                        }
                        BeaconList beaconList = builder.build();
                        listAction.put(beaconList, prox);
                        m.addBeaconList(beaconList, false);
                    }
                }
            }
            // The manager's ranging is always refreshed. Global ranging is only updated when at
            // least one list was built.
            m.updateRanging();
            if (listAction.size() > 0) {
                BMWrapper.instance().updateRanging();
                AudioguideBeaconManager.instance().doRange(true);
            }
		}
    }

	public boolean shouldAudioBeCapped() {
		return capAudio;
	}

    @Override
    protected final String getFactoryClassName() {
        // Must match the name checked in isMyModuleActive, or the module never counts as active.
        return "de.lanribex.beacon.basis.modul.video.VideoFactory";
    }

	/**
	 * Returns null, since this module only provides markers and does not consume them.
	 */
	@Override
	public MapMarkerConsumer getConsumer() {
		return null;
	}

	@Override
	public boolean isMarkerConsumer() {
		return false;
	}

	@Override
	public boolean isMenuSwipeAllowed() {
		return true;
	}
}
