/*
 * Builds the favorites list of the audio guide from the app configuration. acceptConfig collects
 * the audioguide proximity actions into listActions. initListView keeps those that are favorites,
 * and createListRowContent turns them into four parallel lists: row text and image, resource set,
 * action id, and video flag. An AudioGuideListAdapter reads those lists, and a row click opens an
 * AudioGuideDisplayFragment in place of the list, using the shared video module.
 */
package de.lanribex.beacon.basis.modul.audioguidelist;

import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.lanribex.beacon.basis.AbstractBeaconActivity;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.main.action.AbstractAction;
import de.lanribex.beacon.basis.main.action.ActionType;
import de.lanribex.beacon.basis.main.action.ProximityAction;
import de.lanribex.beacon.basis.main.config.AudioguideConfig;
import de.lanribex.beacon.basis.main.config.BeaconConfig;
import de.lanribex.beacon.basis.main.config.DocumentConfig;
import de.lanribex.beacon.basis.main.config.ModuleConfig;
import de.lanribex.beacon.basis.main.config.ResourceConfig;
import de.lanribex.beacon.basis.main.config.ResourceItem;
import de.lanribex.beacon.basis.main.config.ResourceSetConfig;
import de.lanribex.beacon.basis.main.config.ResourceSetType;
import de.lanribex.beacon.basis.main.config.RessourceType;
import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;
import de.lanribex.beacon.basis.modul.video.AudioGuideDisplayFragment;
import de.lanribex.beacon.basis.modul.video.FavoriteAGPreferencesManager;
import de.lanribex.beacon.basis.modul.video.VideoModule;
import de.lanribex.beacon.basis.utils.Helper;

import java.util.List;
import java.util.Vector;

public class AudioGuideListModule extends AbstractModule {
	private static final String LOGTAG = "AudioGuideList";
	/**
	 * Every proximity action of the audioguide module from the last config. Filled by useConf.
	 */
	private List<ProximityAction> listActions = new Vector<ProximityAction>();
	/**
	 * The subset of listActions that has at least one favorite. Refilled on each initListView
	 * call.
	 */
	List<ProximityAction> actions = new Vector<ProximityAction>();
	/**
	 * These four lists are filled index by index and handed by reference to the adapter. Each
	 * initListView call clears them and refills them before building a new adapter.
	 */
	private List<Pair<String, Pair<String, String>>> titleImagePath = new Vector<Pair<String, Pair<String, String>>>();
	private List<ResourceSetConfig> listResCfgs = new Vector<ResourceSetConfig>();
    private List<String> listPActionIds = new Vector<String>();
    private List<Boolean> listIsVideo = new Vector<Boolean>();
	private VideoModule videoModule;

    public AudioGuideListModule(String iconName, String title,
            int showInMenu, int showInStartPage) {

        super(iconName, title, showInMenu, showInStartPage);

        // The video module is looked up under its factory key when this module is constructed.
        // handleOnBackPressed and the item click use it.
        videoModule = (VideoModule) BeaconCMSApp.getInstance()
                .getModule("de.lanribex.beacon.basis.modul.video.VideoFactory");
    }

    @Override
	public final boolean acceptConfig(final BeaconConfig config) {
		// useConf runs only when the config has an audioguide module section. The method returns
		// false either way.
		if (config.hasConfigForModule("audioguide")) {
			useConf(config.getModuleConfig("audioguide"), config);
		}

		return false;
	}


