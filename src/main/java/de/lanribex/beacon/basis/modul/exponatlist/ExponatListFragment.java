/*
 * Shows a list of exhibits that a module fills, with an overlay covering the list until beacon
 * listening can run. The module is looked up from the app by its factory name. On each resume the
 * list is filled for the current guide number, and a short message appears if it comes out empty.
 * It then checks Bluetooth and location: if either is off, the overlay and a restart button are
 * shown and the module builds a dialog; otherwise listening starts. The module can hide the
 * overlay through the hider interface, and a flag records this so a rebuilt view stays uncovered.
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

public class ExponatListFragment extends Fragment implements ExponatListOverlayHider {

	public static final String TAG = "ExponatListFragment";

	private static ExponatListFragment instance;

	/**
	 * Every caller gets the same fragment, created on the first call, so a guide number set on it
	 * applies to its later resumes.
	 */
	public static ExponatListFragment getInstance() {
		if (instance == null) {
			instance = new ExponatListFragment();
		}
		return instance;
	}

	/** Ziel ListView */
	private ParallaxListView lvExponatActions;

	private ExponatListModule exponatListModule;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Retaining keeps fields such as guideNum and shouldHideOverlay while the views are
		// rebuilt on configuration changes.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu,
			MenuInflater inflater) {
		menu.removeItem(R.id.menu_item_share);
	}

	private ViewGroup overlay;

	private boolean shouldHideOverlay = false;

	private Button restartButton;

	private ViewGroup restartOverlay;

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		exponatListModule = (ExponatListModule) BeaconCMSApp.getInstance()
				.getModule("de.lanribex.beacon.basis.modul.exponatlist.ExponatListFactory");
		View view = inflater.inflate(R.layout.fragment_exponat_list, container,
				false);

		lvExponatActions = (ParallaxListView) view
				.findViewById(R.id.lv_ag_list);
		overlay = (ViewGroup) view.findViewById(R.id.exponat_list_overlay);

		// Re-applies a hide requested while no view existed, since hideOverlay then only sets the
		// flag.
		if (shouldHideOverlay) {
			overlay.setVisibility(View.GONE);
		}

		restartOverlay = (ViewGroup) view
				.findViewById(R.id.overlay_restart_layout);

		restartButton = (Button) view
				.findViewById(R.id.overlay_restart_btn);

		restartButton.setOnClickListener(v -> checkAndStartListening());

		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().getActionBar().show();
		// Passes this fragment as the hider so the module can remove the overlay.
		exponatListModule.initListView(lvExponatActions,
				getActivity(), this, guideNum);
		if (lvExponatActions.getCount() == 0) {
			Toast.makeText(getActivity(), "Keine Exponate gefunden",
					Toast.LENGTH_SHORT).show();
		}
		if (shouldHideOverlay) {
			overlay.setVisibility(View.GONE);
		}
		checkAndStartListening();

	}

	/**
	 * If the module ignores beacons, the overlay is hidden and nothing is started.
	 */
	private void checkAndStartListening() {
		if (exponatListModule != null) {
			if (exponatListModule.isIgnoringBeacons()) {
				hideOverlay();
				return;
			}
			Helper helper = Helper.getInstance(getActivity()
					.getApplicationContext());
			if (!helper.isBluetoothEnabled()
					|| !helper.isLocationEnabeld()) {
				overlay.setVisibility(View.VISIBLE);
				// Clearing the flag keeps the overlay visible when the view is created again.
				shouldHideOverlay = false;
				restartOverlay.setVisibility(View.VISIBLE);
				exponatListModule.buildBluetoothDialog();
			} else {
				restartOverlay.setVisibility(View.GONE);
				exponatListModule.startListening();
			}
		}
	}

	@Override
	public final void onViewCreated(View view,
			Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		exponatListModule = (ExponatListModule) BeaconCMSApp.getInstance()
				.getModule("de.lanribex.beacon.basis.modul.exponatlist.ExponatListFactory");

	}

	@Override
	public void hideOverlay() {
		shouldHideOverlay = true;
		if (overlay != null) {
			overlay.setVisibility(View.GONE);
		}
	}

	/**
	 * Stays 0 until setGuideNum is called and is read on each resume.
	 */
	private int guideNum = 0;

	public void setGuideNum(int guideNum) {
		this.guideNum = guideNum;
	}

}
