/*
 * Drives the app's events screen under Robolectric, with a local content server that some tests
 * start. The start page's "Termine" button opens a TermineFragment. That fragment loads a feed,
 * caches the feed and its images in the app's internal directory, and lists the events with the
 * first one as the header. The tests cover the online list with detail navigation, the offline
 * path that uses only cached files, a failing or absent feed that falls back to the start page,
 * and a feed that arrives after the user has left. The feed parser is also tested on its own.
 * Tests that start a server stop it in finally, so a failed assertion does not leave it running.
 */
package de.lanribex.beacon.basis.modul.termine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Parcel;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import de.lanribex.TestSupport;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.modul.startseite.StartseiteFragmentDummy;
import de.lanribex.beacon.basis.utils.Helper;
import stubs.server.ContentServer;

/** Events: list from the feed with images, detail screen, cached list offline, failure -> start page. */
@RunWith(RobolectricTestRunner.class)
public class TermineTest {

    /**
     * The sample feed the content server serves. The offline test copies this file and its sibling
     * termin1.png into the cache by hand, so no download is needed there.
     */
    private static final File FEED = new File(ContentServer.defaultDataDir(), "termine/feed.json");

    @Test
    public void feedListWithImagesAndDetail() throws Exception {
        ContentServer server = TestSupport.startServer();
        try {
            TestSupport.storeContent("stage0.json");
            String dir = Helper.getInstance(RuntimeEnvironment.getApplication()).getDefaultPathInternal();
            // Two one-byte files are placed before the app runs. One is named like an event-1
            // image but with a date part other than the one the cached image in the offline test
            // uses. The other is not named like an event image at all.
            File stale = new File(dir, "termin_1_20250101.jpg");
            File other = new File(dir, "other.jpg");
            Files.write(stale.toPath(), new byte[]{1});
            Files.write(other.toPath(), new byte[]{1});

            MainMenuFragmentActivity a = TestSupport.startApp().get();
            startButton(a, "Termine").performClick();
            TestSupport.idle();
            final TermineFragment f = (TermineFragment) page(a);
            // Polls for up to 10 s because images load in the background. The run goes on once an
            // adapter is set and the third of three events (index 2) has an image.
            assertTrue(TestSupport.waitFor(() -> f.adapter != null && f.tList.get(2).image != null, 10000));

            // header = first event, list rows = the others; all images loaded one by one and cached
            ListView lv = f.lvTermine;
            assertEquals("Kuratorenführung: Möbel der Moderne", text(lv, R.id.tv_termin_row_title));
            assertEquals("14-03-2026", text(lv, R.id.tv_termin_row_date));
            ImageView header = lv.findViewById(R.id.iv_termin_row_thumb);
            assertTrue(header.getDrawable() instanceof BitmapDrawable);
            // Three events split into one header plus two adapter rows, so the adapter counts 2
            // while the ListView, which adds the header, counts 3.
            assertEquals(2, f.adapter.getCount());
            assertEquals(3, lv.getCount());
            // Cached images are named termin_<id>_<date>.jpg, so this checks that event 3's image
            // was stored. The feed itself is cached under Termin.FEED_FILE.
            assertTrue(new File(dir, "termin_3_20260215.jpg").isFile());
            assertTrue(new File(dir, Termin.FEED_FILE).isFile());
            // The server log shows that event 3's image was fetched over HTTP and not only found
            // on disk.
            assertTrue(server.requests().contains("GET /termine/termin3.png"));
            // the image sync drops the old image of event 1 and nothing else
            assertFalse(stale.exists());
            assertTrue(other.exists());

            // tap on the second row -> detail screen with that event, the Termin travels in the Intent
            lv.performItemClick(lv.getChildAt(1), 1, 1);
            // Position 1 counts the header as 0, so the tap hits the first adapter row, which is
            // the feed's second event. Robolectric records the started Intent instead of launching
            // it.
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(TermineDetailActivity.class.getName(), started.getComponent().getClassName());
            // The Intent is written into a Parcel and read back, so the detail screen gets a
            // Termin rebuilt from its parcel form rather than the object the list held.
            Parcel p = Parcel.obtain();
            started.writeToParcel(p, 0);
            p.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(p);
            TermineDetailActivity d = Robolectric.buildActivity(TermineDetailActivity.class, copy).setup().get();
            assertEquals("Familiensonntag", ((TextView) d.findViewById(R.id.tv_termin_detail_title)).getText().toString());
            assertEquals("22-03-2026", ((TextView) d.findViewById(R.id.tv_termin_detail_date)).getText().toString());
            assertTrue(((ImageView) d.findViewById(R.id.iv_termin_detail_image)).getDrawable() instanceof BitmapDrawable);
        } finally {
            server.stop();
        }
    }

    @Test
    public void offlineShowsTheCachedListWithCachedImages() throws Exception {
        TestSupport.storeContent("stage0.json");
        String dir = Helper.getInstance(RuntimeEnvironment.getApplication()).getDefaultPathInternal();
        // The feed is stored under the name the app reads, and termin1.png under event 1's cache
        // name, so that image can load without a server.
        Files.copy(FEED.toPath(), new File(dir, Termin.FEED_FILE).toPath());
        Files.copy(new File(FEED.getParentFile(), "termin1.png").toPath(), new File(dir, "termin_1_20260201.jpg").toPath());
        // Connectivity is cut before the app starts, so the fragment takes the offline path from
        // its first load.
        offline();

        MainMenuFragmentActivity a = TestSupport.startApp().get();
        startButton(a, "Termine").performClick();
        TestSupport.idle();
        final TermineFragment f = (TermineFragment) page(a);
        // no server runs: the header image can only come from the cache
        assertTrue(TestSupport.waitFor(() -> f.adapter != null && f.tList.get(0).image != null, 10000));
        assertEquals("Kuratorenführung: Möbel der Moderne", text(f.lvTermine, R.id.tv_termin_row_title));
        assertEquals(2, f.adapter.getCount());
    }

