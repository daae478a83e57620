/*
 * Turns config entries into ChallengeGroup objects and keeps the app's shared challenge state in
 * one lazily created instance. createChallengeGroup is static and only builds a group from a
 * ChallengeConfig and the BeaconConfig; callers add the result with addChallengeGroup. The same
 * instance also remembers the current group and whether play mode is on, both through plain
 * accessors.
 */
package de.lanribex.beacon.basis.modul.multichallenge.model;

import android.util.Log;

import de.lanribex.beacon.basis.main.action.AbstractAction;
import de.lanribex.beacon.basis.main.config.BeaconConfig;
import de.lanribex.beacon.basis.main.config.ChallengeConfig;
import de.lanribex.beacon.basis.main.config.DeviceConfig;
import de.lanribex.beacon.basis.main.config.ResourceConfig;
import de.lanribex.beacon.basis.main.config.ResourceItem;
import de.lanribex.beacon.basis.main.config.ResourceSetConfig;
import de.lanribex.beacon.basis.main.config.RessourceType;
import de.lanribex.beacon.basis.modul.multichallenge.util.ResourceItemLocaleHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The challenge groups of the config, the group being played and the play mode.
 */
public class MultiChallenge {

    private static final String TAG = "MultiChallenge";
    private static MultiChallenge instance;

    /**
     * This live list is what getChallengeGroupList returns, so callers see later adds and clears.
     */
    private final List<ChallengeGroup> challengeGroupList = new ArrayList<ChallengeGroup>();
    /**
     * Null until a group is set.
     */
    private ChallengeGroup currentChallengeGroup;
    private boolean isPlayMode = false;

    public static MultiChallenge getInstance() {
        if (instance == null) {
            instance = new MultiChallenge();
        }
        return instance;
    }

    private MultiChallenge() {
    }

    /**
     * Title, text and image of the group come from its resource set (TEXT: title and text, IMAGE:
     * file name). Each action of the group is one item: the first device of its first region is
     * the beacon; of its resources the first TEXT gives title and question, the second TEXT the
     * answer, the first IMAGE the question image and the second IMAGE the answer image. Actions
     * without a beacon are left out. Items are numbered by their position in the group.
     */
    public static ChallengeGroup createChallengeGroup(ChallengeConfig challengeConfig, BeaconConfig beaconConfig) {
        // Defaults used when the resource set gives nothing: the config's name, empty text and an
        // empty image file name.
        String title = challengeConfig.getName();
        String text = "";
        String imagePath = "";

        ResourceSetConfig resourceSet = beaconConfig.getResourceSet(challengeConfig.getResourceSet());
        if (resourceSet != null && resourceSet.getResources() != null) {
            // A later resource overrides an earlier one wherever its value is not null. A TEXT
            // with title "A" followed by a TEXT with title null and text "B" gives title "A" and
            // text "B".
            for (Integer resourceId : resourceSet.getResources()) {
                ResourceItem item = getItem(beaconConfig, resourceId);
                // Ids with no resource config, or with no localized item, are skipped.
                if (item == null) {
                    continue;
                }
                // This is not null, because getItem has just returned an item for the same id.
                ResourceConfig resource = beaconConfig.getResource(resourceId);
                if (resource.getResType() == RessourceType.TEXT) {
                    title = item.getTitle() != null ? item.getTitle() : title;
                    text = item.getTextOrFile() != null ? item.getTextOrFile() : text;
                } else if (resource.getResType() == RessourceType.IMAGE) {
                    imagePath = item.getTextOrFile() != null ? item.getTextOrFile() : imagePath;
                }
            }
        }

        List<ChallengeGroupItem> items = new ArrayList<ChallengeGroupItem>();
        List<String> actions = challengeConfig.getActions();
        if (actions != null) {
            // i counts every action, skipped ones included, and becomes the item id.
            for (int i = 0; i < actions.size(); i++) {
                // If no action config is found and null comes back, getBeaconDevice fails inside
                // its try and the action is skipped like one without a beacon.
                AbstractAction action = beaconConfig.getActionConf(actions.get(i));
                BeaconDevice beaconDevice = getBeaconDevice(beaconConfig, action);
                if (beaconDevice == null) {
                    Log.w(TAG, "createChallengeGroup: no beacon for action " + actions.get(i));
                    continue;
                }
                List<String> texts = new ArrayList<String>();
                List<String> images = new ArrayList<String>();
                String itemTitle = "";
                if (action.getResourceIds() != null) {
                    for (Integer resourceId : action.getResourceIds()) {
                        ResourceItem item = getItem(beaconConfig, resourceId);
                        if (item == null) {
                            continue;
                        }
                        RessourceType type = beaconConfig.getResource(resourceId).getResType();
                        if (type == RessourceType.TEXT) {
                            // Only the first TEXT can set the title: if its title is null, the
                            // item title stays empty even when a later TEXT has one.
                            if (texts.isEmpty() && item.getTitle() != null) {
                                itemTitle = item.getTitle();
                            }
                            // A null text is added as is, so the question or answer can be null
                            // rather than empty.
                            texts.add(item.getTextOrFile());
                        } else if (type == RessourceType.IMAGE) {
                            images.add(item.getTextOrFile());
                        }
                    }
                }
                // Missing texts become empty strings and missing images become null; a third TEXT
                // or IMAGE is ignored.
                items.add(new ChallengeGroupItem(i, challengeConfig.getId(), itemTitle,
                        texts.size() > 0 ? texts.get(0) : "", texts.size() > 1 ? texts.get(1) : "",
                        images.size() > 0 ? images.get(0) : null, images.size() > 1 ? images.get(1) : null,
                        beaconDevice));
            }
        }
        // The group and each of its items carry the config id.
        return new ChallengeGroup(challengeConfig.getId(), title, text, imagePath, items);
    }

    private static ResourceItem getItem(BeaconConfig beaconConfig, Integer resourceId) {
        ResourceConfig resource = beaconConfig.getResource(resourceId);
        if (resource == null) {
            return null;
        }
        // ResourceItemLocaleHelper decides which locale's item is returned.
        return ResourceItemLocaleHelper.getLocalizedResourceItem(resource);
    }

    private static BeaconDevice getBeaconDevice(BeaconConfig beaconConfig, AbstractAction action) {
        // Any failure along the chain, such as empty region or device lists, a missing region or
        // device config or a null action, ends in null, which the caller treats as no beacon.
        try {
            Integer deviceId = beaconConfig.getRegionConf(action.getRegionIds().get(0)).getDeviceIds().get(0);
            DeviceConfig device = beaconConfig.getDevice(deviceId);
            // The device's getMi value is stored as the minor id next to the config device id.
            return new BeaconDevice(deviceId, device.getMi());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Removes all groups but leaves the current group and play mode as they are.
     */
    public void clearChallengeGroup() {
        challengeGroupList.clear();
    }

    public void addChallengeGroup(ChallengeGroup challengeGroup) {
        challengeGroupList.add(challengeGroup);
    }

    public List<ChallengeGroup> getChallengeGroupList() {
        return challengeGroupList;
    }

    public ChallengeGroup getCurrentChallengeGroup() {
        return currentChallengeGroup;
    }

    public void setCurrentChallengeGroup(ChallengeGroup challengeGroup) {
        this.currentChallengeGroup = challengeGroup;
    }

    public boolean isPlayMode() {
        return isPlayMode;
    }

    public void setIsPlayMode(boolean isPlayMode) {
        this.isPlayMode = isPlayMode;
    }
}
