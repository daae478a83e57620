/*
 * Shows a fixed opening-hours layout and binds no data to it. getInstance lazily creates one
 * instance, keeps it in a static field and returns the same fragment on every later call. onCreate
 * asks the framework to retain that instance across configuration changes.
 */
package de.lanribex.beacon.basis.modul.openinghours;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.R;

public class OpeningHoursFragment extends Fragment {
	
	/**
	 * Created on the first getInstance call and never cleared in this class.
	 */
	private static OpeningHoursFragment mContent;
	public static final String TAG = "OpeningHoursFragment";
	
	public static OpeningHoursFragment getInstance() {
		if (mContent == null) {
			mContent = new OpeningHoursFragment();
		}
		return mContent;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Behalte die Instanz des Fragements bei. Wird das Fragment wieder gestartet bleibt die Instanz erhalten
		//nicht die aktuellsten Daten werden verwendet.
		setRetainInstance(true);
				
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_openinghours_dummy, container,false);	

	}
	
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);

	}

}
