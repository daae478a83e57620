/*
 * Shows a bundled HTML page in a WebView: onCreateView inflates the layout, finds its WebView and
 * loads an asset file whose name comes from a string resource. getInstance hands out one lazily
 * created, shared fragment.
 */
package de.lanribex.faro_mak.modul.privacy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.lanribex.faro_mak.R;

public class PrivacyFragment extends Fragment {
    private static PrivacyFragment instance;

    public static PrivacyFragment getInstance() {
        if (instance == null) {
            instance = new PrivacyFragment();
        }
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false leaves attaching to the fragment framework, which adds the returned root
        // to container itself.
        View rootView = inflater.inflate(R.layout.privacy_fragment, container, false);
        final WebView webview = (WebView) rootView.findViewById(R.id.privacyWebView);
        final String url = getResources().getString(R.string.mak_privacy_html);
        webview.loadUrl("file:///android_asset/" + url);
        return rootView;
    }
}
