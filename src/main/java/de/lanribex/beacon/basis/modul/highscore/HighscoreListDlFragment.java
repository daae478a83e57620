/*
 * Builds the highscore dialog's views and keeps its list in step with the server through two
 * callbacks. onCreateView starts a load at once; onHsAsyncCompleted fills the list, starts each
 * entry's image download and looks for this device's entry to show its name, place and points.
 * Submitting posts the score, and onAsyncHttpPostTaskcompleted then loads the list again so the
 * new entry appears. The group id in the fragment arguments decides which list both requests use.
 */
package de.lanribex.beacon.basis.modul.highscore;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.utils.Helper;

import java.util.List;

/**
 * Dialog with the highscore list (of a challenge group, if one is given), the own place and a name
 * field to enter the current points. The list of a group is read from the highscore URL plus "-"
 * and the group id, the same table name the upload uses. When the user closes the dialog, a screen
 * in content_frame that is an OnDialogDismissListener is told (Punkte opens the Highscore module).
 */
public class HighscoreListDlFragment extends DialogFragment implements OnHsAsyncCompletedListener,
        OnAsyncHttpPostCompleted {

    /**
     * Argument key; when it is absent, the global list is used.
     */
    private static final String ARG_CHALLENGE_GROUP_ID = "challengeGroupId";

    private ListView lvHighscore;
    private TextView tvRank;
    private TextView tvPunktestand;
    private TextView tvName;
    private EditText etName;

    public static HighscoreListDlFragment newInstance() {
        return new HighscoreListDlFragment();
    }

    public static HighscoreListDlFragment newInstance(String challengeGroupId) {
        HighscoreListDlFragment fragment = new HighscoreListDlFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CHALLENGE_GROUP_ID, challengeGroupId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Null when the fragment was made by newInstance() without arguments, which selects the global
     * list for both loading and posting.
     */
    private String getChallengeGroupId() {
        return getArguments() != null ? getArguments().getString(ARG_CHALLENGE_GROUP_ID) : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog without a title bar in the Holo light dialog theme; this is set in onCreate
        // because the style has to be in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dl_highscore_list, container, false);
        lvHighscore = (ListView) view.findViewById(R.id.lv_hs_dl_scores);
        tvRank = (TextView) view.findViewById(R.id.tv_highscore_rank);
        tvPunktestand = (TextView) view.findViewById(R.id.tv_highscore_list_punktestand);
        tvName = (TextView) view.findViewById(R.id.tv_highscore_username);
        etName = (EditText) view.findViewById(R.id.et_highscore_dl_name);

        ((ImageView) view.findViewById(R.id.iv_dl_highscore_exit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() does not go through onCancel, so the host is told here; the back key
                // or a tap outside the dialog reaches it through onCancel instead.
                dismiss();
                notifyHost();
            }
        });
        ((ImageView) view.findViewById(R.id.iv_highscore_dl_share)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitScore();
            }
        });

        // The first load starts as soon as the views exist; its result arrives in
        // onHsAsyncCompleted.
        loadHighscores();
        return view;
    }

    private void loadHighscores() {
        String url = getString(R.string.url_highscore);
        String challengeGroupId = getChallengeGroupId();
        if (challengeGroupId == null) {
            new HighscoreLoadAsync(getActivity(), this).execute(url);
        } else {
            // For group 7 this loads from the highscore URL followed by "-7", and the loader also
            // gets the id.
            new HighscoreLoadAsync(getActivity(), this, challengeGroupId).execute(url + "-" + challengeGroupId);
        }
    }

    /**
     * An empty name is refused; otherwise the current points are uploaded (into the group's table
     * for a group) and the list is loaded again.
     */
    private void submitScore() {
        // Surrounding spaces are removed, so a name made only of blanks counts as empty.
        String name = etName.getText().toString().trim();
        if (name.length() == 0) {
            Helper.getInstance(getActivity()).message(R.string.toast_highscore_username_invalid);
            return;
        }
        // The points come from the app's challenge result handler, not from this dialog's group.
        int points = BeaconCMSApp.getInstance().getChallengeResultHandler().getChallengePunkteStand();
        // The time stamp is empty and user is true; the id is already this device's, so the
        // Highscore constructor keeps it.
        Highscore highscore = new Highscore(Helper.getInstance(getActivity()).getUniqueIdFromPrefs(), name,
                String.valueOf(points), "", true, getActivity());
        String challengeGroupId = getChallengeGroupId();
        HighscorePostAsync task = (challengeGroupId == null)
                ? new HighscorePostAsync(highscore, getActivity(), this, null)
                : new HighscorePostAsync(highscore, challengeGroupId, getActivity(), this, null);
        // Both variants post to the base URL; they differ only in whether the group id is passed
        // to the task.
        task.execute(getString(R.string.url_highscore));
    }

    @Override
    public void onAsyncHttpPostTaskcompleted() {
        // The post can finish after the dialog has closed; the reload then only runs while the
        // fragment is still attached, because it needs resources and the activity.
        if (isAdded()) {
            loadHighscores();
        }
    }

    @Override
    public void onHsAsyncCompleted(List<Highscore> hsList) {
        // Same guard: a list that arrives after the fragment is detached is dropped.
        if (!isAdded()) {
            return;
        }
        // Each load creates a new adapter, which replaces the previous list.
        HighscoreBaseAdapter adapter = new HighscoreBaseAdapter(getActivity(), hsList);
        lvHighscore.setAdapter(adapter);
        for (Highscore h : hsList) {
            // Each download refreshes this adapter itself, so the callback here does nothing.
            h.loadImage(adapter, new OnUserImageDownloadCompleted() {
                @Override
                public void userImageDonwloadComplteted() {
                }
            });
        }

        // The own entry is the first whose user id matches this device's id, ignoring case;
        // entries the server marked as the user's already carry this id (see the Highscore
        // constructor).
        String myID = Helper.getInstance(getActivity()).getUniqueIdFromPrefs();
        Highscore myScore = null;
        for (Highscore h : hsList) {
            if (myID.equalsIgnoreCase(h.getUserID())) {
                myScore = h;
                break;
            }
        }
        // The points line is shown in both cases; the name and place are filled only when an own
        // entry was found.
        tvPunktestand.setVisibility(View.VISIBLE);
        if (myScore == null) {
            tvPunktestand.setText(getString(R.string.tv_highscore_no_score));
        } else {
            tvName.setText(myScore.getName());
            tvRank.setVisibility(View.VISIBLE);
            // The place is the 1-based list position: an own entry at index 2 shows "3". The
            // filled format resource is parsed as HTML, so any markup in it is rendered.
            tvRank.setText(Html.fromHtml(String.format(getString(R.string.tv_highscore_list_rank),
                    String.valueOf(hsList.indexOf(myScore) + 1))));
            tvPunktestand.setText(Html.fromHtml(String.format(getString(R.string.tv_highscore_dl_title),
                    myScore.getPoints())));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        notifyHost();
    }

    private void notifyHost() {
        // Only the fragment that is currently in content_frame is asked; any other fragment there
        // is ignored.
        Fragment host = getActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (host instanceof OnDialogDismissListener) {
            ((OnDialogDismissListener) host).onDialogDissmis();
        }
    }
}
