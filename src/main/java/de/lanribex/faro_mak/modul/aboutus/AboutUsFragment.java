/*
 * Fragment that shows an HTML page bundled in the app assets inside a WebView. getInstance lazily
 * creates one instance and keeps it in a static field for later calls; the public constructor
 * still allows separate instances.
 */
package de.lanribex.faro_mak.modul.aboutus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import de.lanribex.faro_mak.R;

public class AboutUsFragment extends Fragment {

    private static AboutUsFragment instance = null;

    public AboutUsFragment() {
    }

    public static AboutUsFragment getInstance() {
        if (instance == null) instance = new AboutUsFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View aboutUsFragment = inflater.inflate(R.layout.aboutus_fragment, container, false);
        WebView webView = aboutUsFragment.findViewById(R.id.aboutusWebView);
        webView.loadUrl("file:///android_asset/" + getResources().getString(R.string.mak_aboutus_html));
        return aboutUsFragment;
    }
}
