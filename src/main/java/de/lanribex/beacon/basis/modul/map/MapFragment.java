/*
 * Displays the map module as a tiled, zoomable image with a location toggle and an options-menu
 * entry for choosing marker sets. onCreateView fetches the MapModule registered under MapFactory's
 * type, builds the TileView from asset tiles and places it below the action bar. onViewCreated
 * then hands that view to the module to initialise markers. The menu entry and the toggle are only
 * shown when the module has marker sets, and locationSettingChanged keeps the toggle background in
 * line with the module's location state.
 */
package de.lanribex.beacon.basis.modul.map;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.qozix.tileview.TileView;
import com.qozix.tileview.graphics.BitmapDecoderAssets;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;

public class MapFragment extends Fragment {
    public static final String TAG = "MapFragment";
    private static MapFragment instance;
    private MapModule mapModule;
    private TileView tileView;
    private MenuItem mapSwitchMenuItem;
    private View toggleButton;

    public static MapFragment getInstance() {
        if (instance == null) {
            instance = new MapFragment();
        }
        return instance;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Uses the activity's inflater and drops the share entry. mapModule is assigned in
        // onCreateView, so this relies on the view having been created first.
        getActivity().getMenuInflater().inflate(R.menu.menu_map, menu);
        menu.removeItem(R.id.menu_item_share);
        mapSwitchMenuItem = menu.findItem(R.id.menu_item_map_switch);
        mapSwitchMenuItem.setVisible(mapModule.hasMarkerSets());
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        final View view;
        view = layoutInflater.inflate(R.layout.fragment_map, viewGroup, false);
        mapModule = (MapModule)BeaconCMSApp.getInstance().getModule(MapFactory.getModuleType());

        tileView = new TileView(getActivity());
        tileView.setDecoder(new BitmapDecoderAssets());

        tileView.setAlpha(0.8f);

        // A width or height of 0 or less from the feed falls back to 5782 by 1500 pixels.
        tileView.setSize(mapModule.mapWidth > 0 ? mapModule.mapWidth : 5782, mapModule.mapHeight > 0 ? mapModule.mapHeight : 1500);

        // Sets up four detail levels at scales 1, 0.5, 0.25 and 0.125. TileView fills in %col% and
        // %row% for each tile, the assets decoder loads the tile, and all levels share one
        // downsampled preview image.
        tileView.addDetailLevel(1f, "tiles/1000_%col%_%row%.png",
                "downsamples/map.png");
        tileView.addDetailLevel(0.5f, "tiles/500_%col%_%row%.png",
                "downsamples/map.png");
        tileView.addDetailLevel(0.25f, "tiles/250_%col%_%row%.png",
                "downsamples/map.png");
        tileView.addDetailLevel(0.125f, "tiles/125_%col%_%row%.png",
                "downsamples/map.png");

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //set margin
        TypedValue tv = new TypedValue();
        int actionBarHeight;
        // The top margin equals the theme's action bar height in pixels, or 0 when the attribute
        // cannot be resolved, so the map starts below the bar.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        } else
            actionBarHeight = 0;
        layoutParams.setMargins(0, actionBarHeight, 0, 0);
        ((FrameLayout)view).addView(tileView, layoutParams);

        // keep the title view above the map
        View titleView = view.findViewById(R.id.title_view);
        // The tile view is added after the layout's own children and would draw over them, so the
        // title and the toggle are brought to the front.
        if (titleView != null) {
            titleView.bringToFront();
        }

        // toggle button for stop/resume using user position
        toggleButton = view.findViewById(R.id.location_toggle);
        if (toggleButton != null) {
            if (!mapModule.hasMarkerSets()) {
                // INVISIBLE hides the toggle but keeps its place in the layout.
                toggleButton.setVisibility(View.INVISIBLE);
            }
            toggleButton.bringToFront();
            toggleButton.setBackground(mapModule.isLocationActive() ? getResources().getDrawable(R.drawable.round_bg_on)
                                                                    : getResources().getDrawable(R.drawable.round_bg_off));
            toggleButton.setOnClickListener(unused -> mapModule.toggleLocation(this));
        }
        return view;
    }

    /**
     * Refreshes only the toggle background from the module's state; it does nothing until
     * onCreateView has found a toggle.
     */
    public void locationSettingChanged() {
        if (toggleButton != null) {
            toggleButton.setBackground(mapModule.isLocationActive() ? getResources().getDrawable(R.drawable.round_bg_on)
                    : getResources().getDrawable(R.drawable.round_bg_off));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_map_switch) {
            this.mapModule.showMarkerSetsDialog(this, getActivity());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run after onCreateView, which created tileView and assigned mapModule.
        mapModule.initMarkerAndTileView(tileView, getActivity().getApplicationContext());
    }
}
