package de.lanribex.beacon.basis.modul.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qozix.tileview.TileView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Vector;

import de.lanribex.TestSupport;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.main.config.BeaconConfig;
import de.lanribex.beacon.basis.modul.exponatlist.Visitor;
import de.lanribex.beacon.basis.utils.Helper;

/** The map with tiles, markers, callouts, marker sets and "follow my position". */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    private MainMenuFragmentActivity a;
    private TileView tile;

    /** Starts the app with the sample content and opens the map (its tool tip already seen) from the side menu. */
    private void openMap() throws Exception {
        Visitor.radio(true);
        a = Visitor.start(MapFactory.getModuleType());
        Helper.getInstance(a).setToolTipStarted(MapFactory.getModuleType(), true);
        showMap();
    }

    private void showMap() {
        Visitor.openFromMenu(a, MapFactory.getModuleType());
        ViewGroup page = (ViewGroup) Visitor.content(a).getView();
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof TileView) {
                tile = (TileView) page.getChildAt(i);
            }
        }
        assertNotNull(tile);
    }

    private int markers() {
        int n = 0;
        for (int i = 0; i < tile.getChildCount(); i++) {
            n += tile.getChildAt(i) instanceof ImageView ? 1 : 0;
        }
        return n;
    }

    private View marker(String title) {
        for (int i = 0; i < tile.getChildCount(); i++) {
            if (title.contentEquals(tile.getChildAt(i).getContentDescription())) {
                return tile.getChildAt(i);
            }
        }
        throw new AssertionError("no marker " + title);
    }

    private String callout() {
        View v = tile.findViewById(R.id.tv_map_callout_title);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    private AlertDialog markerSetsDialog() {
        shadowOf(a).clickMenuItem(R.id.menu_item_map_switch);
        TestSupport.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void markersCalloutsMarkerSetsAndFollowMyPosition() throws Exception {
        openMap();
        // the map module's own stations (a1-a3) in the "Info Stationen" set
        assertEquals(3, markers());

        View vase = marker("Die Vase");
        float x = (vase.getLeft() + vase.getRight()) / 2f - tile.getScrollX();
        float y = (vase.getTop() + vase.getBottom()) / 2f - tile.getScrollY();
        long now = SystemClock.uptimeMillis();
        tile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        tile.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.idle();
        assertEquals("Die Vase", callout());
        // a marker in the map's upper part: its callout shows whole, and the title bar lies above the map
        View card = (View) tile.findViewById(R.id.tv_map_callout_title).getParent().getParent();
        assertTrue(card.getTop() >= tile.getScrollY());
        View title = a.findViewById(R.id.title_view);
        assertTrue(title.getBottom() + title.getTranslationY() <= tile.getTop());

        // the audio guide's stations come as a set of their own, not shown at first
        AlertDialog dialog = markerSetsDialog();
        ListView sets = dialog.getListView();
        assertEquals("Rundgang Stationen", sets.getItemAtPosition(0));
        assertFalse(sets.isItemChecked(0));
        assertEquals("Info Stationen", sets.getItemAtPosition(1));
        assertTrue(sets.isItemChecked(1));
        sets.performItemClick(sets.getChildAt(0), 0, 0);
        sets.performItemClick(sets.getChildAt(1), 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // station a2's document has no header text: the guide's set marks station a1 alone
        assertEquals(1, markers());

        // follow my position (the Info set shown again): the beacon of station a2 brings up its marker's callout
        sets = markerSetsDialog().getListView();
        sets.performItemClick(sets.getChildAt(1), 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        a.findViewById(R.id.location_toggle).performClick();
        Visitor.sight(2);
        assertEquals("Station 2: Der Stuhl", callout());
        // its marker stands near the map's left edge: the callout shows whole inside the map
        card = (View) tile.findViewById(R.id.tv_map_callout_title).getParent().getParent();
        assertTrue(card.getLeft() >= tile.getScrollX() && card.getRight() <= tile.getScrollX() + tile.getWidth());
    }

    @Test
    public void aStationWhoseMarkerSetHasNoTextGetsNoMarker() throws Exception {
        openMap();
        BeaconConfig config = BeaconCMSApp.getInstance().getCurrentConfig();
        config.getResourceSet(120).getResources().remove(Integer.valueOf(18)); // a3's marker set: its audio alone
        BeaconCMSApp.getInstance().configIsReady(config);
        showMap();
        assertEquals(2, markers());
    }

    /** Each level that MapFragment adds has the tiles of the whole map (5782 x 1500 in the module list). */
    @Test
    public void everyDetailLevelHasTheTilesOfTheWholeMap() throws Exception {
        for (int level : new int[] {1000, 500, 250, 125}) {
            for (int col = 0; col * 256 < Math.ceil(5782 * level / 1000d); col++) {
                for (int row = 0; row * 256 < Math.ceil(1500 * level / 1000d); row++) {
                    RuntimeEnvironment.getApplication().getAssets().open("tiles/" + level + "_" + col + "_" + row + ".png").close();
                }
            }
        }
    }

    @Test
    public void anEmptyMarkerSetLeavesTheOtherSetsOnTheMap() throws Exception {
        openMap();
        MapModule map = (MapModule) BeaconCMSApp.getInstance().getModule(MapFactory.getModuleType());
        map.handleMarkers(new Vector<>(), "Leer", new HashMap<>());

        AlertDialog dialog = markerSetsDialog();
        ListView sets = dialog.getListView();
        assertEquals("Leer", sets.getItemAtPosition(2));
        sets.performItemClick(sets.getChildAt(2), 2, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(3, markers());
    }
}
