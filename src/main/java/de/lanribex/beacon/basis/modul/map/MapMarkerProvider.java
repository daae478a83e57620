package de.lanribex.beacon.basis.modul.map;

/**
 * A module that has markers for the map hands them to the map's consumer.
 */
public interface MapMarkerProvider {
	void giveMarkersTo(MapMarkerConsumer consumer);
}
