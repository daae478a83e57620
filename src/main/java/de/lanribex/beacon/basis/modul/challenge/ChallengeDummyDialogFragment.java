/*
 * Shows one challenge as a pager page with its title, its task or solved description, a teaser and
 * a solution image, and a play/stop button that starts or cancels the beacon search. getInstance
 * caches one fragment per challenge and rebinds its listener on reuse. A page rebuilt by the
 * framework gets its challenge back from the saved Bundle and its listener from the parent
 * fragment. The parent switches pages with setActive and setPassive. onDiscover marks the
 * challenge completed only on the active page, then switches to the found view and shows a win
 * dialog. Each start, cancel and find sends a tracking event with the current score.
 */
package de.lanribex.beacon.basis.modul.challenge;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.BMWrapper;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.modul.punkte.BitmapLoadFromAssetsTask;
import de.lanribex.beacon.basis.utils.BitmapUtils;
import de.lanribex.beacon.basis.utils.Helper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ChallengeDummyDialogFragment extends Fragment {
    /**
     * The fragment argument representing the section number for a fragment.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Cache of one fragment per challenge, found through the key's equals and hashCode.
     * getInstance reads and writes it only while holding the map's own lock.
     */
    private static Map<Challenge, ChallengeDummyDialogFragment> map = new HashMap<Challenge, ChallengeDummyDialogFragment>();
    /**
     * Set only by setActive and setPassive; onDiscover ignores every discovery while this is
     * false.
     */
    private boolean isActive = false;
    /**
     * True from a play press until cancel, a find, or setPassive.
     */
    private boolean isStarted = false;

    private Challenge challenge;
    private Exponat curExponat;

    /**
     * Read from the challenge when the view is built and set by onDiscover. It decides the
     * description, the solution image coloring and whether the button gets a click listener.
     */
    private boolean isCCompleted;

    private TextView tvChallengeStatus;
    private TextView tvTitle;
    private TextView tvDesc;
    private TextView tvStart;
    private TextView tvQuestion;
    private ImageView ivChallengeStart;
    private Bitmap bmpPlayChallenge;
    private Bitmap bmpStopChallenge;
    private ImageView ivCloseDialog;
    private ImageView ivCSolution;
    private ImageView ivCTeaser;

    private Resources rs;

    private Animation animFadein;
    private Animation animFadeOut;

    private ChallengeInteractionListener challengeInteractionListener;
    private TabbedFragment tf;

    public ChallengeDummyDialogFragment() {
    }

    /**
     * Reached only through getInstance. The framework re-creates pages through the public no-arg
     * constructor, which leaves challenge and listener null until onCreateView and onCreate fill
     * them.
     */
    private ChallengeDummyDialogFragment(Challenge challenge, ChallengeInteractionListener challengeInteractionListener) {
        super();
        this.challenge = challenge;
        this.challengeInteractionListener = challengeInteractionListener;
    }

    /**
     * A cached fragment gets the new listener before it is returned, so a reused page reports to
     * the latest caller; otherwise a new fragment is created and cached.
     */
    public static ChallengeDummyDialogFragment getInstance(Challenge challenge, ChallengeInteractionListener challengeInteractionListener) {
        synchronized (map) {
            if (map.containsKey(challenge)) {
                map.get(challenge).setChallengeInteractionListener(challengeInteractionListener);
                return map.get(challenge);
            }

            ChallengeDummyDialogFragment challengeDummyFragment = new ChallengeDummyDialogFragment(challenge, challengeInteractionListener);
            map.put(challenge, challengeDummyFragment);
            return challengeDummyFragment;
        }
    }

    private void setChallengeInteractionListener(ChallengeInteractionListener challengeInteractionListener) {
        this.challengeInteractionListener = challengeInteractionListener;
    }

    /**
     * BitmapLoadFromAssetsTask decodes the asset off the calling path and sets the result on
     * imageView; both grayscale flags are passed through unchanged.
     */
    private void loadBitmap(String assetPath, ImageView imageView, float scaleFactor, Context context, boolean grayscale, boolean mustBeGreyScale) {
        BitmapLoadFromAssetsTask task = new BitmapLoadFromAssetsTask(imageView, context, scaleFactor, grayscale, mustBeGreyScale);
        task.execute(new String[]{assetPath});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rs = getActivity().getApplicationContext().getResources();
        // Re-created by the framework (no-arg constructor): the pager dialog holding this page listens.
        if (challengeInteractionListener == null)
            challengeInteractionListener = (ChallengeInteractionListener) getParentFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A framework-created instance has no challenge, so it is taken from the Bundle written in
        // onSaveInstanceState before isCompleted is called on it.
        if (savedInstanceState != null) {
            challenge = (Challenge) savedInstanceState.getSerializable("challenge");
        }

        isCCompleted = challenge.isCompleted(getActivity());

        View rootView = inflater.inflate(R.layout.fragment_challenge_layout, container, false);
        // The exhibit is looked up in the static list that ChallengeFactory fills, so the factory
        // must have built before this view; its description replaces the task text once solved.
        curExponat = challenge.getExponatBy(ChallengeResultHandler.eList);

        // Layout init
        tvChallengeStatus = (TextView) rootView.findViewById(R.id.tv_challenge_dl_status);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_challenge_dl_aufgabe);
        tvDesc = (TextView) rootView.findViewById(R.id.tv_challenge_dl_desc);
        tvStart = (TextView) rootView.findViewById(R.id.tv_challenge_dl_losgehts);
        tvQuestion = (TextView) rootView.findViewById(R.id.tv_challenge_dl_question);

        if (isCCompleted) {
            tvDesc.setText(curExponat.getDesc());
            tvQuestion.setVisibility(View.INVISIBLE);
        } else {
            tvDesc.setText(challenge.getAufgabe());
        }

        ivCTeaser = (ImageView) rootView.findViewById(R.id.iv_challenge_dl_teaser);
        ivCSolution = (ImageView) rootView.findViewById(R.id.iv_challenge_dl_solution);

        Bitmap bmpCloseDialog = BitmapFactory.decodeResource(rs, R.drawable.challenge_back);
        ivCloseDialog = (ImageView) rootView.findViewById(R.id.iv_challenge_dl_return);
        // Same look as the play and stop buttons: dark gray corners with radius 35 and two 3-wide
        // strokes.
        bmpCloseDialog = BitmapUtils.createRounded(getActivity(), bmpCloseDialog, Color.DKGRAY, 35, Color.DKGRAY, 3, Color.LTGRAY, 3);
        ivCloseDialog.setImageBitmap(bmpCloseDialog);
        ivCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                challengeInteractionListener.onCDialogCloseBtnPressed();
            }
        });

        animFadein = AnimationUtils.loadAnimation(getActivity(), R.animator.fade_in_out);
        animFadeOut = AnimationUtils.loadAnimation(getActivity(), R.animator.fade_out);

        // End Layout init
        tvTitle.setText(challenge.getTitle());

        // Load bitmaps fro assets by using the worker task
        loadBitmap(challenge.getImagePathThumb(), ivCTeaser, 1f, getActivity().getApplicationContext(), false, true);

        // should the image be grayscaled or no?
        if (isCCompleted) {
            loadBitmap(challenge.getImagePathFounded(), ivCSolution, 1f, getActivity().getApplicationContext(), false, false);
        } else {
            // Unsolved: the grayscale flag is true, so the solution stays gray until onDiscover
            // reloads it in color.
            loadBitmap(challenge.getImagePathFounded(), ivCSolution, 1f, getActivity().getApplicationContext(), true, false);
        }

        // Begin challenge Button
        ivChallengeStart = (ImageView) rootView.findViewById(R.id.ib_challenge_dl_play);

        AccessibilityManager manager = (AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);
        ViewGroup.LayoutParams params = ivChallengeStart.getLayoutParams();
        // While an accessibility service is on, the start button spans the full parent width.
        if (manager.isEnabled()) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        bmpPlayChallenge = BitmapFactory.decodeResource(rs, R.drawable.challenge_play);
        bmpStopChallenge = BitmapFactory.decodeResource(rs, R.drawable.challenge_stop);

        int rounded = 35;
        int stroke1 = 3;
        int stroke2 = 3;

        bmpPlayChallenge = BitmapUtils.createRounded(getActivity(), bmpPlayChallenge, Color.DKGRAY, rounded, Color.DKGRAY, stroke1, Color.LTGRAY, stroke2);
        bmpStopChallenge = BitmapUtils.createRounded(getActivity(), bmpStopChallenge, Color.DKGRAY, rounded, Color.DKGRAY, stroke1, Color.LTGRAY, stroke2);

        ivChallengeStart.setImageBitmap(bmpPlayChallenge);

        /**
         * Check if the challenge is already completed, if not start it when the user clicks the button.
         */
        if (!isCCompleted) {
            // Only unsolved pages get a click listener; solved pages go straight to the found view
            // with the button hidden.
            ivChallengeStart.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Helper helper = Helper.getInstance(getActivity().getApplicationContext());
                    // If either Bluetooth or location is off, a hint dialog opens and the start
                    // state stays unchanged.
                    if (!helper.isBluetoothEnabled() || !helper.isLocationEnabeld()) {
                        Helper.getInstance().buildAppInfoDialog(rs.getString(R.string.dl_bluetooth_title), rs.getString(R.string.dl_bluetooth_tip))
                                .show(getFragmentManager(), "bl");
                        return;
                    }

                    // When not connected, this connects, updates ranging and switches on challenge
                    // ranging before the toggle below; when already connected these steps are
                    // skipped.
                    if (BMWrapper.instance().isConnected() == false) {
                        BMWrapper.instance().connect();
                        BMWrapper.instance().updateRanging();
                        ChallengeBeaconManager cbm = ChallengeBeaconManager.instance();
                        cbm.doRange(true);
                    }

                    // Checked again because onDiscover can set completion after this listener was
                    // attached.
                    if (isCCompleted)
                        return;

                    // If the Challenge is not started yet, toggle the state and update the view
                    if (!isStarted) {

                        Log.d("BeaconStart", "ChallengeDummyDialogFragment" + ": Start Challenge: ");
                        ivChallengeStart.setImageBitmap(bmpStopChallenge);
                        isStarted = true;

                        tvStart.clearAnimation();
                        tvStart.setAnimation(animFadein);
                        tvStart.startAnimation(animFadein);

                        tvQuestion.clearAnimation();
                        tvQuestion.setAnimation(animFadeOut);
                        tvQuestion.startAnimation(animFadeOut);

                        sendChallengeTrackEvent("started");

                        tvChallengeStatus.setText(rs.getString(R.string.tv_challenge_status_cancel));

                    }
                    // If the challenge is running, abort it and update the view.
                    else {
                        // Cancel: the flag is cleared, the event is tracked, and the button and
                        // texts return to idle.
                        isStarted = false;

                        sendChallengeTrackEvent("cancelled");

                        resetChallengeBeaconSearchUI();
                    }
                }
            });
        } else {
            showChallengeCompletedUI();
        }

        return rootView;
    }

    /**
     * Play image, play status text and no animations; used after a cancel and by setPassive.
     */
    private void resetChallengeBeaconSearchUI() {
        ivChallengeStart.setImageBitmap(bmpPlayChallenge);
        tvChallengeStatus.setText(rs.getString(R.string.tv_challenge_status_play));
        tvStart.clearAnimation();
        tvQuestion.clearAnimation();
    }

    private void showChallengeCompletedUI() {
        // INVISIBLE keeps the button's space in the layout while stopping it from being pressed.
        ivChallengeStart.setVisibility(View.INVISIBLE);

        tvChallengeStatus.setText(rs.getString(R.string.tv_challenge_status_found));

        tvStart.clearAnimation();
        tvQuestion.clearAnimation();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Handles a discovered challenge. Returns true only if this fragment is active, holds the
     * challenge with the same id (a page restored from saved state holds a copy), and the
     * challenge is not yet stored as completed.
     */
    public final boolean onDiscover(Challenge challenge) {
        // Nur das aktive Fragment mit genau diesem Challenge reagiert
        if (!isActive)
            return false;

        // Ids are compared as ints, so a null argument or another challenge's id leaves this page
        // unchanged.
        if (challenge == null || challenge.getcID() != this.challenge.getcID())
            return false;

        // Abbrechnen, da das Challenge scho abgeschlossen wurde
        if (SharedPreferencesManager.getInstance(getActivity()).isChallengeCompletedIndex(this.challenge.getcID())) {
            return false;
        }

        // Completed status to SharedPrefs
        SharedPreferencesManager.getInstance(getActivity()).setChallengeCompletedIndex(true, this.challenge.getcID());

        // Pimp the UI
        tvStart.clearAnimation();
        tvQuestion.clearAnimation();
        // Zero repeats keep the shared fade animations from looping if they are started again.
        animFadein.setRepeatCount(0);
        animFadeOut.setRepeatCount(0);

        // The flag is set in memory as well as in the prefs, so the click listener's early return
        // and setPassive's found view take effect without another prefs read.
        isCCompleted = true;
        tvQuestion.setVisibility(View.INVISIBLE);
        tvChallengeStatus.setText(rs.getString(R.string.tv_challenge_status_found));

        // The grayscale flag is false here, so the solution image is reloaded in color.
        loadBitmap(this.challenge.getImagePathFounded(), ivCSolution, 1f, getActivity().getApplicationContext(), false, false);

        isStarted = false;
        ivChallengeStart.setImageBitmap(bmpPlayChallenge);
        // The start state is reset before the button is hidden, so the page is idle if it is shown
        // again.
        ivChallengeStart.setVisibility(View.INVISIBLE);

        tvDesc.setText(curExponat.getDesc());
        sendChallengeTrackEvent("found");
        String winText = getString(R.string.tv_challenge_dl_win_text, this.challenge.getTitle());
        // The win title and the formatted text are joined with ".\n " into a single dialog
        // message.
        Helper.getInstance().buildAppInfoDialog(rs.getString(R.string.tv_challenge_dl_win_title) + ".\n " + winText, null)
                .show(getFragmentManager(), "cWin");
        return true;
    }

    @Override
    public final void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // onCreateView reads this key back when the framework rebuilds the page.
        state.putSerializable("challenge", challenge);
    }

    private void sendChallengeTrackEvent(String action) {
        // The float score is truncated to int for tracking.
        float punkteStand = BeaconCMSApp.getInstance().getChallengeResultHandler().getChallengePunkteStand();

        // For title "X" and action "found" the category is ["de", "challenge", "#X", "found"]; the
        // char concatenated with the String title yields a String.
        Vector<String> areaCategory = new Vector<String>(Arrays.asList("de", "challenge", '#' + challenge.getTitle(), action));

        BeaconCMSApp.getInstance().getTrackingManager().trackChallenge(String.valueOf(challenge.getcID()), String.valueOf((int) punkteStand), areaCategory);
    }

    public final void setActive() {
        Log.i("Active: ", "Active: " + this.challenge.getcID());
        isActive = true;
    }

    /**
     * Ends any running search state and redraws the idle or found view to match completion; it
     * touches views, so the view must already exist.
     */
    public final void setPassive() {
        Log.i("Passive: ", "Passive: " + this.challenge.getcID());
        isActive = false;
        isStarted = false;
        if (isCCompleted) {
            showChallengeCompletedUI();
        } else {
            resetChallengeBeaconSearchUI();
        }
    }

    public boolean isStarted() {
        return isStarted;
    }

    public 	boolean isActive() {
        return isActive;
    }
}
