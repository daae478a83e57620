package de.lanribex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.content.Context;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.main.config.BeaconConfig;
import de.lanribex.beacon.basis.main.config.ConfigHandler;
import de.lanribex.beacon.basis.main.config.ResourceConfig;
import de.lanribex.beacon.basis.main.config.ResourceItem;
import de.lanribex.beacon.basis.main.config.ResourceItemType;
import de.lanribex.beacon.basis.utils.Helper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import stubs.server.ContentServer;

/** Starts the app as a user does: MakApp, then the launcher activity with the permissions granted. */
public final class TestSupport {

    public static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.POST_NOTIFICATIONS};

    private TestSupport() {
    }

    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    /** Launches MainMenuFragmentActivity through onResume with the permissions granted and runs what it posted. */
    public static ActivityController<MainMenuFragmentActivity> startApp() {
        grantPermissions();
        freshContentState();
        ActivityController<MainMenuFragmentActivity> controller =
                Robolectric.buildActivity(MainMenuFragmentActivity.class).setup();
        idle();
        return controller;
    }

    /** True when the dialog's window takes most of the screen's width, so that its texts show whole. */
    public static boolean wide(android.app.Dialog dialog) {
        android.view.View window = dialog.getWindow().getDecorView();
        return window.getWidth() * 4 >= window.getResources().getDisplayMetrics().widthPixels * 3;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- content server and stored content (config helper) ----

    /**
     * Singletons keep the context of an earlier test's Application (Robolectric keeps static state between tests):
     * ConfigHandler and Helper are made anew for this test's Application.
     */
    public static void freshContentState() {
        setStatic(ConfigHandler.class, "instance", null);
        setStatic(Helper.class, "instance", null);
        Helper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Starts the content server (stubs/java/stubs/server) on the port of R.string.beacon_config; stop it in @After. */
    public static ContentServer startServer() throws IOException {
        return ContentServer.startAt(RuntimeEnvironment.getApplication().getString(de.lanribex.beacon.basis.R.string.beacon_config));
    }

    /**
     * Stores stubs/content/config/&lt;configFile&gt; (e.g. "stage0.json") and its files in the app's current/ folder, as a
     * finished download leaves them. Call before startApp(): the app then starts with this content, no dialog.
     */
    public static void storeContent(String configFile) throws IOException {
        freshContentState();
        Context app = RuntimeEnvironment.getApplication();
        File data = ContentServer.defaultDataDir();
        String json = new String(Files.readAllBytes(new File(data, "config/" + configFile).toPath()), StandardCharsets.UTF_8);
        File current = new File(Helper.getInstance(app).getDefaultPathInternal(), "current");
        current.mkdirs();
        Files.write(new File(current, "config_beacon.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        BeaconConfig config = ConfigHandler.getInstance(app).parseData(json);
        for (ResourceConfig res : config.getResources().values()) {
            for (ResourceItem item : res.getItems()) {
                if (item.getiType() == ResourceItemType.FILE) {
                    Files.copy(new File(data, item.getTextOrFile()).toPath(),
                            new File(current, item.buildLocalFileName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Runs the main looper until the condition holds (downloads run on real threads); false after timeoutMs. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long until = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > until) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    private static void setStatic(Class<?> c, String field, Object value) {
        try {
            Field f = c.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
