// Stand-in for com.qozix.tileview.markers.MarkerEventListener (TileView 1.x), which no registry serves.
// Written from the callers in de.lanribex.beacon.basis.modul.map.
package com.qozix.tileview.markers;

import android.view.View;

public interface MarkerEventListener {
    /** A marker view was tapped; x and y are the tap position in the TileView. */
    void onMarkerTap(View view, int x, int y);
}
