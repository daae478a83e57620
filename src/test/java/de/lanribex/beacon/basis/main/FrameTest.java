/*
 * Exercises the main activity's frame under Robolectric: module set-up from the app's module
 * elements, the start page's buttons and language flag, the side menu and its swipe, the back
 * chain, the share item and the tool tip dialog. Each test starts the app through
 * TestSupport.startApp; two also start the content server first and stop it in finally, and one of
 * them stores stage0 content beforehand so the app starts with it. Private helpers find the
 * current page in R.id.content_frame, collect the start page buttons from their LinearLayout,
 * synthesize swipes and build the options menu on a MenuBuilder.
 */
package de.lanribex.beacon.basis.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActivityChooserModel;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ShareActionProvider;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.android.internal.view.menu.MenuBuilder;
import com.microsoft.appcenter.AppCenter;
import com.special.residemenu.ResideMenu;
import com.special.residemenu.ResideMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import stubs.server.ContentServer;

import java.util.ArrayList;
import java.util.List;

import de.lanribex.TestSupport;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.modul.ModuleInterface;
import de.lanribex.beacon.basis.modul.app.AppFactory;
import de.lanribex.beacon.basis.modul.map.MapFactory;
import de.lanribex.beacon.basis.modul.startseite.StartseiteFactory;
import de.lanribex.beacon.basis.modul.startseite.StartseiteFragmentDummy;
import de.lanribex.beacon.basis.modul.video.VideoFactory;
import de.lanribex.beacon.basis.utils.AppDialogFragment;
import de.lanribex.beacon.basis.utils.Helper;
import de.lanribex.faro_mak.MakApp;
import de.lanribex.faro_mak.modul.visit.VisitFactory;

