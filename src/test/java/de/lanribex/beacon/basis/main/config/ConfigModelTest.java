/*
 * Checks the config model the content download and update rest on, using the sample JSON files
 * from the content server's data directory. sample reads config/<name> there as UTF-8, and parse
 * resets the singletons through TestSupport.freshContentState before ConfigHandler.parseData, so
 * each parse uses a handler made for this test's Application. The tests cover parsing of each
 * section, type names under a Turkish locale, skipping of unknown types, isUpdateFor,
 * checkLocalFiles on stored content, ISO 8601 parsing and the place and proximity activators.
 */
package de.lanribex.beacon.basis.main.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import de.lanribex.TestSupport;
import de.lanribex.beacon.basis.beaconwrapper.Utils;
import de.lanribex.beacon.basis.main.action.ActionType;
import de.lanribex.beacon.basis.main.action.PlaceAction;
import de.lanribex.beacon.basis.main.action.PlaceActionActivator;
import de.lanribex.beacon.basis.main.action.ProximityAction;
import de.lanribex.beacon.basis.main.action.ProximityActionActivator;
import de.lanribex.beacon.basis.utils.ISO8601DateParser;
import stubs.server.ContentServer;

/** The rules the content download and update rest on: parsing every section, newer-than, local file check, time windows, proximity. */
@RunWith(RobolectricTestRunner.class)
public class ConfigModelTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private String sample(String name) throws Exception {
        return new String(Files.readAllBytes(new File(ContentServer.defaultDataDir(), "config/" + name).toPath()), StandardCharsets.UTF_8);
    }

    private BeaconConfig parse(String json) {
        // A fresh handler for each parse keeps it bound to this test's Application, not an earlier
        // one.
        TestSupport.freshContentState();
        return ConfigHandler.getInstance(app).parseData(json);
    }

    @Test
    public void everySectionOfTheSampleIsParsed() throws Exception {
        String json = sample("stage0.json");
        BeaconConfig c = parse(json);
        // the value is read under the key ResourceItemType.toString() names
        assertEquals("Eine Vase aus dem 18. Jahrhundert.", c.getResource(1).getItemForLanguage("de").getTextOrFile());
        assertEquals("media/station1.png", c.getResource(2).getItemForLanguage("de").getTextOrFile());
        assertTrue(c.getResourceSet(100).isType(ResourceSetType.AG_MEDIA_SELECT_HEADER));
        assertTrue(c.getResourceSet(103).isType(ResourceSetType.AG_AR));
        assertTrue(c.getResourceSet(140).isType(ResourceSetType.OTHER));
        // Document 200 refers to four resource sets.
        assertEquals(4, c.getDocumentConf(200).getResourceSets().size());
        assertEquals(1, c.getDevice(300).getMi());
        assertEquals("f7826da6-4fa2-4e98-8024-bc5b71e0893e", c.getDevice(300).getUuid());
        assertEquals(Integer.valueOf(303), c.getRegionConf(403).getDeviceIds().get(0));
        assertEquals(512, c.getMapMarker(500).getxCord());

        ProximityAction a1 = (ProximityAction) c.getActionConf("a1");
        assertEquals(ActionType.PROXIMITY, a1.getType());
        assertEquals(500, a1.getMarkerId());
        assertFalse(a1.hasDifferentMarkerId(500));
        assertTrue(a1.hasDifferentMarkerId(501));
        assertEquals(ProximityActionActivator.IMM, ((ProximityAction) c.getActionConf("c1")).getActivator());
        PlaceAction p1 = (PlaceAction) c.getActionConf("61");
        assertEquals(ActionType.PLACE, p1.getType());
        assertEquals(PlaceActionActivator.ENTER, p1.getActivator());
        assertEquals(3600, p1.getHold());
        assertEquals("Welcome to the museum", p1.getMessage("en").getTitle());
        assertTrue(p1.isActive());

        assertTrue(c.hasConfigForModule("AudioGuide"));
        assertEquals("MAK-EXPERT-2024", c.getModuleConfig("audioguide").getAudioguideConfigs().get(1).getActivationCode());
        // The audioguide module has no actions: getActions returns null, not an empty list.
        assertNull(c.getModuleConfig("audioguide").getActions());
        ModuleConfig ch = c.getModuleConfig("challenge");
        // The mi of the first level of the fourth module (index 3) is read straight from the JSON,
        // so the parsed value is checked against its source.
        int mi = new org.json.JSONObject(json).getJSONObject("data").getJSONArray("modules").getJSONObject(3)
                .getJSONArray("levels").getJSONObject(0).getJSONObject("uuid").getInt("mi");
        assertEquals(mi, ch.getLevels().get(0).getUuid().getMi());
        assertEquals(2, ch.getChallengeConfigs().get(0).getActions().size());
        assertFalse(c.hasConfigForModule("unknown"));
    }

    @Test
    public void typesParseUnderATurkishLocaleAndAnUnknownTypeSkipsOnlyItsEntry() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            BeaconConfig c = parse(sample("stage0.json"));
            assertEquals(ActionType.PROXIMITY, c.getActionConf("a1").getType());
            assertEquals("media/station1.png", c.getResource(2).getItemForLanguage("de").getTextOrFile());
        } finally {
            // The default locale is restored in finally so later tests run under the original one.
            Locale.setDefault(locale);
        }
        JSONObject json = new JSONObject(sample("stage0.json"));
        JSONObject data = json.getJSONObject("data");
        // Appends an action of type "teleport" and a resource of type "hologram" with no items,
        // types the parser does not know.
        data.getJSONArray("actions").put(new JSONObject().put("id", "x1").put("type", "teleport"));
        data.getJSONArray("resources").put(new JSONObject().put("id", 999).put("type", "hologram").put("items", new JSONArray()));
        BeaconConfig c = parse(json.toString());
        assertNotNull(c);
        // Only the unknown entries are missing; the parse still returns a config, and the known
        // entries around them are kept.
        assertNull(c.getActionConf("x1"));
        assertEquals(ActionType.PROXIMITY, c.getActionConf("a1").getType());
        assertNull(c.getResource(999));
        assertNotNull(c.getResource(2));
    }

    @Test
    public void onlyAStrictlyLaterModDateIsAnUpdate() throws Exception {
        BeaconConfig live = parse(sample("stage0.json"));
        // stage0_update carries a later modification time: newer over live is an update, live over
        // newer is not, an equal copy is not, and anything counts as an update over null.
        BeaconConfig newer = parse(sample("stage0_update.json"));
        assertTrue(newer.isUpdateFor(live));
        assertFalse(live.isUpdateFor(newer));
        assertFalse(live.isUpdateFor(parse(sample("stage0.json"))));
        assertTrue(live.isUpdateFor(null));
    }

    @Test
    public void storedContentCountsOnlyWhenAllItsFilesAreThere() throws Exception {
        // storeContent writes the config and copies every FILE item into current/, as a finished
        // download does.
        TestSupport.storeContent("stage0.json");
        ConfigHandler handler = ConfigHandler.getInstance(app);
        BeaconConfig c = handler.parseData(sample("stage0.json"));
        // The folder storeContent filled: current/ under the app's "termine" directory.
        File current = new File(app.getDir("termine", Context.MODE_PRIVATE), "current");
        // With every file present, the check over the current, update and new folders passes for
        // English; afterwards the items name local files.
        assertTrue(c.checkLocalFiles(0, new String[]{"current", "update", "new"}, app, "en"));
        // English audio where there is one, else the German file; items now name the local file
        assertTrue(c.getResource(3).getLocalizedResItem("en", "de").getTextOrFile().endsWith("_station1_en.mp3"));
        assertTrue(c.getResource(7).getLocalizedResItem("en", "de").isInternalFile());

        assertTrue(new File(current, c.getResource(7).getLocalizedResItem("en", "de").getTextOrFile()).delete());
        // A freshly parsed config is checked, because c's items already name local files; with one
        // file deleted the check fails.
        assertFalse(handler.parseData(sample("stage0.json")).checkLocalFiles(0, new String[]{"current", "update", "new"}, app, "de"));
    }

    @Test
    public void dateWindowsAndActivatorsFollowTheirRules() throws Exception {
        assertEquals(1704067200000L, ISO8601DateParser.parse("2024-01-01T00:00:00Z").getTime());
        // The +01:00 offset gives a time 3,600,000 ms earlier than the Z form, so the offset is
        // applied.
        assertEquals(1704063600000L, ISO8601DateParser.parse("2024-01-01T00:00:00+01:00").getTime());
        // null, a plain word and an out-of-range month and day each throw ParseException rather
        // than giving a value.
        for (String bad : new String[]{null, "gestern", "2024-13-45T00:00:00Z"}) {
            try {
                ISO8601DateParser.parse(bad);
                fail(bad);
            } catch (ParseException expected) {
                // ok
            }
        }
        // fromString("Exit") gives EXIT; with its end set in the past the action is not active.
        PlaceAction expired = new PlaceAction(0, 0, true, false, PlaceActionActivator.fromString("Exit"), null, null);
        expired.setTo("2020-01-01T00:00:00Z");
        assertFalse(expired.isActive());
        assertEquals(PlaceActionActivator.EXIT, expired.getActivator());
        // Unknown activator text falls back to ENTER for places, and null to UNK for proximity.
        assertEquals(PlaceActionActivator.ENTER, PlaceActionActivator.fromString("irgendwas"));

        assertEquals(ProximityActionActivator.UNK, ProximityActionActivator.fromString(null));
        // IMM accepts only IMMEDIATE here, NEAR accepts NEAR but not FAR, FAR rejects UNKNOWN, and
        // UNK accepts UNKNOWN.
        assertTrue(ProximityActionActivator.IMM.proximityGoodEnough(Utils.Proximity.IMMEDIATE));
        assertFalse(ProximityActionActivator.IMM.proximityGoodEnough(Utils.Proximity.NEAR));
        assertTrue(ProximityActionActivator.NEAR.proximityGoodEnough(Utils.Proximity.NEAR));
        assertFalse(ProximityActionActivator.NEAR.proximityGoodEnough(Utils.Proximity.FAR));
        assertFalse(ProximityActionActivator.FAR.proximityGoodEnough(Utils.Proximity.UNKNOWN));
        assertTrue(ProximityActionActivator.UNK.proximityGoodEnough(Utils.Proximity.UNKNOWN));
    }
}
