/*
 * Shows the exhibit list in a parallax list view that the ExponatListModule fills on each resume,
 * passing this fragment as its overlay hider. An overlay covers the list until either the module
 * ignores beacons or Bluetooth and location are both on and listening has started.
 * shouldHideOverlay records a hide request, so a view built later starts with the overlay gone.
 * The restart button runs the same check again.
 */
package de.lanribex.beacon.basis.modul.exponatlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.nirhart.parallaxscroll.views.ParallaxListView;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.utils.Helper;

public class ExponatGuideListFragment extends Fragment implements ExponatListOverlayHider {

    public static final String TAG = "ExponatGuideListFragment";

    private ParallaxListView lvExponatActions;

    private ExponatListModule exponatListModule;
    private Button restartButton;
    private ViewGroup restartOverlay;

    private static ExponatGuideListFragment instance;
    private ViewGroup overlay;
    private boolean shouldHideOverlay = false;

    /**
     * Created on the first call, then the same instance is returned on every later call.
     */
    public static ExponatGuideListFragment getInstance() {
        if (instance == null) {
            instance = new ExponatGuideListFragment();
        }
        return instance;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps fields such as shouldHideOverlay when the activity is
        // re-created.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The share menu item is removed while this fragment adds to the options menu.
        menu.removeItem(R.id.menu_item_share);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        exponatListModule = (ExponatListModule) BeaconCMSApp.getInstance().getModule(ExponatListFactory.getModuleType());

        View vModule = inflater.inflate(R.layout.fragment_exponat_guide_list, container, false);

        lvExponatActions = (ParallaxListView) vModule.findViewById(R.id.lv_ag_list);

        overlay = (ViewGroup) vModule.findViewById(R.id.exponat_list_overlay);

        // A view built after hideOverlay starts with the overlay already hidden.
        if (shouldHideOverlay) overlay.setVisibility(View.GONE);
        restartOverlay = (ViewGroup) vModule.findViewById(R.id.overlay_restart_layout);
        restartButton = (Button) vModule.findViewById(R.id.overlay_restart_btn);
        restartButton.setOnClickListener(v -> checkAndStartListening());
        return vModule;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getActionBar().show();

        // The list is rebuilt on every resume. An empty result shows a short toast.
        exponatListModule.initListView(lvExponatActions, getActivity(), this, -1);
        if (lvExponatActions.getCount() == 0){
            Toast.makeText(getActivity(), "Keine Exponate XXX gefunden", Toast.LENGTH_SHORT).show();
        }

        if (shouldHideOverlay) {
            overlay.setVisibility(View.GONE);
        }

        checkAndStartListening();

    }

    /**
     * Three outcomes. If beacons are ignored, the overlay is hidden. If Bluetooth and location are
     * on, the restart prompt is hidden and listening starts. Otherwise both overlays are shown and
     * the module's Bluetooth dialog is built.
     */
    private void checkAndStartListening() {
        if (exponatListModule != null) {
            if (exponatListModule.isIgnoringBeacons()) {
                hideOverlay();
            } else {
                Helper helper = Helper.getInstance(getActivity().getApplicationContext());
                if (helper.isBluetoothEnabled() && helper.isLocationEnabeld()) {
                    restartOverlay.setVisibility(View.GONE);
                    exponatListModule.startListening();
                } else {
                    overlay.setVisibility(View.VISIBLE);
                    // The hide flag is cleared, so a re-created view shows the overlay again until
                    // a later check hides it.
                    shouldHideOverlay = false;
                    restartOverlay.setVisibility(View.VISIBLE);
                    exponatListModule.buildBluetoothDialog();
                }
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The module is looked up here as well as in onCreateView, from the same app registry.
        exponatListModule = (ExponatListModule) BeaconCMSApp.getInstance().getModule(ExponatListFactory.getModuleType());
    }

    @Override
    public void hideOverlay() {
        // The flag is set before the view check, so a hide request that arrives before the view
        // exists still takes effect when onCreateView runs.
        shouldHideOverlay = true;
        if (overlay != null) overlay.setVisibility(View.GONE);
    }
}
