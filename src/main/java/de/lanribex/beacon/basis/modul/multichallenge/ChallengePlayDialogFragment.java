/*
 * Shows one challenge group item in a dialog and lets the user search for its beacon. The item
 * comes from the shared ChallengePlayDialogViewModel, and onCreateView fills the title, the
 * question or answer text, the rounded icons, and a blurred or plain answer image depending on
 * whether the item is completed. The constructor registers this fragment as the multichallenge
 * module's ChallengeListener, so the module's beacon discoveries arrive in challengeDiscovered.
 * The play button toggles isStarted. A discovery counts only while the search is started and the
 * item is not yet completed; it then persists completion, reveals the answer and shows a win
 * dialog. Tracking events "started", "cancelled" and "found" are sent along the way.
 */
package de.lanribex.beacon.basis.modul.multichallenge;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.BMWrapper;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.modul.challenge.Challenge;
import de.lanribex.beacon.basis.modul.challenge.ChallengeBeaconManager;
import de.lanribex.beacon.basis.modul.challenge.SharedPreferencesManager;
import de.lanribex.beacon.basis.modul.multichallenge.model.ChallengeGroupItem;
import de.lanribex.beacon.basis.modul.multichallenge.model.ChallengePlayDialogViewModel;
import de.lanribex.beacon.basis.modul.multichallenge.util.BitmapHelper;
import de.lanribex.beacon.basis.modul.punkte.ChallengeListener;
import de.lanribex.beacon.basis.utils.BitmapUtils;
import de.lanribex.beacon.basis.utils.Helper;
import de.lanribex.beacon.basis.utils.PathHelper;

import java.util.Arrays;
import java.util.Vector;

public class ChallengePlayDialogFragment extends DialogFragment implements ChallengeListener{



    /**
     * Log tag used by createBitmap and challengeDiscovered.
     */
    public final static String TAG= ChallengePlayDialogFragment.class.getSimpleName();
    private View rootView;
    private Bitmap bmpPlayChallenge;
    private Bitmap bmpStopChallenge;
    /**
     * Set by the first tap on the play button and cleared by the second tap or by a matching
     * discovery; challengeDiscovered ignores beacons while it is false.
     */
    private boolean isStarted = false;
    private TextView tvChallengeStatus;
    private TextView titleTextView;
    private TextView answerTextView;
    private TextView tvStart;
    private TextView questionTextView;
    private ImageView ivCSolution;
    private ImageView ivCTeaser;
    private ImageView ivChallengeStart;
    private ImageView ivCloseDialog;
    private ChallengeGroupItem challengeGroupItem;
    private Animation animFadein;
    private Animation animFadeOut;
    private Resources resources;
    private ChallengePlayDialogViewModel challengePlayDialogViewModel;

