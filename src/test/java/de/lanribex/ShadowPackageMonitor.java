package de.lanribex;

import android.content.Context;
import android.os.Handler;
import android.os.UserHandle;

import com.android.internal.content.PackageMonitor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric (SDK 35) lacks IPackageManager.registerPackageMonitorCallback, which a PackageMonitor calls when it
 * registers (e.g. the ActivityChooserModel behind android.widget.ShareActionProvider): here registering does nothing.
 */
@Implements(value = PackageMonitor.class, isInAndroidSdk = false)
public class ShadowPackageMonitor {

    @Implementation
    protected void register(Context context, UserHandle user, Handler handler) {
    }
}
