/*
 * Displays the points overview: a score line, a grid of all challenges from the app's challenge
 * result handler, and action-bar icons with a percentage circle for solved progress. On the first
 * view creation it registers itself as challenge listener with PunkteModule. It forwards
 * discovered challenges to whichever listener a challenge dialog has set. Tapping a cell opens a
 * TabbedFragment for that position; closing it drops that listener and rebuilds the grid, score
 * and percentage. Replay clears stored progress before rebuilding, and dismissing the highscore
 * list switches the content frame to the highscore module.
 */
package de.lanribex.beacon.basis.modul.punkte;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.modul.ModuleInterface;
import de.lanribex.beacon.basis.modul.challenge.Challenge;
import de.lanribex.beacon.basis.modul.challenge.SharedPreferencesManager;
import de.lanribex.beacon.basis.modul.challenge.TabbedFragment;
import de.lanribex.beacon.basis.modul.highscore.HighscoreListDlFragment;
import de.lanribex.beacon.basis.modul.highscore.OnDialogDismissListener;
import de.lanribex.beacon.basis.utils.BitmapUtils;
import de.lanribex.beacon.basis.utils.ConfigHandlerResultInterface;
import de.lanribex.beacon.basis.utils.Helper;
import de.lanribex.beacon.basis.utils.PercentageFilledCircle;