	/**
	 * Erstellt den InhaltsString fuer den Listenrow. Holt sich aus dem Content
	 * Config anhand der Resource IDs die ResourceItems, von denen der Title und
	 * das Image genommen wird.
	 */
	private void createListRowContent(Helper h) {
		BeaconConfig config = BeaconCMSApp.getInstance().getCurrentConfig();
		BeaconCMSApp.getInstance().getCurLangId();
		String curLangCode = BeaconCMSApp.getInstance().getCurLanguageCode();

		List<Integer> resourceIds;
		String imageFilePath = null;
		ResourceItem rItem = null;
		ResourceSetConfig resSetCfg;
		String imgFile = null;
        String textOrTitle = null;
        boolean isVideo = false;
        boolean isVideoFav = false;
		// Each action takes one of two paths. An action with resource ids gives one row. An action
		// without them gives one row per favorite resource set of its first document.
		for (ProximityAction a : actions) {
			
			// aktionen wo nur resource_ids angegeben wurde ohne dokument_id z.b. Garagentor
			resourceIds = a.getResourceIds();
			if (resourceIds.size() > 0) {
				// The id -1 marks a resource set made up from the action's own resource ids.
				// initListView checks favorites for such actions with -1 as well.
				resSetCfg = new ResourceSetConfig(-1,
						ResourceSetType.AG_MEDIA, resourceIds);

                // damit keine alten Daten verwendet werden, text, imagefile und videoaudiochecker resetten
                rItem = null;
                imgFile = null;
                imageFilePath = null;
                isVideo = false;
				// If config is null, the row is still added with no title, no image and the audio
				// icon.
				if (config != null) {
					List<Integer> resList = resSetCfg.getResources();

					// TODO check if there is always an audio or video
					// resource given
					for (Integer resId : resList) {
						// Within one action a later TEXT resource overrides an earlier one, and
						// the same holds for IMAGE and for the VIDEO/AUDIO flag. Example:
						// resources [TEXT 5, IMAGE 7, VIDEO 9] give the title of 5, the file of 7
						// under "<internal>/current/", and the video icon.
						ResourceConfig resCfg = config.getResource(resId);

						if (resCfg.getResType() == RessourceType.TEXT) {
							rItem = resCfg.getItemForLanguage(curLangCode);
						} else if (resCfg.getResType() == RessourceType.IMAGE) {
							ResourceItem imgItem = resCfg.getItemForLanguage(curLangCode);
                            if (imgItem != null)
                                imgFile = imgItem.getTextOrFile();
							// The directory is set even when the image has no item in the current
							// language, so a row can have a directory but a null file.
							imageFilePath = h.getDefaultPathInternal()
									+ "current/";
						} else if (resCfg.getResType() == RessourceType.VIDEO) {
                            isVideo = true;
                        } else if (resCfg.getResType() == RessourceType.AUDIO) {
                            isVideo = false;
                        }
					}
				}
				// The title comes from a TEXT resource in the current language; without one the
				// row has no title.
				titleImagePath.add(new Pair<String, Pair<String, String>>(rItem != null ? rItem.getTitle() : null, new Pair<String, String>(imageFilePath, imgFile))); 
				// All four lists grow together here, which keeps the adapter's positions aligned.
				listResCfgs.add(resSetCfg);
				listIsVideo.add(isVideo);
				listPActionIds.add(a.getId());
				// aktionen wo die dokument id angegeben wurde.
			} else {
				List<Integer> dokIds = a.getDocumentIds();
				// es wird angenommen, daß auf jedem exponat nur ein
				// audioguidedokument liegt.
				DocumentConfig docConfig = config.getDocumentConf(dokIds.get(0));
				List<Integer> resourceSetIds = docConfig.getResourceSets();

				for (Integer resSetId : resourceSetIds) {
					// Only favorite resource sets become rows, so one action can give several rows
					// or none.
					if (a.isFavorite(BeaconCMSApp.getInstance()
							.getApplicationContext(), resSetId)) {
						// damit keine alten Daten verwendet werden, text, imagefile und videoaudiochecker resetten
						imgFile = null;
						imageFilePath = null;
						textOrTitle = null;
						isVideoFav = false;
						resSetCfg = config.getResourceSet(resSetId);
						// A set that is not of type AG_MEDIA is still added as a row, with a null
						// title and image.
						if (resSetCfg.isType(ResourceSetType.AG_MEDIA)) {
							for (Integer id : resSetCfg.getResources()) {
								ResourceConfig resCfg = config.getResource(id);

								rItem = resCfg.getItemForLanguage(curLangCode);
                                // A resource with no item in the current language is skipped, so
                                // it neither sets a title nor changes the video flag.
                                if (rItem == null) {
                                    continue;
                                }

								if (resCfg.getResType() == RessourceType.TEXT) {
                                    textOrTitle = rItem.getTitle();
								} else if (resCfg.getResType() == RessourceType.IMAGE) {
                                    imgFile = rItem.getTextOrFile();

                                    // Rows point to images under the internal default path plus
                                    // "current/". The adapter loads them with the same Helper.
                                    imageFilePath = h.getDefaultPathInternal() + "current/";
                                } else if (resCfg.getResType() == RessourceType.VIDEO) {
                                    isVideoFav = true;
                                } else if (resCfg.getResType() == RessourceType.AUDIO) {
                                    isVideoFav = false;
                                }
							}
						}						
						titleImagePath.add(new Pair<String, Pair<String, String>>(textOrTitle, 
                                new Pair<String, String>(imageFilePath, imgFile)));
						listResCfgs.add(resSetCfg);
						listIsVideo.add(isVideoFav);
						listPActionIds.add(a.getId());
					}
				}
			}
		}
	}

	@Override
    public final Class<? extends Fragment> getFragment() {
		return AudioGuideListFragment.class;
	}

	@Override
    protected final int getLayout() {
		return R.layout.fragment_ag_list_exponate;
	}

    /**
     * Returns the current activity only when it is a MainMenuFragmentActivity, and null otherwise.
     * The click handler depends on that activity's fragment manager.
     */
    private MainMenuFragmentActivity getMainFragment() {
        AbstractBeaconActivity abstractActivity = BeaconCMSApp.getInstance()
                .getCurrentActivity();
        MainMenuFragmentActivity fragAct = null;
        if (abstractActivity != null) {
            if (MainMenuFragmentActivity.class
                    .isAssignableFrom(abstractActivity.getClass())) {
                fragAct = (MainMenuFragmentActivity) abstractActivity;
            }
        }

        if (fragAct != null) {
            return fragAct;
        }
        return null;
    }

