/*
 * Shows the bundled open-source license page in a WebView with a version line, and hides a staging
 * switch behind repeated taps on that line. onCreateView reads the staging flag and version
 * values, wires the tap counter and loads the asset page. Five taps within two seconds of the
 * first tap open showStagingSwitch, whose buttons reset the counter and, on confirmation, ask the
 * application to switch staging. The fragment is one lazily created shared instance that is kept
 * across configuration changes.
 */
package de.lanribex.beacon.basis.modul.licenseadvice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.utils.Helper;

public class LicenseAdviceFragment extends Fragment {

    public static final String TAG = "LicenseAdviceFragment";
    /**
     * The window in milliseconds, measured from the first tap of a series, and the tap count that
     * opens the switch dialog.
     */
    private static final long clickDuration = 2000;
    private static final long clickamount = 5;
    private static LicenseAdviceFragment instance;
    private long clickTime = 0;
    private int clicks = 0;
    private boolean staging;

    /**
     * Lazily creates one shared fragment; because onCreate retains it, the same object and its tap
     * counters survive activity recreation.
     */
    public static LicenseAdviceFragment getInstance() {
        if (instance == null) {
            instance = new LicenseAdviceFragment();
        }
        return instance;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    /**
     * Falls back to 0 when the package manager cannot find the app's own package, just as
     * getVersionName falls back to an empty string.
     */
    public int getVersionCode() {
        final String packageName = BeaconCMSApp.getInstance().getPackageName();
        int versionCode;
        try {
            versionCode = BeaconCMSApp.getInstance().getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = 0;
        }
        return versionCode;
    }

    public String getVersionName() {
        final String packageName = BeaconCMSApp.getInstance().getPackageName();
        String versionName;
        try {
            versionName = BeaconCMSApp.getInstance().getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }
        return versionName;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        final View view;
        view = layoutInflater.inflate(R.layout.fragment_licenseadvice, viewGroup, false);

        WebView webView = view.findViewById(R.id.licenceAdviceWebView);

        staging = BeaconCMSApp.getInstance().getStaging();

        TextView versionView = view.findViewById(R.id.versionView);
        String versionName = getVersionName();
        int versionCode = getVersionCode();

        Context ctx = getContext();
        if (ctx != null) {
            // Build configuration values replace the package values only when they have the
            // expected type; without a context the code is shown as -1.
            Object fromAppScript = Helper.getBuildConfigValue(ctx, "VERSION_NAME");
            versionName = fromAppScript instanceof String ? (String)fromAppScript : versionName;
            fromAppScript = Helper.getBuildConfigValue(ctx, "VERSION_CODE");
            versionCode = fromAppScript instanceof Integer ? (Integer)fromAppScript : versionCode;
        } else {
            versionCode = -1;
        }

        // For example, name 2.1, code 14 and staging on give "v 2.1 (14) (S) [1.3.5]"; without
        // staging the "(S)" is left out.
        String versionText = "v " + versionName + " (" + versionCode + (staging ? ") (S)" : ")")
                + " [" + "1.3.5" + "]";

        versionView.setText(versionText);
        // several quick taps on the version text open the staging switch
        versionView.setOnClickListener(unused -> {

            long currentTime = System.currentTimeMillis();

            // clickTime is only set on the first tap of a series, so all five taps must fall
            // within 2000 ms of it. A tap after the window starts a new series at 1, and a sixth
            // tap inside the window counts 6 without reopening the dialog.
            if (currentTime >= clickTime + clickDuration) {
                clicks = 1;
                clickTime = currentTime;
            } else {
                clicks++;
                if (clicks == clickamount) {
                    showStagingSwitch();
                }
            }
        });

        webView.loadUrl("file:///android_asset/open_source_licenses_edited.html");
        return view;
    }

    private void showStagingSwitch() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Daten werden gelöscht und die App geschlossen.")
                .setTitle(staging ? "Auf LIVE umschalten?" : "Auf Staging umschalten?");

        builder.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                clicks = 0;
                clickTime = 0;
                BeaconCMSApp.getInstance().switchStaging();
            }
        });
        builder.setNegativeButton("Nein", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                clicks = 0;
                clickTime = 0;
            }
        });

        AlertDialog dialog = builder.create();
        // Touching outside the dialog does not close it; only the two buttons reset the tap
        // counter.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
