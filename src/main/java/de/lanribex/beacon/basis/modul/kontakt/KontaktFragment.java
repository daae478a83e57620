/*
 * Displays a web page whose address comes from a string resource, using one shared instance
 * created on first use and kept across configuration changes. onCreateView only inflates the
 * layout. onViewCreated then finds the WebView in that inflated view, configures it and loads the
 * page.
 */
package de.lanribex.beacon.basis.modul.kontakt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.R;

/**
 * Erstellt den Kontakt-Fragment
 */
public class KontaktFragment extends Fragment {

    public static final String TAG = "KontaktFragment";
    private static KontaktFragment instance = null;

    /**
     * Returns the same instance on every call after the first.
     */
    public static KontaktFragment getInstance() {
        if (instance == null)
            instance = new KontaktFragment();

        return instance;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retain this fragment across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        return inflater.inflate(R.layout.fragment_kontakt_dummy, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        WebView webView = (WebView) view.findViewById(R.id.webView);
        // The wide viewport setting lets the page use its own viewport width, and zoomOut steps
        // the initial zoom out once.
        webView.getSettings().setUseWideViewPort(true);
        webView.zoomOut();
        // The URL is read through the activity's application context, which works here because the
        // fragment is attached to its activity when onViewCreated runs.
        webView.loadUrl(getActivity().getApplicationContext().getResources().getString(R.string.wb_oeffnungszeiten_url));
    }

}
