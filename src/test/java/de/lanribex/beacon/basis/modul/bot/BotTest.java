/*
 * Checks the bot module's page in one test. Opening it from the side menu loads the bundled HTML
 * asset with query parameters, and an offline connectivity check shows a warning. Retry repeats
 * the check, and the menu's reload item reloads the WebView. The network list is cleared through
 * the ConnectivityManager shadow so the check fails locally, and ShadowWebView records the last
 * URL and the reload count.
 */
package de.lanribex.beacon.basis.modul.bot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.special.residemenu.ResideMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import de.lanribex.TestSupport;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;

/** Bot page: loads assets/bot/index.html with its parameters; reload; offline -> warning, retry. */
@RunWith(RobolectricTestRunner.class)
public class BotTest {

    @Test
    public void botPageWithParametersReloadAndOfflineRetry() throws Exception {
        // The stored content gives the app a config from which the bot page takes its parameters.
        TestSupport.storeContent("stage0.json");
        MainMenuFragmentActivity a = TestSupport.startApp().get();
        // no network: the connectivity check fails without going out
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();

        // The first child of the decor view is the side menu; its left item for the bot module
        // opens the page.
        ResideMenu menu = (ResideMenu) ((ViewGroup) a.getWindow().getDecorView()).getChildAt(0);
        menu.getMenuItemByMId(ResideMenu.DIRECTION_LEFT, BotFactory.getModuleType()).performClick();
        TestSupport.idle();

        ShadowWebView web = shadowOf((WebView) a.findViewById(R.id.botWebView));
        // An exact comparison, so every parameter, its URL encoding and their order must match.
        assertEquals("file:///android_asset/bot/index.html?dltokengeturl=http%3A%2F%2Flocalhost%3A18089%2Fbot%2Ftoken"
                + "&projectId=faro-mak&locale=de&avatarurl=&botinitials=MAK", web.getLastLoadedUrl());
        // Opening the asset throws if the file the URL points to is not bundled.
        a.getAssets().open("bot/index.html").close();

        View hide = a.findViewById(R.id.hideView);
        View warning = a.findViewById(R.id.warningView);
        View loading = a.findViewById(R.id.loadingView);
        // The warning appears once the offline check has run, so the test polls for up to 5 s. The
        // hide view then covers the page and the loading view is gone.
        assertTrue(TestSupport.waitFor(() -> warning.getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.VISIBLE, hide.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());

        // retry: checks again (loading shown), still offline -> warning again
        a.findViewById(R.id.retrybtn).performClick();
        // Right after the click, the warning is hidden and loading is shown, before the new check
        // ends.
        assertEquals(View.GONE, warning.getVisibility());
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertTrue(TestSupport.waitFor(() -> warning.getVisibility() == View.VISIBLE, 5000));
        // Retry only checks again; it never reloads the WebView.
        assertEquals(0, web.getReloadInvocations());

        // the menu's reload item reloads the page
        shadowOf(a).clickMenuItem(R.id.menu_item_bot_reload);
        // The reload item causes exactly one reload.
        assertEquals(1, web.getReloadInvocations());
    }
}
