/*
 * Shows the user's favorite audio guide entries in a parallax list and offers a menu action that
 * clears all favorites. The list is filled by the shared AudioGuideListModule, which the fragment
 * fetches from the app by factory key in onViewCreated. initListView is called again in onResume
 * and after a reset, so the rows always reflect the stored favorites.
 */
package de.lanribex.beacon.basis.modul.audioguidelist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.nirhart.parallaxscroll.views.ParallaxListView;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;

public class AudioGuideListFragment extends Fragment {

    public static final String TAG = "AudioGuideListFragment";

    private static AudioGuideListFragment instance = null;
    /**
     * Reassigned in every onCreateView, because a retained fragment still gets a new view after
     * recreation.
     */
    private ParallaxListView lvExponatActions;
    /**
     * Set in onViewCreated. onResume and the reset dialog use it, and both run after the view
     * exists.
     */
    private AudioGuideListModule agListModule;

    public static AudioGuideListFragment getInstance() {
        if (instance == null) {
            instance = new AudioGuideListFragment();
        }
        return instance;
    }

    /**
     * "Yes" clears the stored favorites and then rebuilds the list. "No" just dismisses the
     * dialog.
     */
    private void createResetDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.alert_dialog_delete_fav))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing must come before initListView, or the rebuild would still see
                        // the old favorites.
                        agListModule.resetFavorites(
                                getActivity().getApplicationContext());
                        agListModule.initListView(lvExponatActions,
                                getActivity(), AudioGuideListFragment.this);
                    }
                }).setNegativeButton(android.R.string.no, null).show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // Without this flag onCreateOptionsMenu would not be called, and the reset item would
        // never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu comes from the activity's inflater, not the parameter, and the share entry is
        // dropped from it for this screen.
        getActivity().getMenuInflater().inflate(R.menu.menu_ag_list, menu);
        menu.removeItem(R.id.menu_item_share);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.fragment_ag_list_exponate, container, false);
        lvExponatActions = (ParallaxListView) rootView
                .findViewById(R.id.lv_ag_list);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.menu_item_aglist_reset) {
        	createResetDialog();
        }

        // Always passes the item on to super, including after the reset dialog is shown.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getActionBar().show();
        // Rebuilding on every resume picks up favorites that were changed on other screens, such
        // as the display fragment opened from a row.
        agListModule.initListView(lvExponatActions, getActivity(), this);
        // getCount reads the adapter that initListView has just set, so zero means no favorite
        // rows.
        if (lvExponatActions.getCount() == 0) {
            Toast.makeText(getActivity(), "Keine Favoriten da", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The key equals AudioGuideListFactory.getModuleType. onViewCreated runs before onResume,
        // so the module is set before the first initListView.
        agListModule = (AudioGuideListModule) BeaconCMSApp.getInstance()
                .getModule("de.lanribex.beacon.basis.modul.audioguidelist.AudioGuideListFactory");
    }
}
