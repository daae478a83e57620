/*
 * Collects the parsed config sections in maps keyed by integer id, except actions, which are keyed
 * by string. The add methods fill these maps; the getters read single entries or, for modules,
 * search by type. isUpdateFor orders two configs by their modification strings. checkLocalFiles
 * flags the resource items whose files already sit in internal storage.
 */
package de.lanribex.beacon.basis.main.config;

import android.content.Context;
import android.util.Log;

import de.lanribex.beacon.basis.main.action.AbstractAction;
import de.lanribex.beacon.basis.utils.Helper;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The whole parsed CMS config. Absent sections stay empty maps, never null.
 */
public class BeaconConfig {

    private final String modDate;
    private String folderPath;
    private final List<String> languages = new Vector<String>();
    private final Map<Integer, ResourceConfig> resources = new HashMap<Integer, ResourceConfig>();
    private final Map<Integer, RegionConfig> regions = new HashMap<Integer, RegionConfig>();
    private final Map<Integer, DeviceConfig> devices = new HashMap<Integer, DeviceConfig>();
    private final Map<Integer, MarkerConfig> markers = new HashMap<Integer, MarkerConfig>();
    private final Map<String, AbstractAction> actions = new HashMap<String, AbstractAction>();
    private final Map<Integer, ModuleConfig> modules = new HashMap<Integer, ModuleConfig>();
    private final Map<Integer, DocumentConfig> documents = new HashMap<Integer, DocumentConfig>();
    private final Map<Integer, ResourceSetConfig> resourceSets = new HashMap<Integer, ResourceSetConfig>();

    public BeaconConfig(String modDate) {
        this.modDate = modDate;
    }

    public String modDate() {
        return modDate;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public void addLanguages(List<String> l) {
        languages.addAll(l);
    }

    public void addRes(Map<Integer, ResourceConfig> m) {
        // putAll lets a later entry with an existing id replace the earlier one; the same holds
        // for every add method.
        resources.putAll(m);
    }

    public void addRegions(Map<Integer, RegionConfig> m) {
        regions.putAll(m);
    }

    public void addDevices(Map<Integer, DeviceConfig> m) {
        devices.putAll(m);
    }

    public void addMarkers(Map<Integer, MarkerConfig> m) {
        markers.putAll(m);
    }

    public void addActions(Map<String, AbstractAction> m) {
        actions.putAll(m);
    }

    public void addModules(Map<Integer, ModuleConfig> m) {
        modules.putAll(m);
    }

    public void addDocuments(Map<Integer, DocumentConfig> m) {
        documents.putAll(m);
    }

    public void addResourceSets(Map<Integer, ResourceSetConfig> m) {
        resourceSets.putAll(m);
    }

    /**
     * True when this config is newer than the other one (modDate compared as a sortable string).
     * An equal modDate is no update; a missing other config is.
     */
    public boolean isUpdateFor(BeaconConfig other) {
        // The comparison is plain string order: "b" against "a" gives true and "a" against "a"
        // gives false. It follows time order only when both strings share one fixed-width format,
        // since "9" sorts after "10".
        if (other == null || other.modDate == null) {
            return true;
        }
        // A config without a date is never an update for one that has a date.
        if (modDate == null) {
            return false;
        }
        return modDate.compareTo(other.modDate) > 0;
    }

    /**
     * Marks every FILE item (of the language, else "de") whose local file exists in
     * folders[from] as internal. False when any of these files is missing.
     */
    public boolean checkLocalFiles(int from, String[] folders, Context ctx, String lang) {
        String root = Helper.getInstance(ctx).getDefaultPathInternal();
        boolean complete = true;
        for (ResourceConfig res : resources.values()) {
            // Resources with an item for neither the language nor "de" are skipped and do not make
            // the result false.
            ResourceItem item = res.getLocalizedResItem(lang, "de");
            if (item == null) {
                continue;
            }
            if (new File(root, folders[from] + "/" + item.buildLocalFileName()).exists()) {
                // Flags are only ever set to true here, so an item flagged by an earlier call
                // stays flagged.
                item.setInternalFile(true);
            } else {
                Log.i("Config", "Missing local file: " + item.buildLocalFileName());
                // The loop goes on after a miss, so every present file is still flagged and every
                // missing one logged.
                complete = false;
            }
        }
        return complete;
    }

    public Map<Integer, ResourceConfig> getResources() {
        // Returns the live map, so changes made by a caller change this config.
        return resources;
    }

    public ResourceConfig getResource(Integer id) {
        return resources.get(id);
    }

    /**
     * The first module whose type equals the argument, ignoring case; null if there is none.
     */
    public ModuleConfig getModuleConfig(String type) {
        // HashMap order is unspecified, so with several modules of one type the one returned is
        // not fixed.
        for (ModuleConfig m : modules.values()) {
            if (m.getType() != null && m.getType().equalsIgnoreCase(type)) {
                return m;
            }
        }
        return null;
    }

    public boolean hasConfigForModule(String type) {
        return getModuleConfig(type) != null;
    }

    public AbstractAction getActionConf(String id) {
        return actions.get(id);
    }

    public RegionConfig getRegionConf(Integer id) {
        return regions.get(id);
    }

    public Map<Integer, RegionConfig> getRegionConfigs() {
        return regions;
    }

    public DeviceConfig getDevice(Integer id) {
        return devices.get(id);
    }

    public ResourceSetConfig getResourceSet(Integer id) {
        return resourceSets.get(id);
    }

    public DocumentConfig getDocumentConf(Integer id) {
        return documents.get(id);
    }

    public MarkerConfig getMapMarker(int id) {
        return markers.get(id);
    }
}