    @Test
    public void failingFeedOrNoCacheGoesToTheStartPage() throws Exception {
        ContentServer server = TestSupport.startServer();
        try {
            // Answers the feed request with status 500 and no body, so the app sees a failed
            // download while the server still logs the request.
            server.addHandler("/termine/feed.json", ex -> {
                ex.sendResponseHeaders(500, -1);
                ex.close();
            });
            // online, but the feed fails
            TestSupport.storeContent("stage0.json");
            MainMenuFragmentActivity a = TestSupport.startApp().get();
            startButton(a, "Termine").performClick();
            // Waits for both the logged request and the fallback page, which ties the return to
            // the start page to the failed fetch.
            assertTrue(TestSupport.waitFor(() -> server.requests().contains("GET /termine/feed.json")
                    && page(a) instanceof StartseiteFragmentDummy, 10000));
            String dir = Helper.getInstance(a).getDefaultPathInternal();
            // A failed download must leave no cached feed. This is also the precondition for the
            // next step: offline with no stored feed.
            assertFalse(new File(dir, Termin.FEED_FILE).exists());

            // offline without a stored feed
            offline();
            startButton(a, "Termine").performClick();
            assertTrue(TestSupport.waitFor(() -> page(a) instanceof StartseiteFragmentDummy, 10000));
        } finally {
            server.stop();
        }
    }

    /** Leaving the events before the feed arrives: the late feed is dropped, no crash. */
    @Test
    public void leavingBeforeTheFeedArrives() throws Exception {
        ContentServer server = TestSupport.startServer();
        // The feed handler blocks on this latch, holding back the response until the test has left
        // the events screen.
        CountDownLatch left = new CountDownLatch(1);
        try {
            server.addHandler("/termine/feed.json", ex -> {
                byte[] feed = Files.readAllBytes(FEED.toPath());
                try {
                    // Waits at most 10 s, so the handler can finish even if the latch is never
                    // released.
                    left.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // The interrupt is passed on as an IOException, the checked exception the
                    // handler body already throws through Files.readAllBytes.
                    throw new java.io.IOException(e);
                }
                ex.sendResponseHeaders(200, feed.length);
                ex.getResponseBody().write(feed);
                ex.close();
            });
            TestSupport.storeContent("stage0.json");
            MainMenuFragmentActivity a = TestSupport.startApp().get();
            startButton(a, "Termine").performClick();
            TestSupport.idle();
            TermineFragment f = (TermineFragment) page(a);
            // Back is pressed while the handler still holds the feed, so the fragment's request is
            // still in flight.
            a.onBackPressed();
            TestSupport.idle();
            assertTrue(page(a) instanceof StartseiteFragmentDummy);
            // The feed is sent only now. The test waits for the fragment's task to finish, then
            // checks that the late result did not navigate away from the start page.
            left.countDown();
            assertTrue(TestSupport.waitFor(() -> f.asyncDates.getStatus() == AsyncTask.Status.FINISHED, 10000));
            assertTrue(page(a) instanceof StartseiteFragmentDummy);
        } finally {
            // Released again in case an assertion failed before the earlier countDown, so the
            // handler does not sit out its 10 s wait.
            left.countDown();
            server.stop();
        }
    }

    @Test
    public void feedParsingRejectsBadFeedsAndDefaultsOptionalFields() throws Exception {
        // A minimal entry with id, title and date. The missing teaser becomes the empty string,
        // and the image name follows termin_<id>_<date>.jpg: id 7 and date 100 give
        // termin_7_100.jpg. imageList yields the same name.
        List<Termin> list = Termin.parseFeed("[{\"id\":\"7\",\"title\":\"T\",\"date\":\"100\"}]");
        assertEquals("", list.get(0).getTeaser());
        assertEquals("termin_7_100.jpg", list.get(0).getImageFileName());
        assertEquals("termin_7_100.jpg", Termin.imageList(list).get(0));
        // Each input must raise a JSONException: text that is not JSON, an entry without a title,
        // and an object where an array is expected.
        for (String bad : new String[]{"<rss/>", "[{\"id\":\"1\",\"date\":\"1\"}]", "{}"}) {
            try {
                Termin.parseFeed(bad);
                // Reached only if parseFeed returns normally. The catch handles JSONException
                // only, so this error fails the test.
                throw new AssertionError("accepted " + bad);
            } catch (org.json.JSONException expected) {
                assertNotNull(expected.getMessage());
            }
        }
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The ConnectivityManager shadow is made to report no active network. The assertion checks
        // the change took effect before the app reads it.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(cm.getActiveNetworkInfo());
    }

    private static String text(ListView lv, int id) {
        // findViewById returns the first match in the list's view tree, which the assertions take
        // to be the header row.
        return ((TextView) lv.findViewById(id)).getText().toString();
    }

    private static Fragment page(MainMenuFragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Looks through the start page's layout for a child whose text matches exactly. Every child is
     * cast to Button, and a missing title fails the test with an AssertionError.
     */
    static Button startButton(MainMenuFragmentActivity a, String title) {
        LinearLayout ln = a.findViewById(R.id.ln_startseite_fragment);
        for (int i = 0; i < ln.getChildCount(); i++) {
            Button b = (Button) ln.getChildAt(i);
            if (b.getText().toString().equals(title)) {
                return b;
            }
        }
        throw new AssertionError("no start page button " + title);
    }
}
