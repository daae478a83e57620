package de.lanribex.beacon.basis.modul.map;

import android.content.Context;
import android.util.Pair;

import java.util.List;
import java.util.Map;

/**
 * Gets the marker sets chosen in the SelectMarkerSetsDialog.
 */
public interface MarkerSetsSelectedCallback {
	/**
	 * @param selection every offered set (kind, name) with its new selection state, in the order offered
	 */
	void markerSetsSelected(List<Map.Entry<Pair<String, String>, Boolean>> selection, Context context);
}
