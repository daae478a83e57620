package de.lanribex.faro_mak.modul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.special.residemenu.ResideMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import de.lanribex.TestSupport;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.modul.aboutus.AboutUsFactory;
import de.lanribex.beacon.basis.modul.audio.AudioFactory;
import de.lanribex.beacon.basis.modul.imprint.ImprintFactory;
import de.lanribex.beacon.basis.modul.kontakt.KontaktFactory;
import de.lanribex.beacon.basis.modul.openinghours.OpeningHoursFactory;
import de.lanribex.faro_mak.modul.calendar.CalendarFactory;
import de.lanribex.faro_mak.modul.legal.LegalFactory;
import de.lanribex.faro_mak.modul.privacy.PrivacyFactory;
import de.lanribex.faro_mak.modul.visit.VisitFactory;
import stubs.server.ContentServer;

/** Info pages: each opens from the side menu and shows its text, asset page or web page. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    @Test
    public void everyInfoPageShowsItsContent() throws Exception {
        // The server is started before the content is stored and the app starts; the finally block
        // stops it even when an assertion fails.
        ContentServer server = TestSupport.startServer();
        try {
            // Stored before startApp, so the side menu that open clicks through is built from this
            // content.
            TestSupport.storeContent("stage0.json");
            MainMenuFragmentActivity a = TestSupport.startApp().get();

            // text pages
            assertTrue(texts(open(a, AboutUsFactory.getModuleType()).getView()).contains(a.getString(R.string.aboutus_text)));
            assertTrue(texts(open(a, AudioFactory.getModuleType()).getView()).contains(a.getString(R.string.audio_text)));
            assertTrue(texts(open(a, OpeningHoursFactory.getModuleType()).getView()).contains(a.getString(R.string.openinghours_text)));

            // asset pages
            assertAsset(a, ImprintFactory.getModuleType(), "legal_notice.html");
            assertAsset(a, "de.lanribex.faro_mak.modul.aboutus.AboutUsFactory", "pages/aboutus.html");
            assertAsset(a, LegalFactory.getModuleType(), "pages/legal.html");
            assertAsset(a, PrivacyFactory.getModuleType(), "pages/privacy.html");
            assertAsset(a, VisitFactory.getModuleType(), "pages/visit.html");

            // web pages served on this machine
            assertWeb(a, KontaktFactory.getModuleType(), a.getString(R.string.wb_oeffnungszeiten_url));
            WebView calendar = assertWeb(a, CalendarFactory.getModuleType(), a.getString(R.string.mak_calendar_link));
            // calendar links stay inside, other addresses open outside the app
            assertFalse(shadowOf(calendar).getWebViewClient().shouldOverrideUrlLoading(calendar, a.getString(R.string.mak_calendar_link) + "?monat=4"));
            // True means the client handled it, here by starting an ACTION_VIEW activity checked
            // below.
            assertTrue(shadowOf(calendar).getWebViewClient().shouldOverrideUrlLoading(calendar, "https://example.org/"));
            Intent external = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, external.getAction());
            assertEquals("https://example.org/", external.getDataString());
            // a link that no installed app opens is ignored
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            assertTrue(shadowOf(calendar).getWebViewClient().shouldOverrideUrlLoading(calendar, "webcal://example.org/termine.ics"));
        } finally {
            server.stop();
        }
    }

    private static Fragment open(MainMenuFragmentActivity a, String moduleId) {
        // Assumes the ResideMenu is the decor view's first child; otherwise the cast throws.
        ResideMenu menu = (ResideMenu) ((ViewGroup) a.getWindow().getDecorView()).getChildAt(0);
        menu.getMenuItemByMId(ResideMenu.DIRECTION_LEFT, moduleId).performClick();
        TestSupport.idle();
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Fragments are tagged with their module id, which proves that the clicked item opened the
        // right module.
        assertEquals(moduleId, f.getTag());
        return f;
    }

    private static void assertAsset(MainMenuFragmentActivity a, String moduleId, String asset) throws Exception {
        // On asset pages, the fragment's root view is the WebView itself.
        WebView web = (WebView) open(a, moduleId).getView();
        assertEquals("file:///android_asset/" + asset, shadowOf(web).getLastLoadedUrl());
        // Opening throws IOException for a missing asset and fails the test; the stream is closed
        // right away.
        a.getAssets().open(asset).close();
    }

    private static WebView assertWeb(MainMenuFragmentActivity a, String moduleId, String url) throws Exception {
        View root = open(a, moduleId).getView();
        // A web page's root view is either the WebView or a layout holding it under R.id.webView.
        WebView web = root instanceof WebView ? (WebView) root : (WebView) root.findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // A real request to the URL, which must answer 200; disconnect releases the connection.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
        return web;
    }

    private static String texts(View v) {
        // A TextView gives its own text without a trailing newline.
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Each child's text is followed by a newline, so a group of TextViews "A" and "B"
                // gives "A\nB\n"; an empty group or any other view gives "".
                sb.append(texts(((ViewGroup) v).getChildAt(i))).append('\n');
            }
        }
        return sb.toString();
    }
}