/** The frame: start, start page, side menu, back, share, tool tip. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {

    @Test
    public void startBuildsEveryModuleAndShowsTheStartPage() {
        MainMenuFragmentActivity a = TestSupport.startApp().get();
        BeaconCMSApp app = BeaconCMSApp.getInstance();
        // The application singleton is the MakApp subclass and the same object the activity holds.
        assertTrue(app instanceof MakApp);
        assertSame(app, a.getApplication());

        // every <module> has its factory; every one but the App settings gives a module, in list order
        List<String> expected = new ArrayList<>();
        // Each element's factory is looked up under its Id plus "Factory"; the Id is the assertion
        // message, so a failure names the module.
        for (Element e : app.getElements()) {
            assertNotNull(e.getAttribute("Id"), app.getFactories().get(e.getAttribute("Id") + "Factory"));
            // Ids ending in ".app.App" must have a factory but give no module, so they are left
            // out of the expected module keys.
            if (!e.getAttribute("Id").endsWith(".app.App")) {
                expected.add(e.getAttribute("Id") + "Factory");
            }
        }
        // Comparing the key set as a list checks order too, so getModules must keep the order of
        // the elements.
        assertEquals(expected, new ArrayList<>(app.getModules().keySet()));
        assertEquals(StartseiteFactory.getModuleType(), expected.get(0));
        assertTrue(AppCenter.isConfigured());
        assertNotNull(app.getFactory(AppFactory.class));

        assertTrue(a.getActionBar().isShowing());
        assertEquals("Startseite", a.getActionBar().getTitle());
        assertTrue(page(a) instanceof StartseiteFragmentDummy);

        // "firstrun" is read with default true, so the assertion fails unless updateFirstStartPref
        // actually wrote false.
        a.updateFirstStartPref();
        assertFalse(app.getSharedPreferences(a.getString(R.string.pref_beacon_app), Context.MODE_PRIVATE).getBoolean("firstrun", true));
    }

    @Test
    public void startPageButtonsOpenModulesAndTheFlagSwitchesTheLanguage() throws Exception {
        // Content stored before the start, and the server is stopped in finally even when an
        // assertion fails.
        TestSupport.storeContent("stage0.json");
        ContentServer server = TestSupport.startServer();
        try {
            assertStartPageButtonsAndLanguageFlag(TestSupport.startApp().get());
        } finally {
            server.stop();
        }
    }

    private void assertStartPageButtonsAndLanguageFlag(MainMenuFragmentActivity a) {
        // Expected titles are those of modules with showInStartPage other than 0, in module order,
        // and must equal the button texts in child order.
        List<String> expected = new ArrayList<>();
        for (ModuleInterface mi : BeaconCMSApp.getInstance().getModules().values()) {
            if (mi.showInStartPage() != 0) {
                expected.add(mi.getTitle());
            }
        }
        List<String> shown = new ArrayList<>();
        for (Button b : startButtons(a)) {
            shown.add(b.getText().toString());
        }
        assertEquals(expected, shown);

        // Before the click the flag's description is "Deutsch"; the click stores "en" under
        // CurLanguageTitle, sets language id 1 and ends with a new activity, which is why it is
        // fetched again from getCurrentActivity.
        ImageView flag = a.findViewById(R.id.iv_startseite_flag);
        assertEquals(View.VISIBLE, flag.getVisibility());
        assertEquals("Deutsch", flag.getContentDescription());
        flag.performClick();
        TestSupport.idle();

        Context app = BeaconCMSApp.getInstance();
        assertEquals("en", app.getSharedPreferences("LanguagePref", Context.MODE_PRIVATE).getString("CurLanguageTitle", null));
        assertEquals(1, BeaconCMSApp.getInstance().getCurLangId());
        a = (MainMenuFragmentActivity) BeaconCMSApp.getInstance().getCurrentActivity();
        // The string resolves in English through both the activity and the application context, so
        // the switch reaches the application's resources as well.
        assertEquals("Press back again to exit", a.getString(R.string.toast_double_back_pressed));
        assertEquals("Press back again to exit", app.getString(R.string.toast_double_back_pressed));
        assertEquals("English", ((ImageView) a.findViewById(R.id.iv_startseite_flag)).getContentDescription());

        // The visit button keeps its title "Besuch planen" after the switch; opening it sets the
        // page tag to the module type and the action bar title to the module title.
        startButton(a, "Besuch planen").performClick();
        TestSupport.idle();
        assertEquals(VisitFactory.getModuleType(), page(a).getTag());
        assertEquals("Besuch planen", a.getActionBar().getTitle());
    }

    @Test
    public void sideMenuListsModulesOpensThemAndOpensBySwipe() throws Exception {
        ContentServer server = TestSupport.startServer();
        try {
            assertSideMenu(TestSupport.startApp().get());
        } finally {
            server.stop();
        }
    }

    private void assertSideMenu(MainMenuFragmentActivity a) {
        // The ResideMenu wraps the content as the first child of the decor view.
        ResideMenu menu = (ResideMenu) ((ViewGroup) a.getWindow().getDecorView()).getChildAt(0);
        List<String> expected = new ArrayList<>();
        for (ModuleInterface mi : BeaconCMSApp.getInstance().getModules().values()) {
            // Unlike the start page, which takes any nonzero value, the side menu lists only
            // modules whose showInMenu is 1.
            if (mi.showInMenu() == 1) {
                expected.add(mi.getTitle());
            }
        }
        List<String> listed = new ArrayList<>();
        for (ResideMenuItem item : menu.getMenuItems(ResideMenu.DIRECTION_LEFT)) {
            listed.add(item.getTitle().toString());
        }
        assertEquals(expected, listed);

        // the audio guide waits for its content: red and not clickable until it reports ready
        ResideMenuItem guide = menu.getMenuItemByMId(ResideMenu.DIRECTION_LEFT, VideoFactory.getModuleType());
        // Before it reports ready, the guide's menu entry is red and its start button grey
        // rgb(182, 182, 182), both without a click listener.
        assertEquals(Color.RED, guide.getTitleTextColor());
        assertFalse(guide.hasOnClickListeners());
        Button guideButton = startButton(a, "Audioguide");
        assertEquals(Color.rgb(182, 182, 182), guideButton.getCurrentTextColor());
        assertFalse(guideButton.hasOnClickListeners());
        ModuleInterface video = BeaconCMSApp.getInstance().getModule(VideoFactory.getModuleType());
        // Any AppDialogFragment open at start is closed by its okay button before waiting.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof AppDialogFragment) {
                f.getView().findViewById(R.id.btn_dl_appinfo_okay).performClick();
            }
        }
        // waitFor idles the main looper every 20 ms until isReady holds, for at most 20000 ms;
        // then both entries turn white and clickable.
        assertTrue(TestSupport.waitFor(video::isReady, 20000));
        assertEquals(Color.WHITE, guide.getTitleTextColor());
        assertTrue(guide.hasOnClickListeners());
        assertEquals(Color.WHITE, guideButton.getCurrentTextColor());
        assertTrue(guideButton.hasOnClickListeners());

        // The home item toggles the menu: the first click opens it, the second closes it.
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(menu.isOpened());
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertFalse(menu.isOpened());

        // A swipe from x 10 to x 300 on the start page opens the menu.
        swipe(a, 10, 300);
        assertTrue(menu.isOpened());
        // Marking the map's tool tip as started keeps the tool tip dialog away, so the menu click
        // opens the map page directly.
        Helper.getInstance(a).setToolTipStarted(MapFactory.getModuleType(), true);
        menu.getMenuItemByMId(ResideMenu.DIRECTION_LEFT, MapFactory.getModuleType()).performClick();
        TestSupport.idle();
        assertFalse(menu.isOpened());

        // the map takes horizontal swipes itself: a swipe over it does not open the menu
        assertEquals(MapFactory.getModuleType(), page(a).getTag());
        // The same swipe over the map page leaves the menu closed.
        swipe(a, 10, 300);
        assertFalse(menu.isOpened());
    }

    @Test
    public void backGoesThroughListenersMenuStartPageAndDoubleBack() {
        MainMenuFragmentActivity a = TestSupport.startApp().get();
        startButton(a, "Besuch planen").performClick();
        TestSupport.idle();

        // A listener returning true consumes the back press, so the visit page stays.
        IBackPressedListener listener = () -> true;
        a.addBackPressListener(listener);
        a.onBackPressed();
        assertEquals(VisitFactory.getModuleType(), page(a).getTag());
        a.removeBackPressedListener(listener);

        shadowOf(a).clickMenuItem(android.R.id.home);
        // With the menu open, back only closes the menu and the visit page stays.
        a.onBackPressed();
        ResideMenu menu = (ResideMenu) ((ViewGroup) a.getWindow().getDecorView()).getChildAt(0);
        assertFalse(menu.isOpened());
        assertEquals(VisitFactory.getModuleType(), page(a).getTag());

        // The next back leaves the module for the start page.
        a.onBackPressed();
        TestSupport.idle();
        assertTrue(page(a) instanceof StartseiteFragmentDummy);

        // Three seconds pass, so the next back press is not paired with the one before: the first
        // shows the toast, the second, right after, finishes the activity.
        SystemClock.sleep(3000);
        a.onBackPressed();
        assertEquals(a.getString(R.string.toast_double_back_pressed), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void shareItemCarriesTheAppLink() {
        MainMenuFragmentActivity a = TestSupport.startApp().get();
        MenuItem share = optionsMenu(a).findItem(R.id.menu_item_share);
        assertTrue(share.isVisible());
        assertTrue(share.getActionProvider() instanceof ShareActionProvider);
        // The share intent is read from the chooser model the ShareActionProvider uses under its
        // default history file.
        Intent intent = ActivityChooserModel.get(a, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME).getIntent();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(a.getString(R.string.facebook_share_url), intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** values-mcc999 holds a share link of one character. */
    @Test
    @Config(qualifiers = "mcc999")
    public void shortShareLinkHidesTheItem() {
        MainMenuFragmentActivity a = TestSupport.startApp().get();
        // The one-character link from values-mcc999 leaves the share item hidden.
        assertFalse(optionsMenu(a).findItem(R.id.menu_item_share).isVisible());
    }

    @Test
    public void toolTipShowsOnceOnTheFirstOpening() {
        MainMenuFragmentActivity a = TestSupport.startApp().get();
        // The first click on "Karte" shows the tool tip dialog tagged "t_dialog" and keeps the
        // start page; "next" turns into "close", and the second click closes it and opens the map.
        startButton(a, "Karte").performClick();
        TestSupport.idle();

        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("t_dialog");
        assertNotNull(dialog);
        assertTrue(page(a) instanceof StartseiteFragmentDummy);
        ImageView image = dialog.getView().findViewById(R.id.iv_tooltip);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        Button next = dialog.getView().findViewById(R.id.btn_tooltip_next);
        assertEquals(a.getString(R.string.tooltip_next), next.getText().toString());
        next.performClick();
        assertEquals(a.getString(R.string.tooltip_close), next.getText().toString());
        next.performClick();
        TestSupport.idle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("t_dialog"));
        assertEquals(MapFactory.getModuleType(), page(a).getTag());

        // Back on the start page, the second click on "Karte" opens the map with no dialog, so the
        // tool tip shows only once.
        a.changeFragmentTo(StartseiteFactory.getModuleType());
        TestSupport.idle();
        startButton(a, "Karte").performClick();
        TestSupport.idle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("t_dialog"));
        assertEquals(MapFactory.getModuleType(), page(a).getTag());
    }

    private static Fragment page(MainMenuFragmentActivity a) {
        // The fragment in content_frame is the current page; module pages carry their module type
        // as tag.
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static List<Button> startButtons(MainMenuFragmentActivity a) {
        LinearLayout ln = a.findViewById(R.id.ln_startseite_fragment);
        List<Button> buttons = new ArrayList<>();
        for (int i = 0; i < ln.getChildCount(); i++) {
            // Every child of the start page layout is cast to Button; any other view there fails
            // the cast.
            buttons.add((Button) ln.getChildAt(i));
        }
        return buttons;
    }

    private static Button startButton(MainMenuFragmentActivity a, String title) {
        for (Button b : startButtons(a)) {
            if (b.getText().toString().equals(title)) {
                return b;
            }
        }
        // A missing title fails the test and names the button.
        throw new AssertionError("no start page button " + title);
    }

    private static void swipe(MainMenuFragmentActivity a, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // All three events share down time t; the move comes 50 ms later at the midpoint, the up
        // after 100 ms, all at y 200; for 10 to 300 the move is at x 155.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 200, 0));
        TestSupport.idle();
    }

    /** The options menu as the window builds it for the action bar. */
    private static Menu optionsMenu(MainMenuFragmentActivity a) {
        Menu menu = new MenuBuilder(a);
        // onCreateOptionsMenu must return true, as for a menu the window shows.
        assertTrue(a.onCreateOptionsMenu(menu));
        return menu;
    }
}
