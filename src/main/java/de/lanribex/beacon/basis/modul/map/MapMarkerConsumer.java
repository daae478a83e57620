package de.lanribex.beacon.basis.modul.map;

import de.lanribex.beacon.basis.main.action.ProximityAction;
import de.lanribex.beacon.basis.main.config.MarkerConfig;
import de.lanribex.beacon.basis.manager.BeaconList;

import java.util.Map;
import java.util.Vector;

/**
 * Takes marker sets from other modules (e.g. the stations of the audio guide).
 */
public interface MapMarkerConsumer {
	/**
	 * @param markers the markers of one set
	 * @param setName name of the set, shown in the marker set dialog
	 * @param listAction beacon lists of the provider mapped to the action behind each marker
	 */
	void handleMarkers(Vector<MarkerConfig> markers, String setName, Map<BeaconList, ProximityAction> listAction);
}
