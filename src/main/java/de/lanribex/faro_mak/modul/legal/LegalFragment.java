/*
 * Fragment that displays a bundled HTML asset in a WebView. A lazily filled static field lets
 * getInstance return the same instance on every call, while the public constructor can still
 * create others.
 */
package de.lanribex.faro_mak.modul.legal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import de.lanribex.faro_mak.R;

public class LegalFragment extends Fragment {

    private static LegalFragment instance = null;

    public LegalFragment() {
    }

    public static LegalFragment getInstance() {
        if (instance == null) instance = new LegalFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View legalFragment = inflater.inflate(R.layout.legal_fragment, container, false);
        WebView webView = legalFragment.findViewById(R.id.legalWebView);
        webView.loadUrl("file:///android_asset/" + getResources().getString(R.string.mak_legal_html));
        return legalFragment;
    }
}
