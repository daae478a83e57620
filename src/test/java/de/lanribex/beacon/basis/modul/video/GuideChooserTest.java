/*
 * Checks the audio guide's chooser, which shows the content's guides as cards. An open guide's
 * card starts that guide, while a locked guide's card asks for a QR code and rejects wrong ones.
 * The tests also check that reloading the config keeps only the chosen guide's beacon lists.
 * Finally, a card view reused for a card without an image must show no leftover picture.
 */
package de.lanribex.beacon.basis.modul.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.lanribex.TestSupport;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/** Several guides as cards; an open guide starts, a locked one asks for its QR code (the check stays in force). */
@RunWith(RobolectricTestRunner.class)
public class GuideChooserTest {

    @Test
    public void openGuideStartsAndLockedGuideStaysLockedOnWrongCodes() throws Exception {
        Guide.radio(true);
        MainMenuFragmentActivity a = Guide.open("stage0.json");
        // With stage0.json the audio guide opens on the multi-guide chooser, not directly on a
        // tour.
        assertTrue(Guide.content(a) instanceof MultiAudioGuideStartFragment);
        assertEquals(R.drawable.ic_baseline_play_arrow_24, icon(Guide.view(a, "Rundgang")));
        Guide.view(a, "3 " + a.getString(R.string.multi_audioguide_num_items));
        Guide.view(a, "Der Rundgang durch die Sammlung.");
        assertEquals(R.drawable.ic_baseline_lock_24, icon(Guide.view(a, "Expertenführung")));

        // Two wrong codes, one wrapped in JSON and one as bare text. Each round taps the locked
        // card, confirms the "agu" dialog, returns the code from the scanner and expects the
        // failure toast.
        for (String wrong : new String[]{"{\"guide\":\"MAK-EXPERT-2023\"}", "mak-expert-2024"}) {
            Guide.click(a, "Expertenführung");
            Guide.answer(a.getSupportFragmentManager(), "agu", true);
            Guide.scan(a, wrong);
            assertEquals(a.getString(R.string.guide_unlocker_unlock_failed_message), ShadowToast.getTextOfLatestToast());
        }
        assertTrue(Guide.content(a) instanceof MultiAudioGuideStartFragment);
        assertEquals(R.drawable.ic_baseline_lock_24, icon(Guide.view(a, "Expertenführung")));
        // While only the chooser is shown, the module does not listen for beacons. Choosing the
        // open tour turns listening on.
        assertFalse(Guide.module().doesListen());

        Guide.click(a, "Rundgang");
        assertTrue(Guide.content(a) instanceof AudioGuideStartFragment);
        assertTrue(Guide.module().doesListen());

        // a new config keeps the chosen guide with its beacon lists, none of the earlier ones
        BeaconCMSApp.getInstance().configIsReady(BeaconCMSApp.getInstance().getCurrentConfig());
        List<Integer> lists = new ArrayList<>();
        Guide.module().giveMarkersTo((markers, set, listAction) -> lists.add(listAction.size()));
        assertEquals(List.of(2), lists);
    }

    @Test
    public void aCardWithoutImageShowsNoOtherCardsImage() throws Exception {
        Guide.radio(true);
        MainMenuFragmentActivity a = Guide.open("stage0.json");
        // Removing resource 17 from set 131 leaves the expert tour's card without an image. Going
        // back and reopening rebuilds the chooser from the changed config.
        BeaconCMSApp.getInstance().getCurrentConfig().getResourceSet(131).getResources().remove(Integer.valueOf(17));
        a.onBackPressed();
        TestSupport.idle();
        Guide.click(a, "Audioguide");
        RecyclerView cards = (RecyclerView) ((ViewGroup) Guide.content(a).requireView().findViewById(R.id.multi_audioguide_viewpager)).getChildAt(0);
        // the holder of the Rundgang card, bound again to the expert tour's card (no image)
        RecyclerView.ViewHolder holder = cards.findViewHolderForAdapterPosition(0);
        // Binding position 1 into the holder first used for position 0 reproduces view reuse. The
        // image must then hold no bitmap.
        cards.getAdapter().bindViewHolder(holder, 1);
        assertNull(((BitmapDrawable) ((ImageView) holder.itemView.findViewById(R.id.swipeImage)).getDrawable()).getBitmap());
    }

    /** The play/lock icon of the card that shows this headline. */
    private static int icon(View headline) {
        // Walks up from the headline to the card root main_container, then reads the resource id
        // the play or lock drawable was created from.
        View card = headline;
        while (card.getId() != R.id.main_container) {
            card = (View) card.getParent();
        }
        return shadowOf(((ImageView) card.findViewById(R.id.img_play_or_locked)).getDrawable()).getCreatedFromResId();
    }
}
