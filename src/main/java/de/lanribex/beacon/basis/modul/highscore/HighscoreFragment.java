/*
 * Lists the highscores: creating the view starts HighscoreLoadAsync, and onHsAsyncCompleted binds
 * the list, finds this device's own entry by unique id and fills the header with name, rank and
 * points. Each entry then loads its image, and every finished download refreshes the header icon
 * when an own entry exists. The challenge-score menu item opens HighScoreDialogFragment with the
 * current challenge points. After a finished post that dialog calls onDialogDissmis, which reloads
 * the list.
 */
package de.lanribex.beacon.basis.modul.highscore;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.utils.Helper;

import java.util.List;

public class HighscoreFragment extends Fragment implements OnHsAsyncCompletedListener, OnDialogDismissListener {
    private ListView lvHighscore;
    private TextView tvHighscoreRank, tvPunktestand, tvSpielerName;
    private ImageView ivUserIcon;
    HighscoreLoadAsync hsLaoder;
    private Highscore myScore;
    private Intent mShareIntent;

    /**
     * Compares ids case-insensitively and returns the first match, or null when this device has no
     * entry.
     */
    private Highscore getMyHighscore(List<Highscore> hsList) {
	String myID = Helper.getInstance(getActivity()).getUniqueIdFromPrefs();
	Log.i("My ID", "LIST: " + myID);

	for (Highscore h : hsList) {
	    if (myID.equalsIgnoreCase(h.getUserID())) {
		return h;

	    }
	}

	return null;
    }

    private void initUI(View view) {
	lvHighscore = (ListView) view.findViewById(R.id.lv_hs_dl_scores);
	tvHighscoreRank = (TextView) view.findViewById(R.id.tv_highscore_rank);
	tvPunktestand = (TextView) view.findViewById(R.id.tv_highscore_list_punktestand);
	tvSpielerName = (TextView) view.findViewById(R.id.tv_highscore_username);
	ivUserIcon = (ImageView) view.findViewById(R.id.iv_highscore_list_userimage);

    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setHasOptionsMenu(true);

    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

	// Inflate the menu items for use in the action bar
	getActivity().getMenuInflater().inflate(R.menu.punkte_menu, menu);
	// Drops the restart item from the shared menu resource, since this screen does not offer it.
	menu.removeItem(R.id.menu_item_challenge_restart);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
	    final Bundle savedInstanceState) {

	View view = inflater.inflate(R.layout.fragment_highscore_list, container, false);

	initUI(view);

	getActivity().getActionBar().setTitle("Highscore");

	// Reloads on every view creation, including a return from the back stack.
	updateHighscores();

	return view;

    }

    @Override
    public final void onDialogDissmis() {
	updateHighscores();

    }

    @Override
    public final void onHsAsyncCompleted(final List<Highscore> hsList) {
	// The screen may have been left while the list loaded.
	if (!isAdded()) {
	    return;
	}
	// Each load builds a new adapter that replaces the old one.
	final HighscoreBaseAdapter adapter = new HighscoreBaseAdapter(getActivity(), hsList);
	lvHighscore.setAdapter(adapter); // Setzt Highscore auf

	// Get my Highscore
	myScore = getMyHighscore(hsList);
	// Fetches UserImage via Async
	for (Highscore h : hsList) {
	    // The callback checks myScore on every download, so the header icon is set once the own
	    // entry's image exists, in whatever order downloads finish.
	    h.loadImage(adapter, new OnUserImageDownloadCompleted() {

		@Override
		public void userImageDonwloadComplteted() {
		    if (myScore != null) {
			if (myScore.getUserImage() != null) {
			    ivUserIcon.setImageBitmap(myScore.getUserImage());
			}
		    }

		}

	    });
	}

	// Without an own entry, the no-score text is shown and the name and rank views are left as
	// they are.
	if (myScore == null) {

	    tvPunktestand.setText(getString(R.string.tv_highscore_no_score));
	    tvPunktestand.setVisibility(View.VISIBLE);

	} else {
	    // ##############SHARING HIGHSCORE#########

	    prepareShareIntent(String.format(getString(R.string.facebook_share_highscore), myScore.getPoints()),
		    getString(R.string.facebook_share_url).toString());

	    // ###########################################
	    tvSpielerName.setText(myScore.getName());
	    tvHighscoreRank.setVisibility(View.VISIBLE);
	    // The rank is the entry's index in the loaded list plus one; index 4 shows as "5".
	    tvHighscoreRank.setText(Html.fromHtml(String
		    .format(getString(R.string.tv_highscore_list_rank), String.valueOf(hsList.indexOf(myScore) + 1))));

	    tvPunktestand.setVisibility(View.VISIBLE);
	    // Reuses the dialog's title format string to show the own points.
	    tvPunktestand.setText(Html.fromHtml(String.format(getString(R.string.tv_highscore_dl_title),
		    myScore.getPoints())));

	}

	// Tapping a row shows that entry's picture in an untitled dialog, or the gallery icon when it
	// has none.
	lvHighscore.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
		final Highscore selectedHighscoreInfo = hsList.get(pos);
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dl_highscore_user_detail);
		ImageView ivSelectedUserImage = (ImageView) dialog
			.findViewById(R.id.iv_dl_highscore_userdetail_image);

		if (selectedHighscoreInfo.getUserImage() != null) {
		    ivSelectedUserImage.setImageBitmap(selectedHighscoreInfo.getUserImage());
		} else {
		    ivSelectedUserImage.setImageResource(R.drawable.gallery_icon);
		}

		dialog.show();
	    }
	});
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
	if (item.getItemId() == R.id.menu_item_challenge_score) {
	    HighScoreDialogFragment dialog = HighScoreDialogFragment.newInstance(this, BeaconCMSApp.getInstance()
		    .getChallengeResultHandler().getChallengePunkteStand());
	    dialog.show(getFragmentManager(), "dialog_highscore");

	}
	// Returns true for every item, so all menu selections count as handled here.
	return true;
    }

    /**
     * Builds a plain-text send intent with the subject and the URL as body.
     */
    private void prepareShareIntent(final String shareSubject, String shareURL) {

	mShareIntent = new Intent(Intent.ACTION_SEND);
	mShareIntent.setType("text/plain");
	mShareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
	mShareIntent.putExtra(Intent.EXTRA_TEXT, shareURL);

    }

    /**
     * Creates a fresh loader on each call; its result arrives in onHsAsyncCompleted.
     */
    private void updateHighscores() {
	hsLaoder = new HighscoreLoadAsync(getActivity(), this);
	hsLaoder.execute(getString(R.string.url_highscore));
    }

}
