/*
 * Shows the bot as a bundled HTML page in a WebView. The page gets the BotModule's token URL,
 * project id, avatar URL, optional initials and a language code as URL query parameters. A cover
 * view sits over the page while BotModule checks connectivity on each resume and on each press of
 * the retry button. The module then calls back setHide, showNoInternetMessage and reloadBot to
 * uncover the page or show the warning. onStop covers the page again, so each return to the screen
 * waits for a fresh check.
 */
package de.lanribex.beacon.basis.modul.bot;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;

import java.net.URLEncoder;

public class BotFragment extends Fragment {
    public static final String TAG = "BotFragment";
    /**
     * Created on the first getInstance call and handed out on every later one.
     */
    private static BotFragment instance;

    private WebView botView;
    private View hideView;
    private View loadingView;
    private View warningView;
    private boolean hide;

    private BotModule botModule;

    public static BotFragment getInstance() {
        if(instance == null) {
            instance = new BotFragment();
        }

        return instance;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object across activity recreation instead of building a new one.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // init the menu
        inflater.inflate(R.menu.menu_bot, menu);
        // don't show the share button in this fragment
        menu.removeItem(R.id.menu_item_share);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle button click
        if(item.getItemId() == R.id.menu_item_bot_reload) {
            reloadBot();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The module is fetched by the factory's type string and cast, and the cast only holds if that
     * entry was built by BotFactory.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Get the relevant modul
        botModule =  (BotModule) BeaconCMSApp.getInstance().
                getModule(BotFactory.getModuleType());

        View rootView = inflater.inflate(R.layout.fragment_bot_main, container, false);
        hide = true;

        return rootView;
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int curLangId =
                BeaconCMSApp.getInstance().getCurLangId();

        hideView = view.findViewById(R.id.hideView);
        // The page starts covered, and only a successful connectivity check through the module
        // uncovers it.
        hideView.setVisibility(View.VISIBLE);

        warningView = view.findViewById(R.id.warningView);
        loadingView = view.findViewById(R.id.loadingView);

        Button retryBtn = view.findViewById(R.id.retrybtn);

        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-runs the module's check, which shows the loading view and the cover again
                // before the background result arrives.
                botModule.onCheckInternet(BotFragment.this);
            }
        });

        botView = view.findViewById(R.id.botWebView);

        //settings for Bot
        String query = "";

        // Each value is URL-encoded so characters such as & or spaces cannot split the query, and
        // an empty botinitials adds no parameter. A language id of 1 gives locale=en, and any
        // other id gives de. If encoding throws, query stays empty and the page loads with no
        // parameters.
        try {
            String dltokenurl = URLEncoder.encode(botModule.dltokengeturl, "utf-8");
            String projectId = URLEncoder.encode(botModule.projectId, "utf-8");
            String botInitials = URLEncoder.encode(botModule.botinitials,"utf-8");
            String avatarUrl = URLEncoder.encode(botModule.avatarUrl, "utf-8");

            query = "?dltokengeturl=" + dltokenurl + "&projectId="+projectId+"&locale=" + (curLangId == 1 ? "en" : "de")+ "&avatarurl=" + avatarUrl;
            if(botInitials.length() > 0) {
                query = query + "&botinitials=" + botInitials;
            }
        } catch (Exception e) {
        }

        botView.getSettings().setJavaScriptEnabled(true);
        botView.getSettings().setBlockNetworkLoads(false);
        botView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        botView.getSettings().setDomStorageEnabled(true);

        botView.loadUrl("file:///android_asset/bot/index.html" + query);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Covering here means a later resume shows the cover until the new check finishes.
        hide = true;

        if(hideView != null) {
            hideView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        botModule.onFragmentResume(this);
    }

    public void setHide(boolean doHide) {
        hide = doHide;

        // hideView is null until onViewCreated has run, so calls before that only store the flag.
        if(hideView != null) {
            if (hide) {
                hideView.setVisibility(View.VISIBLE);
            } else {
                hideView.setVisibility(View.GONE);
            }
        }
    }

    public void showNoInternetMessage(boolean show) {
        // Needs onViewCreated to have run. Passing true swaps the loading view for the warning,
        // and false does the reverse.
        loadingView.setVisibility(show ? View.GONE : View.VISIBLE);
        warningView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void reloadBot() {
        if(botView != null) {
            botView.reload();
        }
    }
}
