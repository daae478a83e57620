/*
 * Start page fragment with one button for each module whose showInStartPage is not 0. A ready
 * module's button is white with a black shadow and opens the module on click; a module that is not
 * ready gets a grey button with a red shadow and no click handler. The fragment registers as a
 * ready-state listener on each shown module, restyles the matching button when a callback arrives,
 * and unregisters in onDestroyView. It also shows a language flag that switches language on click
 * and is visible when the config string says "true".
 */
package de.lanribex.beacon.basis.modul.startseite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ShareActionProvider;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.AbstractBeaconActivity;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.modul.ModuleInterface;
import de.lanribex.beacon.basis.modul.ModuleReadyStateListener;

import java.util.HashMap;
import java.util.Map;

public class StartseiteFragmentDummy extends Fragment implements
        ModuleReadyStateListener {

    /**
     * Maps each shown module to its button; filled by onCreateView, emptied by onDestroyView, and
     * read by isReady to find the button to restyle.
     */
    private final Map<ModuleInterface, Button> buttons;

    private static StartseiteFragmentDummy instance;
    private StartseiteModule module;

    /**
     * Returns the one static fragment, created from the given module on the first call; later
     * calls ignore their argument.
     */
    public static StartseiteFragmentDummy getInstance(StartseiteModule module) {
        if (instance == null)
            instance = new StartseiteFragmentDummy(module);
        return instance;
    }

    /**
     * Used when the fragment is created without a module, which is then looked up from the app by
     * its factory type name.
     */
    public StartseiteFragmentDummy()
    {
        buttons = new HashMap<ModuleInterface, Button>();
        module = (StartseiteModule) BeaconCMSApp.getInstance().getModule(
                StartseiteFactory.getModuleType());
    }

    private StartseiteFragmentDummy(StartseiteModule module) {
        buttons = new HashMap<ModuleInterface, Button>();
        this.module = module;
    }

    private ShareActionProvider mShareActionProvider;

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.main, menu);
    }

    private void setShareIntent(Intent shareIntent) {
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(shareIntent);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_startseite_dummy,
                container, false);

        LinearLayout ln_buttons = (LinearLayout) rootView
                .findViewById(R.id.ln_startseite_fragment);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Margins are in pixels, so each button sits 20 px below the one above it.
        params.setMargins(0, 20, 0, 0);

        params.gravity = Gravity.CENTER_VERTICAL;

        for (final ModuleInterface moduleInterface : BeaconCMSApp.getInstance()
                .getModules().values()) {
            Log.i(TAG, moduleInterface.getTitle());
            if (moduleInterface.showInStartPage() == 0) {
                continue;
            }
            Button b = new Button(getActivity());
            b.setText(moduleInterface.getTitle());
            b.setTextSize(25);
            b.setTextColor(Color.WHITE);
            b.setBackgroundResource(R.drawable.startpage_buttons_layerlist);
            b.setAlpha(0.75f);

            if (moduleInterface.isReady()) {
                b.setTextColor(Color.WHITE);
                b.setShadowLayer(3f,2f,2f,Color.BLACK);
            } else {
                b.setTextColor(Color.rgb(182, 182, 182));
                b.setShadowLayer(3f,2f,2f,Color.RED);
            }
            // One params object is shared by all buttons.
            b.setLayoutParams(params);

            if (moduleInterface.isReady()) {
                b.setOnClickListener(new StartseiteOnClickListener(moduleInterface.getId(), (AbstractBeaconActivity)getActivity()));
            }
            // Slides each button in from 100 px to the left over 700 ms; setFillAfter keeps it at
            // the end position.
            TranslateAnimation animTranslate = new TranslateAnimation(Animation.ABSOLUTE,
                    -100, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0);
            animTranslate.setDuration(700);
            animTranslate.setFillAfter(true);
            b.startAnimation(animTranslate);

            ln_buttons.addView(b);
            ln_buttons.setGravity(Gravity.BOTTOM);
            ln_buttons.setPadding(0,0,0,50);
            buttons.put(moduleInterface, b);
            // The callback can arrive at any time after this, so isReady must find the button
            // already in the map.
            moduleInterface.register(this);
        }

        ImageView languageButton = (ImageView) rootView.findViewById(R.id.iv_startseite_flag);
        String showLanguageChooser = getContext().getString(R.string.config_show_language_chooser);
        // Case and surrounding spaces are ignored, so " true " shows the flag; any other value
        // leaves the visibility from the layout.
        if (showLanguageChooser != null && showLanguageChooser.trim().toUpperCase().equals("TRUE"))
            languageButton.setVisibility(View.VISIBLE);
        this.setCurrentFlagIv(languageButton);
        return rootView;
    }

    public static final String TAG = "StartseiteFragmentDummy";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // onCreateView registers again and refills the buttons.
        for (ModuleInterface moduleInterface : buttons.keySet()) {
            moduleInterface.unRegister(this);
        }
        buttons.clear();
        super.onDestroyView();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment survives activity recreation, but its view does not, so onCreateView builds
        // the buttons and registrations again.
        setRetainInstance(true);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getActivity().getString(R.string.facebook_share_url));
    }

    @Override
    public final void isReady(final ModuleInterface moduleInterface, boolean ready) {
        // Posted to the main looper because the callback may come from any thread and views must
        // change on the UI thread. The state is re-read from the module rather than taken from the
        // ready argument.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The button is null for a module registered by another view or after
                // onDestroyView cleared the map; the post is then a no-op.
                final Button b = buttons.get(moduleInterface);
                if (b != null) {
                    if (moduleInterface.isReady()) {
                        b.setTextColor(Color.WHITE);
                        b.setShadowLayer(3f,2f,2f,Color.BLACK);
                    } else {
                        b.setTextColor(Color.rgb(182, 182, 182));
                        b.setShadowLayer(3f,2f,2f,Color.RED);
                    }
                    if (moduleInterface.isReady()) {
                        b.setOnClickListener(new StartseiteOnClickListener(moduleInterface.getId(), (AbstractBeaconActivity)getActivity()));
                    } else {
                        b.setOnClickListener(null);
                    }
                }
            }
        });
    }

    /**
     * The module sets the current language flag on the image using the application context, and a
     * click on the flag starts a language switch for this fragment and activity.
     */
    private void setCurrentFlagIv(ImageView iv) {
        Context ctx = getActivity().getApplicationContext();
        module.setCurLangeIv(iv, ctx);
        iv.setOnClickListener(new StartseiteSwitchLangCListener(module, this, getActivity()));
    }

}
