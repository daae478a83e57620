/*
 * Opens station 1's medium pages in the audio guide under Robolectric and checks what each one
 * shows and does. Covered are the audio page with its media controller, volume cap and favourite
 * star, the video page's tap-to-play overlay, the AR entry with and without Sceneform support, and
 * the video surface taking over playback. Every test starts through atStation1, which opens
 * stage0.json with the Guide helpers, chooses the "Rundgang" tour and sights the beacon with minor
 * 1. MediaPlayers created after that opening are collected in players, and the tests treat the
 * last one as the page's own player.
 */
package de.lanribex.beacon.basis.modul.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.ar.core.Config;
import com.google.ar.core.HitResult;
import com.google.ar.core.Plane;
import com.google.ar.core.Pose;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.Sceneform;
import com.google.ar.sceneform.ux.ArFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.lanribex.TestSupport;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.utils.Helper;

/** The display page of a station's medium: text, image, audio with the controller, video, favourite, close, AR. */
@RunWith(RobolectricTestRunner.class)
public class DisplayPageTest {

    /**
     * Filled in creation order by the ShadowMediaPlayer create listener.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @After
    public void tearDown() {
        // The AR test sets this JVM-wide property to make Sceneform count as supported. Clearing
        // it keeps later tests on the unsupported path.
        System.clearProperty(Sceneform.SUPPORTED_SETTING);
    }

    private MainMenuFragmentActivity atStation1() throws Exception {
        Guide.radio(true);
        MainMenuFragmentActivity a = Guide.open("stage0.json");
        // Registered after open, so players created while the app starts are not in the list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Guide.click(a, "Rundgang");
        Guide.sight(1);
        return a;
    }

    @Test
    public void audioPagePlaysThroughTheControllerAndKeepsTheFavourite() throws Exception {
        MainMenuFragmentActivity a = atStation1();
        Guide.click(a, "Audio");
        AudioGuideDisplayFragment page = (AudioGuideDisplayFragment) Guide.content(a);
        View v = page.requireView();
        Guide.view(a, "Station 1: Die Vase");
        Guide.view(a, "Eine Vase aus dem 18. Jahrhundert.");
        assertNotNull(((ImageView) v.findViewById(R.id.iv_ag_video_audio_image)).getDrawable());

        // the controller sits in the page once the audio is prepared; play goes to the page's player
        ViewGroup frame = v.findViewById(R.id.rl_pagerframe);
        // The controller is taken to be the last child of the page frame.
        VideoControllerView controller = (VideoControllerView) frame.getChildAt(frame.getChildCount() - 1);
        assertEquals(View.VISIBLE, controller.getVisibility());
        MediaPlayer player = players.get(players.size() - 1);
        // Taps the first ImageButton found depth-first inside the controller. The page's latest
        // player must then be playing.
        Guide.click(find(controller, ImageButton.class));
        assertTrue(player.isPlaying());
        // the module caps the audio (cap_audio="1")
        assertEquals(0.4f, shadowOf(player).getLeftVolume(), 0.001f);

        Guide.click(v.findViewById(R.id.iv_ag_va_fav));
        assertEquals("Add ProxAction to Favorites", ShadowToast.getTextOfLatestToast());
        // The favourite is stored under this station key. The close-and-reopen that follows checks
        // that it is read back into the star icon.
        assertTrue(FavoriteAGPreferencesManager.getInstance(a).isProxAFavoriteIndex("a1:101"));

        // close: back on the choice screen; the favourite is still shown when the page opens again
        Guide.click(v.findViewById(R.id.iv_ag_va_close));
        assertTrue(Guide.content(a) instanceof AudioGuideSwitchFragment);
        Guide.click(a, "Audio");
        ImageView star = Guide.content(a).requireView().findViewById(R.id.iv_ag_va_fav);
        assertEquals(R.drawable.ic_fav_true, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void videoPlaysOnTapAndArOpensTheStandInOrTheNotAvailableDialog() throws Exception {
        MainMenuFragmentActivity a = atStation1();
        Guide.click(a, "Video");
        View v = Guide.content(a).requireView();
        View playOverlay = v.findViewById(R.id.iv_ag_play_media_overlay);
        // Tapping the overlay starts the latest player, hides the still image and switches the
        // overlay's description to the pause wording.
        Guide.click(playOverlay);
        assertTrue(players.get(players.size() - 1).isPlaying());
        assertEquals(View.GONE, v.findViewById(R.id.iv_ag_video_audio_image).getVisibility());
        assertEquals(a.getString(R.string.cd_ag_display_pause_video), playOverlay.getContentDescription());
        a.onBackPressed();
        TestSupport.idle();

        // AR without support: the "AR not available" dialog
        Guide.click(a, "AR");
        AudioGuideDisplayFragment page = (AudioGuideDisplayFragment) Guide.content(a);
        View arButton = page.requireView().findViewById(R.id.iv_ag_play_ar_overlay);
        Guide.click(arButton);
        // Advances the main looper by 20 ms so that delayed posts, such as showing the dialog, run
        // before the fragments are looked up.
        Guide.idleFor(20);
        assertNotNull(page.getChildFragmentManager().findFragmentByTag("ar_not_available_tag"));
        assertNull(page.getChildFragmentManager().findFragmentByTag("ArFragment"));

        // with support: the AR view; the model (plane mode) is placed where the visitor taps a plane
        System.setProperty(Sceneform.SUPPORTED_SETTING, "true");
        Guide.click(arButton);
        // A longer 100 ms wait lets the AR fragment and its session come up before the config is
        // read.
        Guide.idleFor(100);
        ArFragment ar = (ArFragment) page.getChildFragmentManager().findFragmentByTag("ArFragment");
        Config config = ar.getArSceneView().getSession().getConfig();
        assertEquals(Config.PlaneFindingMode.HORIZONTAL, config.getPlaneFindingMode());
        assertEquals(Config.FocusMode.AUTO, config.getFocusMode());
        // A tap 2 units ahead on a horizontal, upward-facing plane. The model gets scale 0.5 and
        // local z -1, so its world z is the hit's -2 plus -1, which is -3. Placing the model also
        // turns the instructions off.
        ar.performTapOnPlane(new HitResult(Pose.makeTranslation(0f, 0f, -2f)), new Plane(Plane.Type.HORIZONTAL_UPWARD_FACING), null);
        AnchorNode anchor = (AnchorNode) ar.getArSceneView().getScene().getChildren().get(0);
        Node model = anchor.getChildren().get(0).getChildren().get(0);
        assertEquals(0.5f, model.getLocalScale().x, 0.001f);
        assertEquals(-1f, model.getLocalPosition().z, 0.001f);
        assertEquals(-3f, model.getWorldPosition().z, 0.001f);
        assertFalse(ar.getInstructionsController().isEnabled(0));

        // The control panel button closes AR again; after the delayed posts the ArFragment is no
        // longer added.
        Guide.click(page.requireView().findViewById(R.id.btn_ag_ar_controlpanel));
        Guide.idleFor(20);
        assertFalse(ar.isAdded());
    }

    /** The video's surface takes over from the prepared player; another track is switched to while not playing. */
    @Test
    public void surfaceReplacesThePlayerAndTheTrackSwitches() throws Exception {
        MainMenuFragmentActivity a = atStation1();
        Guide.click(a, "Video");
        AudioGuideDisplayFragment page = (AudioGuideDisplayFragment) Guide.content(a);
        MediaPlayer prepared = players.get(players.size() - 1);
        // A 640x360 texture becoming available makes the page end the player it had prepared,
        // which the shadow reports in state END.
        page.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        TestSupport.idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(prepared).getState());

        String station2 = BeaconCMSApp.getInstance().getCurrentConfig().getResource(7).getItemForLanguage("de").buildLocalFileName();
        // Resource 7's German file name is joined to the internal path plus current/. The track is
        // switched while nothing plays, and the next tap on the overlay must start playback.
        page.switchTrackTo(Helper.getInstance(a).getDefaultPathInternal() + "current/" + station2);
        Guide.click(page.requireView().findViewById(R.id.iv_ag_play_media_overlay));
        assertTrue(page.isPlaying());
    }

    /**
     * Depth-first search. Returns v itself if it has the type, otherwise the first match among its
     * descendants in child order, or null when there is none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
