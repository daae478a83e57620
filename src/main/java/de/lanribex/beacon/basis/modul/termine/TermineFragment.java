/*
 * Shows a list of dates whose first entry is a large parallax header. onCreate starts either the
 * HTTP feed task or the local feed task, depending on internet access, and both report back to
 * onTaskCompleted. On failure it switches to the start page. Otherwise it fills the header and
 * adapter, then loads images one at a time: each Termin.loadImage reports back through
 * imageLoadingDone, which moves loadIndex on and starts the next image. The header's thumbnail
 * reference and loadIndex are shared fragment state that ties these calls together.
 */
package de.lanribex.beacon.basis.modul.termine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nirhart.parallaxscroll.views.ParallaxListView;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.modul.ModuleInterface;
import de.lanribex.beacon.basis.utils.Helper;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Vector;

public class TermineFragment extends Fragment implements OnTaskCompletedListener, Termin.LoadImageCallback {

    /**
     * Created on the first getInstance call and then reused, so every caller gets the same
     * fragment object.
     */
    private static TermineFragment instance;
    List<Termin> tList = new Vector<Termin>();
    Menu menu;
    TermineBaseAdapter adapter;
    TerminLocalFeedAsync asyncLocalDates;
    TerminHttpFeedAsync asyncDates;
    ParallaxListView lvTermine;
    Helper h;
    private SoftReference<ImageView> softRef;
    /**
     * Index in tList of the Termin whose image is currently loading; loadImages resets it before
     * the chain starts.
     */
    private int loadIndex;

    public static TermineFragment getInstance() {

        if (instance == null) {
            instance = new TermineFragment();
        }

        return instance;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_multiple_parallax, container, false);

        lvTermine = (ParallaxListView) rootView.findViewById(R.id.list_view);

        lvTermine.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapter, View view, int position,
                                    long id) {

                // The position counts the parallaxed header, which shows the
                // first element of tList, so it maps directly onto tList
                Intent intent = new Intent(getActivity(), TermineDetailActivity.class);

                try {
                    // Termin is passed as an intent extra, which needs it to be Serializable or
                    // Parcelable; an exception from the list lookup or the launch is only printed.
                    intent.putExtra("termin", tList.get(position));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return rootView;
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        // Blendet das oben rechts eingeblendete Share-Icon aus
        menu.removeItem(R.id.menu_item_share);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Kept in h because every later loadImage call receives it.
        h = Helper.getInstance(getActivity());

        // Überprüfen, ob das Gerät mit dem Internet verbunden ist
        if (h.hasInternetAccess()) {

            // Wir haben Internet, holen die Daten via HTTP
            asyncDates = new TerminHttpFeedAsync(this, getActivity());
            // The feed URL comes from a string resource and is handed to the task as its only
            // argument.
            asyncDates.execute(getResources().getString(R.string.nf_default_url));
        } else {
            // nicht mit dem Internet verbunden, lokale Daten laden
            asyncLocalDates = new TerminLocalFeedAsync(this, getActivity());
            asyncLocalDates.execute();
        }
    }

    @Override
    public final void onTaskCompleted(List<Termin> input, List<String> iList, boolean failedLoadUpdate) {

        Log.i("Config geladen", "Config geladen");

        // The user left the screen before the feed arrived: nothing to show it in.
        if (getActivity() == null) {
            return;
        }

        // on failure switch to the start page
        if (failedLoadUpdate) {
            // The start module is looked up by its factory type string, and its fragment class is
            // instantiated reflectively, which is why the two checked exceptions are caught.
            ModuleInterface moduleStartseite = BeaconCMSApp.getInstance().getModule("de.lanribex.beacon.basis.modul.startseite.StartseiteFactory");

            try {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, (Fragment) moduleStartseite.getFragment().newInstance(), moduleStartseite.getId())
                        .commit();
            } catch (java.lang.InstantiationException e) {

                e.printStackTrace();
            } catch (IllegalAccessException e) {

                e.printStackTrace();
            }
            return;
        }

        // With a null or empty feed, the screen stays as it is and no images are loaded.
        if (input == null || input.isEmpty())
            return;

        tList = input;
        //Extract First Date for Header

        Termin headerTermin = tList.get(0);

        // A view over tList without the header entry; for five dates, index 0 goes into the header
        // and indices 1 to 4 into the adapter.
        List<Termin> itemsWithoutHeader = tList.subList(1, tList.size());

        //Setup list adapter

        adapter = new TermineBaseAdapter(getActivity().getApplicationContext(), itemsWithoutHeader);

        View headerView = View.inflate(getActivity(), R.layout.fragment_termin_overview_row_new_big, null);
        TextView tv_title = (TextView) headerView.findViewById(R.id.tv_termin_row_title);
        TextView tv_desc = (TextView) headerView.findViewById(R.id.tv_termin_row_desc);
        TextView tv_date = (TextView) headerView.findViewById(R.id.tv_termin_row_date);
        ImageView iv_thumb = (ImageView) headerView.findViewById(R.id.iv_termin_row_thumb);
        tv_title.setText(headerTermin.getTitle());
        tv_desc.setText(headerTermin.getTeaser());
        tv_date.setText(Helper.getInstance().createDateFromString(headerTermin.getDate()));
        // The header thumbnail is handed on through a soft reference, so the first Termin can put
        // its image into the header.
        SoftReference<ImageView> headerThumbRef = new SoftReference<ImageView>(iv_thumb);
        lvTermine.addParallaxedHeaderView(headerView);
        lvTermine.setAdapter(adapter);

        // The image sync task runs on its own, independent of the sequential loading chain started
        // next.
        new TermineImageSyncAsync(getActivity(), iList).execute();
        // Started only after the adapter exists, because every loadImage call receives it.
        loadImages(headerThumbRef);

    }

    /**
     * Loads all termin images
     *
     * @param header reference to the header-view
     */
    private void loadImages(SoftReference<ImageView> header) {
        // Starting at -1 means the first imageLoadingDone call below increments it to 0 and loads
        // the header image.
        loadIndex = -1;
        softRef = header;
        imageLoadingDone(true);
    }

    /**
     * The success flag is ignored, so a failed image still moves on to the next one; with three
     * dates, calls load indices 0, 1 and 2, and the fourth call reaches 3 and stops.
     */
    public void imageLoadingDone(boolean success) {
        loadIndex++;
        // iterate trough tList and load image for each tList object
        if (tList != null && loadIndex < tList.size()) {
            Log.i("TermineFragment", "Load image: " + loadIndex + " of " + tList.size());
            // Only index 0 gets the header reference and the true flag; all later entries load
            // without a view reference.
            if (loadIndex == 0) {
                tList.get(loadIndex).loadImage(adapter, softRef, h, true, this);
            } else
                tList.get(loadIndex).loadImage(adapter, null, h, false, this);
        }
    }
}
