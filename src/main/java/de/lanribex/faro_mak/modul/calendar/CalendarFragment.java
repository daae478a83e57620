package de.lanribex.faro_mak.modul.calendar;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import de.lanribex.faro_mak.R;

public class CalendarFragment extends Fragment {

    private static CalendarFragment instance = null;

    public CalendarFragment() {
    }

    /**
     * Lazily creates one shared instance; every later call returns that same fragment object.
     */
    public static CalendarFragment getInstance() {
        if (instance == null) instance = new CalendarFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View calendarFragment = inflater.inflate(R.layout.calendar_fragment, container, false);
        WebView webView = calendarFragment.findViewById(R.id.calendarWebView);
        WebSettings webSettings = webView.getSettings();

        // The calendar page is loaded with JavaScript and DOM storage available.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        String startUrl = getResources().getString(R.string.mak_calendar_link);
        // The client is set before loadUrl, so links followed from the first page are already
        // routed by MakWebViewClient.
        webView.setWebViewClient(new MakWebViewClient(startUrl));

        webView.loadUrl(startUrl);
        return calendarFragment;
    }

    // Keeps links below the start URL in the WebView, opens all others externally
    private class MakWebViewClient extends WebViewClient {

        private final String startUrl;

        public MakWebViewClient(String startUrl) {
            this.startUrl = startUrl;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("WEBVIEW LINK", url);
            boolean result = true;

            // A plain prefix match: with start URL S, S itself and S followed by any text stay in
            // the WebView. Every other URL goes to an external app via ACTION_VIEW, if one opens it.
            if (url.startsWith(startUrl)) {
                result = false;
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Log.e("WEBVIEW LINK", "no app opens " + url);
                }
            }
            // True means the WebView does not load the URL itself.
            return result;
        }
    }
}