    @Override
    public boolean handleOnBackPressed(final MainMenuFragmentActivity fragmentActivity) {
        // Back handling is passed entirely to the video module, which also receives the list
        // fragment in pushFragment when a row is clicked.
        return videoModule.handleOnBackPressed(fragmentActivity);
    }
	
	/**
	 * Rebuilds all row state from listActions and the stored favorites, then sets a new adapter
	 * and click listener on the given list view. Callers must have run acceptConfig first, or
	 * listActions is empty.
	 */
	public void initListView(ListView lvExponatActions, final Context context, final Fragment f) {

		BeaconConfig config = BeaconCMSApp.getInstance().getCurrentConfig();
		// The old adapter shares these lists. The new adapter is set right after they are
		// refilled.
		titleImagePath.clear();
		actions.clear();
		listPActionIds.clear();
		listIsVideo.clear();
		listResCfgs.clear();
		for (ProximityAction a : listActions) {
			// An action with a document counts as a favorite if any resource set of its first
			// document is one. The break keeps the action from being added more than once.
			if (a.getDocumentIds().size() > 0) {
				DocumentConfig dConfig = config.getDocumentConf(a
						.getDocumentIds().get(0));
				if (dConfig != null) {
					for (Integer resIds : dConfig.getResourceSets()) {
						if (a.isFavorite(context, resIds)) {
							actions.add(a);
							break;
						}
					}
				}
			} else if (a.isFavorite(context, -1)) {
				actions.add(a);
			}
		}
		
		Helper h = Helper.getInstance(context);
		createListRowContent(h);

        final AudioGuideListAdapter adapter = new AudioGuideListAdapter(context, titleImagePath,
                listResCfgs, listPActionIds, listIsVideo, Helper.getInstance(context));
		lvExponatActions.setAdapter(adapter);
		lvExponatActions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
			public void onItemClick(final AdapterView<?> parent, 
					final View view, final int position, final long id) {
				// Logs the action id of the clicked row at error level.
				Log.e(LOGTAG, adapter.getItem(position).first);
                AudioGuideDisplayFragment newFrag;
                ResourceSetConfig resSetCfg = adapter.getItem(position).second;
                newFrag = new AudioGuideDisplayFragment(resSetCfg, videoModule, false, true, false, adapter.getItem(position).first);

                // The list fragment goes to the video module before the replace happens.
                videoModule.pushFragment(f);

				try {
					// If there is no MainMenuFragmentActivity, getMainFragment returns null. The
					// exception that follows is caught, and the display fragment is not shown.
					FragmentManager fm = getMainFragment()
							.getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
                    // The display fragment replaces whatever is in content_frame, which here is
                    // the list itself.
                    ft.replace(R.id.content_frame, newFrag);
					ft.commit();

				} catch (Exception ex) {

				}
			}
		});
	}

    protected void resetFavorites(Context context) {
        // Clears every stored favorite through the shared preferences manager. The caller must
        // rebuild the list afterwards to show the change.
        FavoriteAGPreferencesManager.getInstance(context).resetFavorites();
    }

    /**
     * Collects the proximity actions that belong to the audioguide module, taking each only once.
     */
    private void useConf(ModuleConfig module, BeaconConfig config) {
		listActions.clear();
		listPActionIds.clear();
		listResCfgs.clear();

		// Without actions of its own, the module's audioguides give them.
		List<String> actionIds = module.getActions();
		// Example: with no actions of its own and two audioguides listing [a1, a2] and [a2, a3],
		// actionIds becomes [a1, a2, a2, a3].
		if ((actionIds == null || actionIds.size() == 0) && module.getAudioguideConfigs() != null) {
			actionIds = new Vector<String>();
			for (AudioguideConfig agc : module.getAudioguideConfigs()) {
				if (agc.getActions() != null) actionIds.addAll(agc.getActions());
			}
		}
		if (actionIds != null && actionIds.size() != 0) {
			for (String s : actionIds) {
				AbstractAction action = config.getActionConf(s);
				// Only proximity actions whose module is "audioguide", in any letter case, are
				// kept. The contains check, which uses equals, drops repeats such as the second
				// a2.
				if (action.getType() == ActionType.PROXIMITY
						&& action.getModule().equalsIgnoreCase("audioguide")) {
					if (!listActions.contains(action)) {
						listActions.add((ProximityAction) action);
					}
				}
			}
		}
	}

    @Override
    public MapMarkerConsumer getConsumer() {
        // The module neither consumes nor provides map markers, so it returns null here and false
        // in the two checks below.
        return null;
    }

    @Override
    protected final String getFactoryClassName() {
        // This must equal AudioGuideListFactory.getModuleType, the key under which the fragment
        // looks the module up.
        return "de.lanribex.beacon.basis.modul.audioguidelist.AudioGuideListFactory";
    }

    @Override
    public boolean isMarkerConsumer() {
        return false;
    }

    @Override
    public boolean isMarkerProviderForMap(MapMarkerConsumer consumer) {
        return false;
    }
}
