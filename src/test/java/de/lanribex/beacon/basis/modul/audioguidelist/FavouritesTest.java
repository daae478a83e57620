/*
 * Checks the audio guide list module's favourites, which are stored through
 * FavoriteAGPreferencesManager, using the Visitor helpers to start the app at the exhibit list and
 * to simulate beacons. The first test sets a favourite with the star on a station's display page,
 * finds it in the list, opens it and deletes all favourites through the menu. The other two write
 * favourite keys directly before opening the list, then check the row count and what a row opens.
 */
package de.lanribex.beacon.basis.modul.audioguidelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import de.lanribex.TestSupport;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.modul.exponatlist.ExponatListFactory;
import de.lanribex.beacon.basis.modul.exponatlist.Visitor;
import de.lanribex.beacon.basis.modul.video.AudioGuideDisplayFragment;
import de.lanribex.beacon.basis.modul.video.FavoriteAGPreferencesManager;

/** Favourites of the stations of the sample content's guides (the audio guide module's audioguides). */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Test
    public void favouriteOfTheDisplayPageIsListedOpensAndIsDeleted() throws Exception {
        // Radios are on before the start, so the exhibit list is not covered by the Bluetooth
        // hint.
        Visitor.radio(true);
        MainMenuFragmentActivity a = Visitor.start(ExponatListFactory.getModuleType());
        Visitor.click(a, "Exponate");
        // Sighting beacon 1 uncovers the guide chooser, so its rows can be tapped.
        Visitor.sight(1);
        Visitor.tapRow(a, "Rundgang");
        Visitor.tapRow(a, "Station 4: Der Teppich");
        // The star on the display page stores the station as a favourite; back returns to the
        // list.
        a.findViewById(R.id.iv_ag_va_fav).performClick();
        a.onBackPressed();
        TestSupport.idle();

        Visitor.openFromMenu(a, AudioGuideListFactory.getModuleType());
        ListView list = a.findViewById(R.id.lv_ag_list);
        // The one favourite gives exactly one row.
        assertEquals(1, list.getCount());
        Visitor.tapRow(a, "Station 4: Der Teppich");
        assertTrue(Visitor.content(a) instanceof AudioGuideDisplayFragment);
        a.onBackPressed();
        TestSupport.idle();

        // The reset item asks for confirmation with an AlertDialog, whose message is compared with
        // the string resource.
        shadowOf(a).clickMenuItem(R.id.menu_item_aglist_reset);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.alert_dialog_delete_fav), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // The ListView is found again after the deletion and must be empty.
        assertEquals(0, ((ListView) a.findViewById(R.id.lv_ag_list)).getCount());
    }

    /** One station gives a row per favourite medium: rows beyond the number of actions open too. */
    @Test
    public void moreFavouriteRowsThanActionsOpenTheirOwnPage() throws Exception {
        MainMenuFragmentActivity a = Visitor.start(ExponatListFactory.getModuleType());
        FavoriteAGPreferencesManager favourites = FavoriteAGPreferencesManager.getInstance(a);
        // Five keys over four actions, with a1 twice, so there are more rows than actions; each
        // key gives its own row.
        for (String key : new String[] {"a1:101", "a1:102", "a2:110", "a3:120", "a4:-1"}) {
            favourites.setProxAFavoriteIndex(true, key);
        }
        Visitor.openFromMenu(a, AudioGuideListFactory.getModuleType());
        assertEquals(5, ((ListView) a.findViewById(R.id.lv_ag_list)).getCount());

        // The a4 row must open the display page with the carpet's text.
        Visitor.tapRow(a, "Station 4: Der Teppich");
        assertTrue(Visitor.content(a) instanceof AudioGuideDisplayFragment);
        assertTrue(Visitor.find(a.getWindow().getDecorView(), "Ein Teppich aus Persien.") != null);
    }

    /** A favourite station whose text has no item at all is listed without a title. */
    @Test
    public void aFavouriteStationWithoutTextIsListed() throws Exception {
        MainMenuFragmentActivity a = Visitor.start(ExponatListFactory.getModuleType());
        // The favourite is set first, then resource 20's items are cleared in the live config; the
        // list must still show one row.
        FavoriteAGPreferencesManager.getInstance(a).setProxAFavoriteIndex(true, "a4:-1");
        BeaconCMSApp.getInstance().getCurrentConfig().getResource(20).getItems().clear();
        Visitor.openFromMenu(a, AudioGuideListFactory.getModuleType());
        assertEquals(1, ((ListView) a.findViewById(R.id.lv_ag_list)).getCount());
    }
}
