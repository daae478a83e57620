package de.lanribex.beacon.basis.modul.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.matomo.sdk.QueryParams;
import org.matomo.sdk.TrackMe;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import de.lanribex.TestSupport;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.modul.exponatlist.Visitor;
import de.lanribex.beacon.basis.modul.startseite.StartseiteFactory;
import de.lanribex.beacon.basis.modul.startseite.StartseiteFragmentDummy;

/** The station seen opens its content, tracked; leaving range returns to the start; a shown page only gets the bar. */
@RunWith(RobolectricTestRunner.class)
public class StationsTest {

    @Test
    public void stationsOpenTheirContentUntilAPageHoldsIt() throws Exception {
        Guide.radio(true);
        MainMenuFragmentActivity a = Guide.open("stage0.json");
        Guide.click(a, "Rundgang");

        // station 4 (resources only): its display page
        Guide.sight(7);
        assertTrue(Guide.content(a) instanceof AudioGuideDisplayFragment);
        Guide.view(a, "Station 4: Der Teppich");
        Guide.waitOutStationHold();

        // out of range (only a beacon of no station is heard): back to the guide start
        Guide.lose(7);
        Guide.sight(99);
        assertTrue(Guide.content(a) instanceof AudioGuideStartFragment);

        // station 1 (document with a header set): its media choice, tracked
        Guide.sight(1);
        assertTrue(Guide.content(a) instanceof AudioGuideSwitchFragment);
        Guide.view(a, "Die Vase");
        List<TrackMe> hits = BeaconCMSApp.getInstance().getPiwikTracker().getHits();
        TrackMe hit = hits.get(hits.size() - 1);
        assertEquals("de/audioguide/Die Vase", hit.get(QueryParams.ACTION_NAME));
        assertEquals("{\"1\":[\"document\",\"100\"],\"2\":[\"region\",\"400\"],\"3\":[\"device\",\"" + Guide.UUID
                + "/1/1\"],\"4\":[\"action\",\"a1\"]}", hit.get(QueryParams.SCREEN_SCOPE_CUSTOM_VARIABLES));

        // a page opened from the choice screen holds: a new station only shows the "new content" bar
        Guide.click(a, "Audio");
        AudioGuideDisplayFragment page = (AudioGuideDisplayFragment) Guide.content(a);
        assertEquals(View.GONE, page.getNewContentView().getVisibility());
        Guide.waitOutStationHold();
        Guide.lose(1);
        Guide.sight(7);
        assertSame(page, Guide.content(a));
        assertEquals(View.VISIBLE, page.getNewContentView().getVisibility());

        // back pops the module's own screen: the choice screen again
        a.onBackPressed();
        TestSupport.idle();
        assertTrue(Guide.content(a) instanceof AudioGuideSwitchFragment);

        // with the start page shown, leaving range leaves it there
        Visitor.openFromMenu(a, StartseiteFactory.getModuleType());
        Guide.waitOutStationHold();
        Guide.lose(7);
        Guide.sight(99);
        assertTrue(Guide.content(a) instanceof StartseiteFragmentDummy);
    }

    /** The choice screen's own audio plays once; leaving gives up the focus; the screen survives its recreation. */
    @Test
    public void choiceScreenPlaysItsAudioOnceAndSurvivesRecreation() throws Exception {
        Guide.radio(true);
        MainMenuFragmentActivity a = Guide.open("stage0.json");
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // station 1's header set gets its audio
        BeaconCMSApp.getInstance().getCurrentConfig().getResourceSet(100).getResources().add(3);
        Guide.click(a, "Rundgang");
        Guide.sight(1);
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying());
        AudioManager am = a.getSystemService(AudioManager.class);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(am).getLastAudioFocusRequest().listener;

        // the track ends; a short duck and the focus back do not play it again
        player.seekTo(59900);
        Guide.idleFor(200);
        assertFalse(player.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(player.isPlaying());

        // leaving the screen gives up the focus; focus regained later plays nothing
        Guide.click(a, "Audio");
        assertSame(focus, shadowOf(am).getLastAbandonedAudioFocusListener());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        for (MediaPlayer p : players) {
            assertFalse(p.isPlaying());
        }

        // back on the choice screen, the system recreates it (e.g. on rotation)
        a.onBackPressed();
        TestSupport.idle();
        a.recreate();
        TestSupport.idle();
        assertTrue(Guide.content(BeaconCMSApp.getInstance().getCurrentActivity()) instanceof AudioGuideSwitchFragment);
    }
}
