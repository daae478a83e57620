/*
 * Builds an AlertDialog from (kind, name) pairs and their states, and keeps it for show and
 * dismiss. Ticking a box changes only a private copy of the states; the callback sees them only
 * when OK is pressed.
 */
package de.lanribex.beacon.basis.modul.map;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Pair;

import de.lanribex.beacon.basis.R;

import java.util.AbstractMap.SimpleEntry;
import java.util.List;
import java.util.Map.Entry;
import java.util.Vector;

/**
 * Lists the marker sets of the map with a check box each; OK hands the new states to the callback.
 */
public class SelectMarkerSetsDialog
{
	private final AlertDialog dialog;

	private SelectMarkerSetsDialog(final Context context, final List<Entry<Pair<String, String>, Boolean>> states,
			final MarkerSetsSelectedCallback callback)
	{
		final String[] names = new String[states.size()];
		// Working copy of the states: the click listener writes into it and the OK handler reads
		// it, while the caller's list is left as it is.
		final boolean[] checked = new boolean[states.size()];
		for(int i = 0; i < states.size(); i++) {
			// Only the name half of each pair is shown; the kind is carried unchanged into the
			// result.
			names[i] = states.get(i).getKey().second;
			checked[i] = states.get(i).getValue();
		}
		// Cancel has a null listener, so it only closes the dialog and the callback is not called.
		dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.map_select_marker_sets_title)
				.setMultiChoiceItems(names, checked, (d, which, isChecked) -> checked[which] = isChecked)
				.setPositiveButton(android.R.string.ok, (d, which) -> {
					// Every set is returned, changed or not, in the order given. For example,
					// three ticked sets with only the second unticked yield true, false, true.
					final List<Entry<Pair<String, String>, Boolean>> selection = new Vector<>();
					for(int i = 0; i < states.size(); i++)
						selection.add(new SimpleEntry<>(states.get(i).getKey(), checked[i]));
					callback.markerSetsSelected(selection, context);
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}

	public static SelectMarkerSetsDialog getInstance(final Context context, final List<Entry<Pair<String, String>, Boolean>> states,
			final MarkerSetsSelectedCallback callback)
	{
		return new SelectMarkerSetsDialog(context, states, callback);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