public class PunkteDummyFragment extends Fragment implements
		OnDialogDismissListener, ChallengeCloseListener, View.OnClickListener,
		ChallengeListener {

	/**
	 * Shared instance handed out by getInstance; created on the first call and never cleared in
	 * this class.
	 */
	private static PunkteDummyFragment mContent;
	public static final String TAG = "PunkteDummyFragment";
	private PunkteModule punkteModule;
	private Helper helper;
	private PercentageFilledCircle percentageCircle;
	private TextView tvPercentage;

	/**
	 * Assigned in onViewCreated; rebuildView replaces its adapter, so a rebuild must not run
	 * before the view exists.
	 */
	GridView grid;

	private Typeface typeface;
	private TextView tv_punkte_punktestand;
	private RatingBar rb_punktestand;

	/**
	 * Set by a challenge dialog through setChallengeListener; challengeDiscovered forwards to it
	 * and answers false while it is null.
	 */
	private ChallengeListener challengeListener;

	public static PunkteDummyFragment getInstance() {
		if (mContent == null) {
			mContent = new PunkteDummyFragment();
		}
		return mContent;
	}

	private void changeFragmentTo(String moduleKey) {
		// The module key is formed by appending Factory to the given key; for example, the
		// highscore key passed by onDialogDissmis becomes the HighscoreFactory name.
		ModuleInterface module = BeaconCMSApp.getInstance().getModule(
				moduleKey + "Factory");

		try {
			// Creates a new instance of the module's fragment class by reflection and puts it in
			// the content frame, tagged with the icon path. Instantiation failures are only
			// printed, and the current screen stays.
			getActivity()
					.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.content_frame,
							module.getFragment().newInstance(),
							module.getIconPath().toString()).commit();
		} catch (Fragment.InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		}
	}

	private void createHighscoreListDialog() {
		HighscoreListDlFragment highscoreListDialog = HighscoreListDlFragment
				.newInstance();
		highscoreListDialog.show(getFragmentManager(),
				"dialog_highscorelist");
	}

	private void createInfoDialog() {
		Resources res = getActivity().getApplicationContext().getResources();

		FragmentManager fm = getActivity().getSupportFragmentManager();

		// Title and text come from app resources. The dialog is shown through the activity's
		// support fragment manager under the tag info.
		Helper.getInstance().buildAppInfoDialog(
				res.getString(R.string.dl_challenge_info_title),
				res.getString(R.string.dl_challenge_info_text)).show(fm, "info");
	}

	private void createReplayDialog() {
		new AlertDialog.Builder(getActivity())
				.setMessage(getString(R.string.alert_dialog_new_game_message))
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// Confirming clears stored progress and rebuilds; the negative
								// button only closes the dialog.
								rebuildView(true);
							}

						}).setNegativeButton(android.R.string.no, null).show();
	}

	@Override
	public void setChallengeListener(ChallengeListener challengeListener) {
		this.challengeListener = challengeListener;
	}

	/**
	 * Handles clicks on action-bar image views. The highscore view needs internet access and the
	 * replay view asks for confirmation. The info branch does nothing here.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.ab_iv_highscore) {

			boolean hasInternet = helper.hasInternetAccess();

			if (!hasInternet) {
				helper.message(R.string.alert_no_internet_message, Toast.LENGTH_SHORT);
			} else {
				createHighscoreListDialog();
			}

		} else if (id == R.id.ab_iv_replay) {
			createReplayDialog();

		} else if (id == R.id.ab_iv_info) {

		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Required so the framework calls onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);

		// Uses the platform action bar, so getActionBar must be non-null for the hosting activity.
		getActivity().getActionBar().setTitle(null);

		// Helper is kept for the internet check and toast messages in both click handlers.
		helper = Helper.getInstance(getActivity());
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		getActivity().getMenuInflater().inflate(R.menu.punkte_menu, menu);

		// Any failure while removing the share item is ignored, so the rest of the menu setup
		// still runs.
		try {
			menu.removeItem(R.id.menu_item_share);
		} catch (Exception e) {
		}

		// The punkte_menu challenge item must carry a FrameLayout action view, because the
		// percentage circle and text are looked up inside it.
		MenuItem item = menu.findItem(R.id.menu_item_challenge);

		FrameLayout actionView = (FrameLayout) item.getActionView();

		Bitmap imgScore = BitmapFactory.decodeResource(getActivity()
				.getResources(), R.drawable.ic_highscore);
		Bitmap imgInfo = BitmapFactory.decodeResource(getActivity()
				.getResources(), R.drawable.ic_info);
		Bitmap imgRestart = BitmapFactory.decodeResource(getActivity()
				.getResources(), R.drawable.ic_restart_game);

		// All three icons get identical rounding arguments, so they look the same in the action
		// bar.
		imgScore = BitmapUtils.createRounded(getActivity(), imgScore, Color.DKGRAY, 50,
				Color.LTGRAY, 2, 0, 0);
		imgInfo = BitmapUtils.createRounded(getActivity(), imgInfo, Color.DKGRAY, 50,
				Color.LTGRAY, 2, 0, 0);
		imgRestart = BitmapUtils.createRounded(getActivity(), imgRestart, Color.DKGRAY, 50,
				Color.LTGRAY, 2, 0, 0);

		BitmapDrawable iconScore = new BitmapDrawable(getActivity().getResources(),
				imgScore);
		BitmapDrawable iconInfo = new BitmapDrawable(getActivity().getResources(),
				imgInfo);
		BitmapDrawable iconRestart = new BitmapDrawable(getActivity().getResources(),
				imgRestart);

		menu.findItem(R.id.menu_item_challenge_score).setIcon(iconScore);
		menu.findItem(R.id.menu_item_challenge_info).setIcon(iconInfo);
		menu.findItem(R.id.menu_item_challenge_restart).setIcon(iconRestart);

		percentageCircle = (PercentageFilledCircle) actionView
				.findViewById(R.id.percentageView);
		tvPercentage = (TextView) actionView.findViewById(R.id.tv_ab_percentage);

		ConfigHandlerResultInterface challengeResultHandler = BeaconCMSApp
				.getInstance().getChallengeResultHandler();
		int punkteStand = challengeResultHandler.getChallengePunkteStand();

		// Rounded share of solved challenges, for example 7 of 20 gives 35, and 1 of 3 gives
		// 33.33, rounded to 33. Float division means an empty list with score 0 yields NaN, which
		// Math.round turns into 0.
		int percent = Math.round((float) punkteStand / challengeResultHandler.getChallenges().size() * 100.0F);

		tvPercentage.setText(percent + "%");
		tvPercentage.setContentDescription(percent + "%" + getActivity().getString(R.string.tv_challenge_dl_solved));
		percentageCircle.setPercentage(percent);

	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_punkte_dummy, container,
				false);
	}

	@Override
	public final void onDialogDissmis() {
		// The key is passed without the Factory suffix, which changeFragmentTo appends.
		changeFragmentTo("de.lanribex.beacon.basis.modul.highscore.Highscore");
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.menu_item_challenge_score) {
			boolean hasInternet = helper.hasInternetAccess();

			if (!hasInternet) {
				helper.message(R.string.alert_no_internet_message, Toast.LENGTH_SHORT);
			} else {
				createHighscoreListDialog();
			}

		} else if (id == R.id.menu_item_challenge_restart) {
			createReplayDialog();

		} else if (id == R.id.menu_item_challenge_info) {
			createInfoDialog();
		}

		// Ends in super for every item, so handled items still return whatever the base class
		// reports.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forces onCreateOptionsMenu to run again, so the percentage reflects progress made while
		// the fragment was away.
		getActivity().invalidateOptionsMenu();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches this fragment so the module stops calling back into it after destruction. A
		// newer points page that has already registered itself (after recreation) keeps its place.
		if (punkteModule != null && punkteModule.getChallengeListener() == this) {
			punkteModule.setChallengeListener(null);
		}
		punkteModule = null;
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Registration happens only while punkteModule is still null. onDestroy clears the
		// listener and this reference, so a fragment shown again registers anew.
		if (punkteModule == null) {
			// The cast requires that the module registered under the PunkteFactory name is a
			// PunkteModule.
			punkteModule = (PunkteModule) BeaconCMSApp
					.getInstance()
					.getModule(
							"de.lanribex.beacon.basis.modul.punkte.PunkteFactory");
			punkteModule.setChallengeListener(this);
		}

		// The default is set first, so a failed asset load leaves it in place without any error.
		typeface = Typeface.DEFAULT;
		try {
			typeface = Typeface.createFromAsset(getActivity().getAssets(),
					"GOODDP__.TTF");
		} catch (Exception e) {
		}
		ConfigHandlerResultInterface challengeResultHandler = BeaconCMSApp
				.getInstance().getChallengeResultHandler();

		int punkteStand = challengeResultHandler.getChallengePunkteStand();

		tv_punkte_punktestand = (TextView) view
				.findViewById(R.id.tv_punkte_punktestand);
		tv_punkte_punktestand.setTypeface(typeface);

		// The score resource is given the current score as a string and the number of challenges;
		// the result is rendered as HTML.
		String punkteText = String.format(
				getActivity().getApplicationContext().getResources()
						.getString(R.string.tv_punkte_punktestand,
								punkteStand + "", challengeResultHandler.getChallenges().size()));

		tv_punkte_punktestand.setText(Html.fromHtml(punkteText));

		rb_punktestand = (RatingBar) view.findViewById(R.id.rb_punkte_punktestand);

		// The adapter gets the application context rather than the activity.
		PunkteOverviewGridAdapter adapter = new PunkteOverviewGridAdapter(
				getActivity().getApplicationContext(), challengeResultHandler.getChallenges());
		grid = (GridView) view.findViewById(R.id.gv_punkte_overview_challenges);

		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Announces the challenge label followed by the 1-based position before the dialog
				// opens.
				grid.announceForAccessibility(getString(R.string.cd_challenge)
						+ (position + 1));
				// Passes this fragment, which implements ChallengeCloseListener, together with the
				// tapped position.
				TabbedFragment.newInstance(position, PunkteDummyFragment.this)
						.show(getFragmentManager(), "dl_challenge");
			}
		});
	}

	/**
	 * With resetChallenges true, stored progress is cleared first. Then the grid, the score line
	 * and the percentage are refreshed from the handler's current state.
	 */
	private void rebuildView(boolean resetChallenges) {
		if (resetChallenges) {
			SharedPreferencesManager.getInstance(getActivity())
					.resetChallenges();
		}

		// A new adapter is created instead of notifying the old one, so every cell reads its
		// completion state again.
		PunkteOverviewGridAdapter adapter = new PunkteOverviewGridAdapter(
				getActivity().getApplicationContext(),
				BeaconCMSApp.getInstance().getChallengeResultHandler()
						.getChallenges());
		grid.setAdapter(adapter);

		// The rating bar is reset to 0 on every rebuild, not only after a reset of stored
		// progress.
		rb_punktestand.setRating(0);

		tv_punkte_punktestand
				.setText(Html
						.fromHtml(String.format(
								getActivity().getApplicationContext()
										.getResources()
										.getString(
												R.string.tv_punkte_punktestand,
												BeaconCMSApp.getInstance().getChallengeResultHandler().getChallengePunkteStand() + "",
												BeaconCMSApp.getInstance().getChallengeResultHandler().getChallenges().size()))));
		
		ConfigHandlerResultInterface challengeResultHandler = BeaconCMSApp
				.getInstance().getChallengeResultHandler();
		int punkteStand = challengeResultHandler.getChallengePunkteStand();

		// Same rounding as in the options menu: for example, 7 of 20 gives 35.
		int percent = Math.round((float) punkteStand / challengeResultHandler.getChallenges().size() * 100.0F);
		tvPercentage.setText(percent + "%");
		percentageCircle.setPercentage(percent);
	}

	@Override
	public boolean challengeDiscovered(Challenge challenge) {

		// With no dialog listener set, the discovery is reported as false.
		if (challengeListener != null) {
			return challengeListener.challengeDiscovered(challenge);
		} else {
			return false;
		}
	}

	@Override
	public void onChallengeDialogClosed() {
		// Cleared before the rebuild, so discoveries are no longer forwarded to the closed
		// dialog's listener.
		challengeListener = null;
		rebuildView(false);
	}
}
