/*
 * Tests the highscore module in Robolectric against a local content server that is started before
 * each test and stopped after it. Scores reach the server in two ways: the app's own score dialog,
 * or a direct multipart upload that stands in for another device. Each test starts the app,
 * switches the content frame to the highscore module and opens the score dialog from the options
 * menu. It then uses TestSupport.waitFor, because list loads and uploads finish asynchronously.
 * Challenge progress and the current challenge group are reset first, so a group table is only
 * used when a test chooses a group itself.
 */
package de.lanribex.beacon.basis.modul.highscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import de.lanribex.TestSupport;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.modul.challenge.ChallengeTest;
import de.lanribex.beacon.basis.modul.multichallenge.MultichallengeFragment;
import de.lanribex.beacon.basis.modul.multichallenge.MultichallengeTest;
import de.lanribex.beacon.basis.modul.multichallenge.model.MultiChallenge;
import de.lanribex.beacon.basis.modul.startseite.StartseiteFactory;
import stubs.server.ContentServer;

/** Highscore list from the server, own score with name and photo, group highscore. */
@RunWith(RobolectricTestRunner.class)
public class HighscoreTest {

    /**
     * A fresh server for each test, so every list starts with only the rows that the test itself
     * uploads.
     */
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        // Challenge progress and the MultiChallenge group are held in process-wide state, so
        // without this reset a group chosen in an earlier test would carry over.
        ChallengeTest.resetChallengeState();
        // With no current group, the score menu opens the plain dialog tagged "dialog_highscore"
        // rather than the group list used further down.
        MultiChallenge.getInstance().setCurrentChallengeGroup(null);
        // Started before the app, so the app's first highscore request already reaches this
        // server.
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Ends the server even when a test fails.
        server.stop();
    }

    /** Another device's score, as its app uploads it. */
    private static void uploadOtherPlayer(String name, int points) throws Exception {
        // Builds the score as JSON text with points as a string, e.g. name plus "points":"5", then
        // MIME-Base64-encodes it into the json form field.
        String json = Base64.getMimeEncoder().encodeToString(("{\"name\":\"" + name + "\",\"points\":\"" + points + "\"}").getBytes());
        // The user field is a fixed device id that differs from the app's own, so this row counts
        // as another player.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("id", "app")
                .addFormDataPart("task", "upload").addFormDataPart("json", json).addFormDataPart("user", "other-device").build();
        // Posts synchronously to the same URL resource the app reads, so the row exists before the
        // app loads its list. The response body is closed unread.
        new OkHttpClient().newCall(new Request.Builder().url(RuntimeEnvironment.getApplication().getString(R.string.url_highscore)).post(body).build()).execute().close();
    }

    /** A gallery app: the picked photo's row and its bytes. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance; the test sets the file before
         * each pick.
         */
        static File photo;
        public boolean onCreate() { return true; }
        /**
         * Answers every query with the same single row describing a JPEG named photo.jpg, whatever
         * the URI.
         */
        public Cursor query(Uri uri, String[] columns, String sel, String[] args, String order) {
            MatrixCursor row = new MatrixCursor(columns);
            row.addRow(new Object[]{1, null, "image/jpeg", "photo.jpg"});
            return row;
        }
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens whatever file photo points at when it is called, so rewriting that file
            // between two picks changes what the dialog reads.
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        public String getType(Uri uri) { return "image/jpeg"; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String sel, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String sel, String[] args) { return 0; }
    }

    /**
     * Native graphics, so JPEG encoding, EXIF and decoding work on real pixels and the turned size
     * can be checked.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedPhotoIsTurnedByItsExifAndAnUnreadableOneIsSkipped() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        Gallery.photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        // The first pick is not an image at all.
        Files.write(Gallery.photo.toPath(), "no image".getBytes());
        MainMenuFragmentActivity main = TestSupport.startApp().get();
        main.changeFragmentTo(HighscoreFactory.getModuleType());
        TestSupport.idle();
        shadowOf(main).clickMenuItem(R.id.menu_item_challenge_score);
        TestSupport.idle();
        HighScoreDialogFragment dialog = (HighScoreDialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_highscore");
        Intent picked = new Intent().setData(Uri.parse("content://gallery/1"));
        // Calls the result callback directly, as if the gallery app had returned the picked URI.
        dialog.onActivityResult(HighScoreDialogFragment.REQUEST_IAMAGE_FROM_GALLERY, Activity.RESULT_OK, picked);
        // The latest dialog must close even though the bytes can't be decoded, so an unreadable
        // pick doesn't leave the form blocked.
        assertTrue(TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));

        // a wide photo taken with the camera turned: EXIF says rotate by 90 degrees
        try (FileOutputStream out = new FileOutputStream(Gallery.photo)) {
            // An 80 x 40 wide image written as a real JPEG.
            Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(Gallery.photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Same URI, now a decodable image with orientation set to 90 degrees.
        dialog.onActivityResult(HighScoreDialogFragment.REQUEST_IAMAGE_FROM_GALLERY, Activity.RESULT_OK, picked);
        assertTrue(TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
        ((EditText) dialog.getView().findViewById(R.id.et_highscore_dl_name)).setText("Anna");
        // Shares with the typed name.
        dialog.getView().findViewById(R.id.iv_highscore_dl_share).performClick();
        final ListView rows = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.lv_hs_dl_scores);
        // Exactly one row, because the server is fresh and only this share was posted. The wait
        // ends only once that row's photo has loaded too.
        assertTrue(TestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1
                && ((Highscore) rows.getAdapter().getItem(0)).getUserImage() != null, 10000));
        Bitmap shared = ((Highscore) rows.getAdapter().getItem(0)).getUserImage();
        // 80 x 40 turned by 90 degrees gives 40 x 80, so these sizes prove the EXIF rotation was
        // applied and the image was not scaled.
        assertEquals(40, shared.getWidth());
        assertEquals(80, shared.getHeight());
    }

    @Test
    public void submittedScoreWithPhotoIsListedAndGroupScoresHaveTheirOwnList() throws Exception {
        // Uploaded before the app starts, so the list's first load already holds this row with 5
        // points.
        uploadOtherPlayer("Cleo", 5);
        MainMenuFragmentActivity main = TestSupport.startApp().get();
        main.changeFragmentTo(HighscoreFactory.getModuleType());
        TestSupport.idle();
        final View list = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        final TextView own = list.findViewById(R.id.tv_highscore_list_punktestand);
        // The own-score line appears once the load has answered; this device has posted nothing
        // yet, so it shows the no-score text.
        assertTrue(TestSupport.waitFor(() -> own.getVisibility() == View.VISIBLE, 10000));
        assertEquals(main.getString(R.string.tv_highscore_no_score), own.getText().toString());

        shadowOf(main).clickMenuItem(R.id.menu_item_challenge_score);
        TestSupport.idle();
        HighScoreDialogFragment dialog = (HighScoreDialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_highscore");
        assertTrue(TestSupport.wide(dialog.getDialog()));
        View form = dialog.getView();
        // Request count before the share, to prove below that nothing is sent.
        int requests = server.requests().size();
        form.findViewById(R.id.iv_highscore_dl_share).performClick();
        // An empty name is refused with a toast.
        assertEquals(main.getString(R.string.toast_highscore_username_invalid), ShadowToast.getTextOfLatestToast());
        // No request may reach the server within 500 ms of the refused share.
        assertFalse(TestSupport.waitFor(() -> server.requests().size() > requests, 500));

        // the camera hands back its thumbnail
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // The camera result carries its thumbnail as the "data" extra instead of a URI.
        dialog.onActivityResult(HighScoreDialogFragment.REQUEST_IMAGE_CAPTURE, Activity.RESULT_OK, photo);
        ((EditText) form.findViewById(R.id.et_highscore_dl_name)).setText("Anna");
        form.findViewById(R.id.iv_highscore_dl_share).performClick();
        final ListView rows = list.findViewById(R.id.lv_hs_dl_scores);
        // Two rows, the second being this device's share with its photo.
        assertTrue(TestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2
                && ((Highscore) rows.getAdapter().getItem(1)).getUserImage() != null, 10000));
        // The other player's 5 points rank first, so this device shows rank 2 below.
        assertEquals("Cleo", ((Highscore) rows.getAdapter().getItem(0)).getName());
        assertEquals("Anna", ((TextView) list.findViewById(R.id.tv_highscore_username)).getText().toString());
        assertEquals("Dein Platz: 2", ((TextView) list.findViewById(R.id.tv_highscore_rank)).getText().toString());

        // the group's list (multichallenge menu) is its own table
        MultichallengeFragment game = MultichallengeTest.open(main);
        // Choosing a group changes the current MultiChallenge group; from here the score menu
        // opens the list dialog tagged "dialog_highscorelist".
        MultichallengeTest.chooseGroup(game);
        shadowOf(main).clickMenuItem(R.id.menu_item_challenge_score);
        TestSupport.idle();
        HighscoreListDlFragment groupList = (HighscoreListDlFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_highscorelist");
        View g = groupList.getView();
        final ListView groupRows = g.findViewById(R.id.lv_hs_dl_scores);
        assertTrue(TestSupport.waitFor(() -> groupRows.getAdapter() != null, 10000));
        // The group table starts empty even though the single-player table holds two rows.
        assertEquals(0, groupRows.getAdapter().getCount());
        ((EditText) g.findViewById(R.id.et_highscore_dl_name)).setText("Ben");
        g.findViewById(R.id.iv_highscore_dl_share).performClick();
        assertTrue(TestSupport.waitFor(() -> groupRows.getAdapter().getCount() == 1, 10000));
        Highscore entry = (Highscore) groupRows.getAdapter().getItem(0);
        assertEquals("Ben", entry.getName());
        // Points come back as the string "0", and the server assigns a user id.
        assertEquals("0", entry.getPoints());
        assertNotNull(entry.getUserID());
    }

    /** Opens the list screen and waits for its list. */
    private static View openList(MainMenuFragmentActivity main) {
        main.changeFragmentTo(HighscoreFactory.getModuleType());
        TestSupport.idle();
        final View list = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        // The adapter is only set once the load has answered, so this waits for the server's
        // reply.
        assertTrue(TestSupport.waitFor(() -> ((ListView) list.findViewById(R.id.lv_hs_dl_scores)).getAdapter() != null, 10000));
        return list;
    }

    @Test
    public void listLeftWhileLoadingThenAFailedUploadKeepsTheFormOpen() {
        final MainMenuFragmentActivity main = TestSupport.startApp().get();
        // the list is left (its exit animation ends) before its load answers
        List<Runnable> loads = new ArrayList<>();
        // AsyncTask work is queued into loads instead of running, which holds the list's load
        // back.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        main.changeFragmentTo(HighscoreFactory.getModuleType());
        TestSupport.idle();
        // The list is left while its load is still queued.
        main.changeFragmentTo(StartseiteFactory.getModuleType());
        // Five seconds of main-looper time let the exit animation end and the old fragment go.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The normal executor is restored before the held loads run, so tasks they start run as
        // usual.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The load now answers for a list that is no longer shown; the test only needs this to
        // pass without a crash.
        loads.forEach(Runnable::run);
        TestSupport.idle();

        // The list opens and loads normally afterwards.
        openList(main);
        shadowOf(main).clickMenuItem(R.id.menu_item_challenge_score);
        TestSupport.idle();
        HighScoreDialogFragment dialog = (HighScoreDialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_highscore");
        // Stopped before the share, so the upload can't connect.
        server.stop();
        ((EditText) dialog.getView().findViewById(R.id.et_highscore_dl_name)).setText("Eva");
        dialog.getView().findViewById(R.id.iv_highscore_dl_share).performClick();
        // The failed upload is reported with the no-internet toast.
        assertTrue(TestSupport.waitFor(() -> main.getString(R.string.alert_no_internet_message).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The form stays open after the failure, keeping the typed name.
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void scoreDialogReCreatedByRotationChecksTheNameAndPosts() {
        ActivityController<MainMenuFragmentActivity> controller = TestSupport.startApp();
        openList(controller.get());
        shadowOf(controller.get()).clickMenuItem(R.id.menu_item_challenge_score);
        TestSupport.idle();
        // Recreating the activity rebuilds the score dialog from its saved tag.
        MainMenuFragmentActivity main = controller.recreate().get();
        TestSupport.idle();
        // Looked up through the new activity's fragment manager, since the old dialog's views
        // belong to the destroyed activity.
        View form = main.getSupportFragmentManager().findFragmentByTag("dialog_highscore").getView();
        // The recreated dialog still rejects an empty name.
        form.findViewById(R.id.iv_highscore_dl_share).performClick();
        assertEquals(main.getString(R.string.toast_highscore_username_invalid), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_highscore_dl_name)).setText("Dora");
        form.findViewById(R.id.iv_highscore_dl_share).performClick();
        final ListView rows = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.lv_hs_dl_scores);
        // One row on the fresh server, posted by the recreated dialog.
        assertTrue(TestSupport.waitFor(() -> rows.getAdapter().getCount() == 1, 10000));
        assertEquals("Dora", ((Highscore) rows.getAdapter().getItem(0)).getName());
    }
}
