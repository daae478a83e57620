/*
 * Shows the legal notice page bundled in the app's assets in a WebView. getInstance hands out one
 * shared instance, created on first use, and onCreate keeps that instance across configuration
 * changes.
 */
package de.lanribex.beacon.basis.modul.imprint;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.R;

/**
 * Erstellt den Impressum-Fragment
 */
public class ImprintFragment extends Fragment {

    public static final String TAG = "ImprintFragment";
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static ImprintFragment instance = null;

    public static ImprintFragment getInstance() {
        if (instance == null)
            instance = new ImprintFragment();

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

        View view = inflater.inflate(R.layout.fragment_imprint_dummy,
                container, false);

        WebView imprintWebView = (WebView) view.findViewById(R.id.imprintWebView);
        // The page is loaded each time the view is created, because the view is inflated again
        // even for the retained instance.
        imprintWebView.loadUrl("file:///android_asset/legal_notice.html");

        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
