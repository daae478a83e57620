package de.lanribex.beacon.basis.modul.exponatlist;

/**
 * A list screen with the "go to an exhibit" overlay, hidden once a beacon is seen.
 */
public interface ExponatListOverlayHider {
	void hideOverlay();
}
