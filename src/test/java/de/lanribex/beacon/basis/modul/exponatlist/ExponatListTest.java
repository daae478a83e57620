/*
 * Checks the exhibit list module through the Visitor helpers: the guide chooser and its overlay,
 * which actions get rows, row images under view reuse, what a row opens, and the Bluetooth hint
 * with its restart button. Some tests edit the current config in place and call configIsReady
 * before the list is opened, so the module works from the edited config.
 */
package de.lanribex.beacon.basis.modul.exponatlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import de.lanribex.TestSupport;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.main.config.AudioguideConfig;
import de.lanribex.beacon.basis.main.config.BeaconConfig;
import de.lanribex.beacon.basis.modul.video.AudioGuideDisplayFragment;
import de.lanribex.beacon.basis.modul.video.AudioGuideSwitchFragment;

/** Exhibit list with guide chooser, the "go to an exhibit" overlay, the Bluetooth/location hint. */
@RunWith(RobolectricTestRunner.class)
public class ExponatListTest {

    @Test
    public void guideChooserThenExhibitsOpenTheirMediaChoiceOrPage() throws Exception {
        // Radios are on, so the overlay waits for a beacon instead of showing the Bluetooth hint.
        Visitor.radio(true);
        MainMenuFragmentActivity a = Visitor.start(ExponatListFactory.getModuleType());
        Visitor.click(a, "Exponate");

        // two guides in the sample content: the chooser, covered until the first beacon is seen
        assertTrue(Visitor.content(a) instanceof ExponatGuideListFragment);
        // The overlay covers the chooser until the first sighting, and sight(1) removes it.
        View overlay = a.findViewById(R.id.exponat_list_overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        Visitor.sight(1);
        assertEquals(View.GONE, overlay.getVisibility());

        // guide "Rundgang" = a1 (select header), a2 (neither resources nor header: no row), a4 (resources, here without image)
        BeaconCMSApp.getInstance().getCurrentConfig().getActionConf("a4").getResourceIds().remove(Integer.valueOf(6));
        Visitor.tapRow(a, "Rundgang");
        assertTrue(Visitor.content(a) instanceof ExponatListFragment);
        // Two rows, for a1 and a4; a2 gets none.
        assertEquals(2, ((ListView) a.findViewById(R.id.lv_ag_list)).getCount());
        int[] firstRow = new int[2];
        ((ListView) a.findViewById(R.id.lv_ag_list)).getChildAt(0).getLocationInWindow(firstRow);
        assertTrue("first row under the action bar", firstRow[1] >= a.getActionBar().getHeight());
        // the exhibit with a document shows the image of its select header
        ViewGroup vaseRow = (ViewGroup) Visitor.find(a.getWindow().getDecorView(), "Die Vase").getParent();
        assertNotNull(((ImageView) vaseRow.findViewById(R.id.iv_ag_list_row_thumb)).getDrawable());
        // the vase's row view, reused (as when scrolling) for the exhibit without image, shows no image
        ListView list = a.findViewById(R.id.lv_ag_list);
        // Passing the vase row as convertView imitates scrolling reuse. The adapter must clear its
        // image, leaving a BitmapDrawable whose bitmap is null.
        View reused = list.getAdapter().getView(1, vaseRow, list);
        assertNull(((BitmapDrawable) ((ImageView) reused.findViewById(R.id.iv_ag_list_row_thumb)).getDrawable()).getBitmap());
        // Binds position 0 back into that same on-screen view before the tap.
        list.getAdapter().getView(0, reused, list);
        Visitor.tapRow(a, "Station 4: Der Teppich");
        assertTrue(Visitor.content(a) instanceof AudioGuideDisplayFragment);
        assertNotNull(Visitor.find(a.getWindow().getDecorView(), "Ein Teppich aus Persien."));

        a.onBackPressed();
        TestSupport.idle();
        Visitor.tapRow(a, "Die Vase");
        // The vase, which has a select header, opens the media choice page, while a4 opened the
        // display page directly.
        assertTrue(Visitor.content(a) instanceof AudioGuideSwitchFragment);
    }

    /** A guide without its resource set gets no chooser row: the next row opens its own guide; no actions: empty list. */
    @Test
    public void chooserRowsOpenTheirOwnGuideAndNoActionsGiveAnEmptyList() throws Exception {
        Visitor.radio(true);
        MainMenuFragmentActivity a = Visitor.start(ExponatListFactory.getModuleType());
        BeaconConfig config = BeaconCMSApp.getInstance().getCurrentConfig();
        List<AudioguideConfig> guides = config.getModuleConfig("audioguide").getAudioguideConfigs();
        // The first guide is replaced by one with the same id, name and actions but an empty
        // string as its third argument; the second guide gains a4.
        guides.set(0, new AudioguideConfig(1, "Rundgang", "", guides.get(0).getActions(), 999, 3));
        guides.get(1).getActions().add("a4");
        // configIsReady is called after the in-place edits, so the module reads them before the
        // list is shown.
        BeaconCMSApp.getInstance().configIsReady(config);
        Visitor.click(a, "Exponate");
        Visitor.tapRow(a, "Expertenführung");
        // a3 (no select header: no row) and a4
        assertEquals(1, ((ListView) a.findViewById(R.id.lv_ag_list)).getCount());
        assertNotNull(Visitor.find(a.getWindow().getDecorView(), "Station 4: Der Teppich"));

        // Once every guide's actions are cleared, reopening from the menu shows the list itself
        // instead of the chooser, and the list is empty.
        for (AudioguideConfig guide : guides) {
            guide.getActions().clear();
        }
        BeaconCMSApp.getInstance().configIsReady(config);
        Visitor.openFromMenu(a, ExponatListFactory.getModuleType());
        assertTrue(Visitor.content(a) instanceof ExponatListFragment);
        assertEquals(0, ((ListView) a.findViewById(R.id.lv_ag_list)).getCount());
    }

    @Test
    public void bluetoothOffShowsTheHintAndRestartListensOnceItIsOn() throws Exception {
        // Radios off, so the list starts with the overlay, the restart layout and a fragment under
        // the tag "bl", and the module is not listening.
        Visitor.radio(false);
        MainMenuFragmentActivity a = Visitor.start(ExponatListFactory.getModuleType());
        ExponatListModule module = (ExponatListModule) BeaconCMSApp.getInstance().getModule(ExponatListFactory.getModuleType());
        Visitor.click(a, "Exponate");

        View restart = a.findViewById(R.id.overlay_restart_layout);
        assertEquals(View.VISIBLE, a.findViewById(R.id.exponat_list_overlay).getVisibility());
        assertEquals(View.VISIBLE, restart.getVisibility());
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("bl"));
        assertFalse(module.doesListen());

        Visitor.radio(true);
        // With the radios back on, restart hides its layout and starts listening; sight(3) then
        // removes the overlay.
        a.findViewById(R.id.overlay_restart_btn).performClick();
        TestSupport.idle();
        assertEquals(View.GONE, restart.getVisibility());
        assertTrue(module.doesListen());
        Visitor.sight(3);
        assertEquals(View.GONE, a.findViewById(R.id.exponat_list_overlay).getVisibility());
    }
}