    /**
     * Registering happens at construction, before any view exists. The module holds a single
     * listener, so each newly constructed dialog replaces the previous one.
     */
    public ChallengePlayDialogFragment() {
        addBeaconListener();
    }
    /**
     * Question and answer image files are read from the app's internal directory given by
     * PathHelper.
     */
    private String getImageDirectoryPath(){
        return PathHelper.getInternalDirectoryPath(getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Replaces the dialog window's background with a transparent drawable, so only the
        // inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DialogFragment requires setStyle before the dialog is created, which is why it is called
        // here and not in onCreateView.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        setCancelable(true);

        // The returned instance is not kept; getChallengePlayDialogViewModel fetches and caches it
        // lazily when the view is built.
        ChallengePlayDialogViewModel.getInstance();
        // Application resources supply the strings and button bitmaps used throughout the dialog.
        resources = getActivity().getApplicationContext().getResources();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The item must already be stored in the view model before the dialog is shown, because
        // every set method below dereferences it without a null check.
        challengeGroupItem = getChallengePlayDialogViewModel().getChallengeGroupItem();
        rootView = inflater.inflate(R.layout.fragment_dialog_challenge_play, container, false);
        // Views must be bound first, since the following setters write to those fields.
        initializeViews();
        initializeAnimation();
        setCloseButton();
        setTitle();
        setQuestionIcon();
        setStartStopButton();
        setAnswerImage();
        setChallengeText();
        setAccessibilityViewSettings();
        return rootView;
    }
    private void addBeaconListener(){
        // The module is looked up by the factory's type string, the same key
        // MultichallengeFactory.register uses, and is cast to MultichallengeModule.
        MultichallengeModule mMultichallengeModule = (MultichallengeModule) BeaconCMSApp.getInstance()
                .getModule(MultichallengeFactory.getModuleType());
        mMultichallengeModule.setChallengeListener(this);
    }



    private void initializeViews() {
        tvChallengeStatus =  (TextView) rootView.findViewById(R.id.tv_challenge_dl_status);
        titleTextView = (TextView) rootView.findViewById(R.id.tv_challenge_dl_aufgabe);
        answerTextView = (TextView) rootView.findViewById(R.id.tv_challenge_dl_desc);
        tvStart = (TextView) rootView.findViewById(R.id.tv_challenge_dl_losgehts);
        questionTextView = (TextView) rootView.findViewById(R.id.tv_challenge_dl_question);
        ivCTeaser = (ImageView) rootView.findViewById(R.id.iv_challenge_dl_teaser);
        ivCSolution = (ImageView) rootView.findViewById(R.id.iv_challenge_dl_solution);
        ivCloseDialog = (ImageView) rootView.findViewById(R.id.iv_challenge_dl_return);
        ivChallengeStart = (ImageView) rootView.findViewById(R.id.ib_challenge_dl_play);
    }

    private void initializeAnimation() {
        // Both animations are loaded once and reused on every start; challengeDiscovered later
        // sets their repeat count to zero.
        animFadein =AnimationUtils.loadAnimation(getActivity(),
                R.animator.fade_in_out);
        animFadeOut = AnimationUtils.loadAnimation(getActivity(), R.animator.fade_out);
    }
    private void setTitle() {
        titleTextView.setText(challengeGroupItem.getTitle());
    }

    private void setChallengeText() {
        // Once completed, the answer replaces the question text and the separate question view is
        // hidden. Otherwise the question is shown in the answer view.
        if (challengeGroupItem.isCompleted())
        {
            answerTextView.setText(challengeGroupItem.getAnswer());
            questionTextView.setVisibility(View.INVISIBLE);
        } else {
            answerTextView.setText(challengeGroupItem.getQuestion());
        }
    }

    private void setQuestionIcon() {
        // createBitmap returns null when loading the file throws.
        Bitmap bmQuestionIcon = createBitmap(challengeGroupItem.getQuestionImage());
        int borderColor = Color.DKGRAY;
        int fillColor = Color.DKGRAY;
        // Uses the same rounding arguments as the play, stop and close icons, so all round images
        // match.
        bmQuestionIcon = BitmapUtils.createRounded(getActivity(), bmQuestionIcon, fillColor,
                35, borderColor, 3, Color.LTGRAY, 3);
        ivCTeaser.setImageBitmap(bmQuestionIcon);
    }

    private void setStartStopButton() {
        // Both bitmaps are prepared up front so a tap only swaps them: play is shown initially,
        // and stop is shown while searching.
        bmpPlayChallenge = BitmapFactory.decodeResource(resources, R.drawable.challenge_play);
        bmpStopChallenge = BitmapFactory.decodeResource(resources, R.drawable.challenge_stop);
        int borderColor = Color.DKGRAY;
        int fillColor = Color.DKGRAY;
        bmpPlayChallenge = BitmapUtils.createRounded(getActivity(), bmpPlayChallenge, fillColor,
                35, borderColor, 3, Color.LTGRAY, 3);
        bmpStopChallenge = BitmapUtils.createRounded(getActivity(), bmpStopChallenge, fillColor,
                35, borderColor, 3, Color.LTGRAY, 3);
        ivChallengeStart.setImageBitmap(bmpPlayChallenge);
        // The click handler is attached only for open items; completed items get the completed
        // state directly, with the button hidden.
        if (!challengeGroupItem.isCompleted()) {
            ivChallengeStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        showChallengeStartedUI();
                }
            });
        }  else {
            showChallengeCompletedUI();
        }
    }

    private void showChallengeStartedUI() {
        Helper mHelper = Helper.getInstance(getActivity().getApplicationContext());
        // Without Bluetooth or location, an info dialog is shown and isStarted stays unchanged, so
        // no search can begin.
        if (!mHelper.isBluetoothEnabled() || !mHelper.isLocationEnabeld()) {
            Helper.getInstance().buildAppInfoDialog(
                    resources.getString(R.string.dl_bluetooth_title),
                    resources.getString(R.string.dl_bluetooth_tip)).show(
                    getFragmentManager(), "bl");
        } else {
            // If the beacon manager is not connected, it is connected and ranging is restarted so
            // discoveries can reach challengeDiscovered.
            if (!BMWrapper.instance().isConnected()) {
                BMWrapper.instance().connect();
                BMWrapper.instance().updateRanging();
                ChallengeBeaconManager.instance().doRange(true);
            }

            if (!challengeGroupItem.isCompleted()) {
                // Toggle: the first tap shows the stop icon, starts the animations, tracks
                // "started" and sets the cancel status text. The next tap tracks "cancelled" and
                // restores the play state.
                if (!isStarted) {
                    ivChallengeStart.setImageBitmap(bmpStopChallenge);
                    isStarted = true;
                    tvStart.clearAnimation();
                    tvStart.setAnimation(animFadein);
                    tvStart.startAnimation(animFadein);

                    questionTextView.clearAnimation();
                    questionTextView.setAnimation(animFadeOut);
                    questionTextView.startAnimation(animFadeOut);
                    sendChallengeTrackEvent("started");
                    tvChallengeStatus.setText(resources.getString(R.string.tv_challenge_status_cancel));
                } else {
                    isStarted = false;
                    sendChallengeTrackEvent("cancelled");
                    resetChallengeBeaconSearchUI();

                }
            }
        }
    }

    private void sendChallengeTrackEvent(String statusString){
        // The point total is truncated by the int cast, e.g. 12.7 is sent as "12".
        float actualPoints = BeaconCMSApp.getInstance().getChallengeResultHandler().getChallengePunkteStand();
        // Four labels are sent: two fixed strings, the item title prefixed with an underscore, and
        // the status passed in.
        Vector<String> trackLabels = new Vector<String>(Arrays.asList("de",
                "challenge", "_" + challengeGroupItem.getTitle(),
                statusString));
        // The group id, as a string, is passed both as the first and the third tracking argument.
        String param = challengeGroupItem.getChallengeGroupId()+"";
        BeaconCMSApp.getInstance().getTrackingManager()
                .trackGroupChallenge(param,String.valueOf((int) actualPoints),challengeGroupItem.getChallengeGroupId()+"",trackLabels );
    }
    private void showChallengeCompletedUI() {
        // Used for items that are already completed when the dialog opens: the button is hidden
        // and the "found" status is shown.
        ivChallengeStart.setVisibility(View.INVISIBLE);
        tvChallengeStatus.setText(resources.getString(R.string.tv_challenge_status_found));
        tvStart.clearAnimation();
        questionTextView.clearAnimation();
    }
    private void resetChallengeBeaconSearchUI() {
        // Restores the state before a search started: play icon, play status text and no running
        // animations.
        ivChallengeStart.setImageBitmap(bmpPlayChallenge);
        tvChallengeStatus.setText(resources.getString(R.string.tv_challenge_status_play));
        tvStart.clearAnimation();
        questionTextView.clearAnimation();

    }

    private void setAnswerImage() {

        // The answer picture stays blurred until the item is completed; challengeDiscovered calls
        // this again after setting completion, which reveals it.
        Bitmap bmpChallenge = createBitmap(challengeGroupItem.getAnswerImage());
        if (!challengeGroupItem.isCompleted()) {
            ivCSolution.setImageBitmap(BitmapHelper.blurBitmap(bmpChallenge, getContext()));
        } else {
            ivCSolution.setImageBitmap(bmpChallenge);
        }
    }



    private void setCloseButton() {
        Bitmap bmpCancel = BitmapFactory.decodeResource(resources, R.drawable.challenge_back);
        int borderColor = Color.DKGRAY;
        int fillColor = Color.DKGRAY;
        bmpCancel = BitmapUtils.createRounded(getActivity(), bmpCancel, fillColor, 35, borderColor, 3,
                Color.LTGRAY, 3);
        ivCloseDialog.setImageBitmap(bmpCancel);
        ivCloseDialog.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dismiss();
                    }
                }
        );
    }

    private void setAccessibilityViewSettings() {
        // With accessibility enabled, the start button's layout params are widened to full width.
        // Because this runs inside onCreateView before the view is returned, the change applies at
        // the first layout.
        AccessibilityManager mAccessibilityManager = (AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);
        ViewGroup.LayoutParams startButtonLayoutParams = ivChallengeStart.getLayoutParams();
        if (mAccessibilityManager.isEnabled()) {
            startButtonLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Lazily caches the singleton on first use.
     */
    private ChallengePlayDialogViewModel getChallengePlayDialogViewModel() {
        if (challengePlayDialogViewModel == null) {
            challengePlayDialogViewModel = ChallengePlayDialogViewModel.getInstance();
        }
        return challengePlayDialogViewModel;
    }

    /**
     * Any exception while loading is logged and yields null, so callers receive null instead of a
     * failure.
     */
    private Bitmap createBitmap(String imageName) {
        Bitmap result = null;

        String imageDirectoryPath = getImageDirectoryPath();
        Helper helper = Helper.getInstance(getContext());

        try {
            result = helper.getBitmapFromInternal(imageDirectoryPath, imageName);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        return result;
    }

    @Override
    public boolean challengeDiscovered(Challenge challenge) {

        Log.d("MultichallengeBeacon",TAG+ " challengeDiscovered ");

        if (challengeGroupItem != null && !challengeGroupItem.isCompleted() && isStarted && isBeaconValid(challenge) && isAdded()) {


            // Completion is persisted first, keyed by group id and item id, which are the keys
            // MultichallengeModule reads back when it rebuilds groups.
            SharedPreferencesManager.getInstance(getActivity()).setChallengeCompletedIndex(true, challengeGroupItem.getChallengeGroupId(), challengeGroupItem.getId());
            challengeGroupItem.setIsCompleted(true);
            tvStart.clearAnimation();
            questionTextView.clearAnimation();
            // A zero repeat count stops the fade loops from continuing after the item is found.
            animFadein.setRepeatCount(0);
            animFadeOut.setRepeatCount(0);
            questionTextView.setVisibility(View.INVISIBLE);
            tvChallengeStatus.setText(resources.getString(R.string.tv_challenge_status_found));
            setAnswerImage();
            isStarted=false;
            ivChallengeStart.setImageBitmap(bmpPlayChallenge);
            // The button is hidden, so a completed item cannot be restarted.
            ivChallengeStart.setVisibility(View.INVISIBLE);

            answerTextView.setText(challengeGroupItem.getAnswer());
            sendChallengeTrackEvent("found");
            String challengeTitle = challengeGroupItem.getTitle();
            // The win message is the title string, then ".\n ", then the win text formatted with
            // the item title.
            String winText = getString(R.string.tv_challenge_dl_win_text,challengeTitle);
            String message =  resources.getString(R.string.tv_challenge_dl_win_title);
            message+=".\n ";
            message+=winText;
            Helper.getInstance().buildAppInfoDialog(message,null).show(getFragmentManager(), "cWin");
            return true;
        }
        return false;
    }

    private boolean isBeaconValid(Challenge challenge) {
        // Compares beacon ids. The Challenge objects built in
        // MultichallengeModule.initChallengeBeacons carry their item's beacon device id, so only
        // this item's beacon matches.
        return challengeGroupItem.getBeaconDevice().getId()==challenge.getBeaconId();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {


        // The dismissal is forwarded to the parent fragment only when that fragment implements
        // OnDismissListener.
        super.onDismiss(dialog);
        Fragment listener = getParentFragment();
        if (listener instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener)listener).onDismiss(dialog);
        }
    }

}
