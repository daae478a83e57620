/*
 * Runs the app under Robolectric against the local content server. On a first start it confirms
 * the download dialog, then renders the activity's window to a PNG and prints every visible text.
 * The server is started before the app so the download has somewhere to go, and printTexts walks
 * the view tree depth first.
 */
package de.lanribex;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import stubs.server.ContentServer;

/** The README's start command: runs the app as the manifest declares it, writes a screenshot and prints the texts on screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ContentServer server = TestSupport.startServer();
        MainMenuFragmentActivity activity = TestSupport.startApp().get();
        // With no dialog showing, the screen is captured as it stands.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // first start: the "config missing" dialog; OK downloads the content as a user would
            printTexts(dialog.getWindow().getDecorView(), "dialog: ");
            dialog.findViewById(R.id.btn_dl_appinfo_okay).performClick();
            // Downloads run on real threads, so the main looper is pumped for up to 20 s until a
            // config exists. If that times out, the run still goes on to capture the screen.
            TestSupport.waitFor(() -> BeaconCMSApp.getInstance().getCurrentConfig() != null, 20000);
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes the draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and each run overwrites the file.
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/app-start.png");
        printTexts(root, "");
        server.stop();
    }

    /**
     * A view that isn't VISIBLE is skipped together with its whole subtree. Each level adds two
     * spaces after the prefix, so a dialog's nested texts print as "dialog:   text".
     */
    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews, buttons included, print nothing, but their children are still visited.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
