/*
 * Shows challenge groups in a list and lets the user play one as a grid, all inside a single
 * layout that swaps between a selection container and a play container. The shared MultiChallenge
 * object taken from the multichallenge module holds the current group and the play-mode flag.
 * showPlayChallengeView and showChooseChallengeView keep that flag, the container visibility, the
 * action bar title and the options menu items in step. Choosing a group sets the current group,
 * the background and the grid adapter, then switches to play. Tapping a grid cell hands the item
 * to a play dialog through a shared view model. onDismiss refreshes the grid and the score, and a
 * back press in play mode returns to the selection list.
 */
package de.lanribex.beacon.basis.modul.multichallenge;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import de.lanribex.beacon.basis.AbstractBeaconActivity;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.IBackPressedListener;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.main.config.ChallengeConfig;
import de.lanribex.beacon.basis.modul.challenge.Challenge;
import de.lanribex.beacon.basis.modul.challenge.ChallengeResultHandler;
import de.lanribex.beacon.basis.modul.challenge.SharedPreferencesManager;
import de.lanribex.beacon.basis.modul.highscore.HighscoreListDlFragment;
import de.lanribex.beacon.basis.modul.multichallenge.model.ChallengeGroup;
import de.lanribex.beacon.basis.modul.multichallenge.model.ChallengeGroupItem;
import de.lanribex.beacon.basis.modul.multichallenge.model.ChallengePlayDialogViewModel;
import de.lanribex.beacon.basis.modul.multichallenge.model.MultiChallenge;
import de.lanribex.beacon.basis.modul.multichallenge.util.ChallengeGridViewAdapter;
import de.lanribex.beacon.basis.modul.punkte.ChallengeCloseListener;
import de.lanribex.beacon.basis.modul.punkte.ChallengeListener;
import de.lanribex.beacon.basis.utils.BitmapUtils;
import de.lanribex.beacon.basis.utils.Helper;
import de.lanribex.beacon.basis.utils.PathHelper;
import de.lanribex.beacon.basis.utils.PercentageFilledCircle;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Multichallenge fragment.
 */
public class MultichallengeFragment extends Fragment implements
        ChallengeCloseListener, DialogInterface.OnDismissListener,
        IBackPressedListener {

    /**
     * The constant TAG.
     */
    public static final String TAG = "MultichallengeFragment";

    /**
     * Lazily created shared fragment. onDestroy clears it only when the destroyed fragment is this
     * one, so a newer instance is never dropped by an older one.
     */
    private static MultichallengeFragment instance;

    private View rootView;
    private View playChallengeContainer;
    private View chooseChallengeContainer;
    private GridView challengeGrid;
    private ImageView closeBtn;
    /**
     * Grid adapter for the current group's items. It stays null until a group with at least one
     * item is chosen, and updateChallengeGridAdapter does nothing while it is null.
     */
    private ChallengeGridViewAdapter adapter;
    private Helper helper;
    private TextView tv_punkte_punktestand;
    private RatingBar rb_punktestand;
    /**
     * tvPercentage and percentageCircle live in the options menu's action view, not in rootView.
     * They are null until onCreateOptionsMenu has run. If updateChallengePointBar runs before
     * that, it hits a null and logs the exception.
     */
    private TextView tvPercentage;
    private PercentageFilledCircle percentageCircle;
    private Typeface typeface;
    private List<ChallengeConfig> challengeConfigList;
    private MultiChallenge multichallenge;
    /**
     * Action bar title captured in onCreate, so showTitle can restore it after hideTitle cleared
     * it for play mode.
     */
    private String title;
    private MultichallengeModule multiChallengeModule;
    private ListView challengeListView;
    /**
     * These three menu items are assigned in onCreateOptionsMenu and stay null before it.
     * showMenuItems and hideMenuItems therefore check each one for null.
     */
    private MenuItem scoreMenuItem;
    private MenuItem infoMenuItem;
    private MenuItem restartMenuItem;
    private View mainContainer;

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static MultichallengeFragment getInstance() {
        // Returns the same fragment on every call after the first, until that one is destroyed.
        if (instance == null) {
            instance = new MultichallengeFragment();
        }
        return instance;
    }
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps fields such as adapter, title and multichallenge across
        // configuration changes, so onCreate runs once and onCreateView rebuilds the views around
        // the kept state.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // Needs an action bar with a non-null title. Otherwise calling toString on it throws here.
        title = getActivity().getActionBar().getTitle().toString();
        helper = Helper.getInstance(this.getActivity());
        // The listener is added once here and removed in onDestroy, so handleBackPressed gets back
        // presses for the whole life of this fragment.
        addBackPressedListener();
    }

    private void addBackPressedListener() {
        // Only a MainMenuFragmentActivity host routes back presses. Under any other activity,
        // handleBackPressed is never registered.
        if (getActivity() instanceof MainMenuFragmentActivity) {
            ((MainMenuFragmentActivity)getActivity()).addBackPressListener(this);
        }
    }

    private void removeBackPressedListener() {
        if (getActivity() instanceof MainMenuFragmentActivity) {
            ((MainMenuFragmentActivity)getActivity()).removeBackPressedListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try{
            // Invalidating makes the activity call onCreateOptionsMenu again, which rebuilds the
            // menu items and shows or hides them from the current play flag.
            getActivity().invalidateOptionsMenu();
            Log.d("ResumeTest", "onResume");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater,
                                   final ViewGroup container,
                                   final Bundle savedInstanceState) {
        // The order is required. The container lookups need rootView, setMultichallenge needs the
        // module, and initializeViews needs multichallenge to fill the group list.
        setRootView(inflater, container);
        setChallengeContainerViews();
        setMultichallengeModule();
        setMultichallenge();
        initializeViews();
        // The retained fragment gets a new view after a configuration change: a played group is
        // shown again.
        if (multichallenge.isPlayMode()) {
            setChooseChallengeBackgroundImage();
            // The retained adapter is attached to the newly inflated grid, because the old
            // GridView instance is gone after recreation.
            challengeGrid.setAdapter(adapter);
            showPlayChallengeView();
        }
        return rootView;
    }

    @Override
    public final void onPause() {
        super.onPause();
        Log.d("ChallengeNavigation", "onPause");
    }

    @Override
    public final void onStop() {
        super.onStop();
        Log.d("ChallengeNavigation", "onStop");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Log.d("ChallengeNavigation", "onDestroy");
        // Unregistering here keeps the activity from sending back presses to a destroyed fragment.
        removeBackPressedListener();
        if (instance == this) {
            instance = null;
        }
        // Resetting the shared play flag means the next fragment's menu and onCreateView start in
        // selection mode.
        MultiChallenge.getInstance().setIsPlayMode(false);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void hideTitle() {
        try {
            Activity activity = getActivity();
            if (activity != null) {
                // While playing, the title is cleared. A missing action bar throws, which is
                // caught and only logged.
                activity.getActionBar().setTitle(null);
            }
        } catch (Exception ex) {
            Log.d("ChallengeNavigation", "hideTitle: " + ex.getMessage());
        }
    }

    private void showTitle() {
        try {
            Activity activity = getActivity();
            if (activity != null) {
                activity.getActionBar().setTitle(title);
            }
        } catch (Exception ex) {
            Log.d("ChallengeNavigation", "showTitle: " + ex.getMessage());
        }
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // The highscore list needs internet access. Without it, only a short toast is shown.
        if (id == R.id.menu_item_challenge_score) {
            if (!helper.hasInternetAccess()) {
                helper.message(R.string.alert_no_internet_message,
                        Toast.LENGTH_SHORT);
            } else {
                createHighscoreListDialog();
            }
        } else if (id == R.id.menu_item_challenge_restart) {
            createReplayDialog();
        } else if (id == R.id.menu_item_challenge_info) {
            createInfoDialog();
        }

        // Always passes the item on to super and returns its result, so this method never reports
        // the click as consumed by itself.
        return super.onOptionsItemSelected(item);
    }

    private void createHighscoreListDialog() {
        // The highscore dialog is keyed by the current group id as a string. It needs a current
        // group, which holds while the menu items are visible in play mode.
        HighscoreListDlFragment dialog = HighscoreListDlFragment.
                newInstance("" + multichallenge
                    .getCurrentChallengeGroup().getChallengeGroupId());
        dialog.show(getFragmentManager(), "dialog_highscorelist");
    }

    private void createInfoDialog() {
        final Resources res = getActivity().getApplicationContext().getResources();
        // The info dialog is shown on the activity's support fragment manager and gets the current
        // group's text as its body.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        String challengeGroupText =
                multichallenge.getCurrentChallengeGroup().getChallengeGroupText();
        Helper.getInstance()
                .buildAppInfoDialog(res.getString(R.string.dl_challenge_info_title),
                        challengeGroupText)
                .show(fm, "info");
    }

    private void createReplayDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.alert_dialog_new_game_message))
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ChallengeGroup challengeGroup =
                                        multichallenge.getCurrentChallengeGroup();
                                // Resetting the group's items here is followed by
                                // rebuildView(true). That call also clears the stored results
                                // through SharedPreferencesManager and refreshes the grid and the
                                // score.
                                if (challengeGroup != null) {
                                    challengeGroup.resetChallengeGroupItems();
                                }

                                rebuildView(true);

                            }
                        }).setNegativeButton(android.R.string.no, null).show();
    }

    private void rebuildView(boolean resetData) {
        // With resetData false, only the grid and the point bar are refreshed. With true, the
        // persisted challenge results and the group's items are cleared first, so the refresh
        // shows the empty state.
        if (resetData) {
            SharedPreferencesManager.getInstance(getActivity()).resetChallenges();
            multichallenge.getCurrentChallengeGroup().resetChallengeGroupItems();
        }

        updateChallengeGridAdapter();
        updateChallengePointBar();

    }

    /**
     * Inflates the fragment layout into the root view.
     *
     * @param inflater layout inflater.
     * @param container parent view group.
     */
    private void setRootView(final LayoutInflater inflater, final ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_multichallenge, container, false);
    }

    private void setChallengeContainerViews() {
        // mainContainer is the view whose background is swapped between the group image and the
        // default app background.
        mainContainer = rootView.findViewById(R.id.main_container);
        playChallengeContainer = rootView.findViewById(R.id.play_challenge_container);
        chooseChallengeContainer = rootView.findViewById(R.id.choose_challenge_container);
    }

    private void setMultichallenge() {
        multichallenge = multiChallengeModule.getMultichallenge();
    }

    public void onNothingSelected(final AdapterView<?> parent) {

    }

    /**
     * The typeface is loaded first because initializeRationBar applies it to the points text.
     */
    private void initializeViews() {
        initializeTypeFace();

        initializeRationBar();
        initializeCloseButton();
        initializeChooseChallengeView();
        initializePlayChallengeView();
    }

    @Override
    public void setChallengeListener(final ChallengeListener listener) {

    }

    @Override
    public void onChallengeDialogClosed() {

    }

    private void initializeTypeFace() {
        try {
            // DEFAULT is set before the asset load, so a failing createFromAsset still leaves a
            // usable typeface.
            typeface = Typeface.DEFAULT;
            typeface = Typeface.createFromAsset(getActivity().getAssets(), "GOODDP__.TTF");
        } catch (Exception e) {
            // keep the default typeface
        }
    }

    private void initializeRationBar() {
        tv_punkte_punktestand = (TextView) rootView
                .findViewById(R.id.tv_punkte_punktestand);
        tv_punkte_punktestand.setTypeface(typeface);

        rb_punktestand = (RatingBar) rootView.findViewById(R.id.rb_punkte_punktestand);
        tv_punkte_punktestand.setTypeface(typeface);
    }

    private void updateChallengePointBar() {
        try {
            ChallengeGroup group = multichallenge.getCurrentChallengeGroup();
            Activity activity = getActivity();
            Context context = getContext();
            // Needs a current group and an attached activity and context. Otherwise it only logs
            // and the displayed values stay as they were.
            if (group != null && activity != null && context != null) {

                // Holding the size as a float makes points / groupSize a float division. For
                // example, 3 points of 8 gives 0.375 × 100 = 37.5, which rounds to 38. An empty
                // group with 0 points gives NaN, and Math.round turns that into 0.
                float groupSize = group.getChallengeList().size();
                int points = group.getPoints(context);

                int percentage = Math.round((points / groupSize) * 100);

                String punkteText = activity.getApplicationContext().getResources()
                        .getString(R.string.tv_punkte_punktestand);

                // The points resource string is formatted with the points as a String and the
                // group size as an int, in that order. It is then parsed as HTML, so the resource
                // may contain markup.
                tv_punkte_punktestand
                        .setText(Html.fromHtml(String.format(punkteText,
                                "" + points,
                                (int) groupSize)));
                tvPercentage.setText(percentage + "%");

                Log.d("ResumeTest", "onResume isPlayMode updateChallengePointBar result: " + percentage);

                percentageCircle.setPercentage(percentage);
            } else {
                Log.d("ResumeTest", "onResume isPlayMode updateChallengePointBar values not valid");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ResumeTest", "onResume isPlayMode updateChallengePointBar: " + e.getMessage());
        }
    }

    private void initializeCloseButton() {
        closeBtn = (ImageView) rootView.findViewById(R.id.close_icon);
        // The close icon leaves play mode. This clears the current group and shows the selection
        // list again.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChooseChallengeView();
            }
        });
    }

    private void setChallengeDefaultBackgroundImage() {
        if (mainContainer != null) {
            mainContainer.setBackgroundResource(R.drawable.app_background);
        }
    }

    private void setChooseChallengeBackgroundImage() {

        // The background comes from the current group's image. With no group selected, it comes
        // from the first group's image, and any failed load falls back to app_background. An empty
        // group list with no current group leaves the background unchanged.
        if (multichallenge != null) {
            String sdPath = PathHelper.getInternalDirectoryPath(getContext());
            ChallengeGroup challengeGroup = multichallenge.getCurrentChallengeGroup();

            if (challengeGroup != null) {
                String path = challengeGroup.getChallengeGroupImagePath();
                Bitmap bitmap = createBitmap(sdPath, path, getContext());
                Log.d("MultichallengeEN", "path: " + path + " C.: " + challengeGroup.getChallengeGroupTitle());

                if (bitmap != null) {
                    Drawable bd = new BitmapDrawable(getResources(), bitmap);
                    mainContainer.setBackground(bd);
                } else {
                    setChallengeDefaultBackgroundImage();
                }
            } else {
                List<ChallengeGroup> groupList = multichallenge.getChallengeGroupList();

                if (groupList.size() > 0) {
                    ChallengeGroup group = groupList.get(0);
                    Bitmap bitmap = createBitmap(sdPath,
                            group.getChallengeGroupImagePath(),
                            getContext());

                    if (bitmap != null) {
                        Drawable bd = new BitmapDrawable(getResources(), bitmap);
                        mainContainer.setBackground(bd);
                    } else {
                        setChallengeDefaultBackgroundImage();
                    }
                }
            }
        }
    }

    /**
     * Any exception while loading the image is logged and turned into a null return. Callers treat
     * null as "use the default background" or "no icon".
     */
    private Bitmap createBitmap(String sdPath, String path, Context context) {
        Helper helper = Helper.getInstance(context);
        Bitmap bitmap = null;
        try {
            bitmap = helper.getBitmapFromInternal(sdPath, path);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return bitmap;
    }

    /**
     * Toggles between the two views. With at most one group, it always goes to play. Otherwise,
     * with no current group it shows the selection list. With a current group it switches to the
     * opposite of the current play flag, read through MultiChallenge.getInstance().
     */
    private void showViews() {
        Log.d("ChallengeNavigation", "showViews");
        if (hasSingleChallengeConfig()) {
            showPlayChallengeView();
        } else {
            ChallengeGroup challengeGroup = MultiChallenge.getInstance().getCurrentChallengeGroup();
            if (challengeGroup == null) {
                Log.d("ChallengeNavigation", "showViews selected group not found - nav to selection mode");
                showChooseChallengeView();
            } else {
                Log.d("ChallengeNavigation", "navigateToSelectedChallengeGroup play mode");
                boolean playMode = MultiChallenge.getInstance().isPlayMode();
                if (playMode) {
                    Log.d("ChallengeNavigation", "showViews selected group found - play mode - nav to selection mode");
                    showChooseChallengeView();
                } else {
                    Log.d("ChallengeNavigation", "showViews selected group found - selection mode - nav to play mode");
                    showPlayChallengeView();
                }
            }
        }
    }

    private boolean hasSingleChallengeConfig() {
        // Counts both zero and one group as single, so the selection list is skipped in those
        // cases.
        return multichallenge.getChallengeGroupList().size() <= 1;
    }

    private void setMultichallengeModule() {
        // The module is looked up by its factory class name from the app object. The cast throws
        // if that name is registered to a different module type.
        multiChallengeModule = (MultichallengeModule) BeaconCMSApp
                .getInstance().getModule("de.lanribex.beacon.basis.modul."
                        + "multichallenge.MultichallengeFactory");
    }

    private void showPlayChallengeView() {
        try {
            Log.d("ChallengeNavigation", "showPlayChallengeView");
            // Requires a current group, because updateChallengeResultHandler dereferences it. If
            // any step throws, the exception is logged and the remaining steps, including the
            // play flag and the container swap, are skipped.
            updateChallengeResultHandler();
            multichallenge.setIsPlayMode(true);

            hideTitle();

            updateChallengePointBar();

            // INVISIBLE hides the selection container while keeping its layout space, and the play
            // container is shown in its place.
            chooseChallengeContainer.setVisibility(View.INVISIBLE);
            playChallengeContainer.setVisibility(View.VISIBLE);

            showMenuItems();
        } catch (Exception ex) {
            Log.d("ChallengeNavigation", "showPlayChallengeView: " + ex.getMessage());
        }
    }

    private void showChooseChallengeView() {
        try {
            Log.d("ChallengeNavigation", "showChooseChallengeView");
            setChallengeDefaultBackgroundImage();

            // Clearing both the flag and the current group makes later code, such as onCreateView,
            // showViews and the start button, see selection mode. The grid adapter is kept until
            // another group is chosen.
            multichallenge.setIsPlayMode(false);
            multichallenge.setCurrentChallengeGroup(null);

            showTitle();

            playChallengeContainer.setVisibility(View.INVISIBLE);
            chooseChallengeContainer.setVisibility(View.VISIBLE);

            hideMenuItems();
        } catch (Exception ex) {
            Log.d("ChallengeNavigation", "showChooseChallengeView: " + ex.getMessage());
        }
    }

    private void initializePlayChallengeView() {
        challengeGrid = (GridView) rootView.findViewById(R.id.challenge_grid);
        // The grid position indexes the current group's challenge list directly. The chosen item
        // is put into the shared ChallengePlayDialogViewModel before the dialog is shown, because
        // the dialog is created without arguments.
        challengeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ChallengeGroup challengeGroup =
                        multichallenge.getCurrentChallengeGroup();
                // The play dialog is shown on the child fragment manager, so it belongs to this
                // fragment rather than to the activity.
                final FragmentManager fm = getChildFragmentManager();
                // The spoken announcement uses position + 1, so the first cell is announced as
                // number 1.
                String announce = getString(R.string.cd_challenge) + (position + 1);
                challengeGrid.announceForAccessibility(announce);
                ChallengeGroupItem crItem =
                        challengeGroup.getChallengeList().get(position);
                ChallengePlayDialogViewModel.getInstance()
                        .setChallengeGroupItem(crItem);
                ChallengePlayDialogFragment playChallengeFragment = new ChallengePlayDialogFragment();
                playChallengeFragment.show(fm, "challenge_play_dialog_fragment");
            }
        });
    }

    private void setChallengeGridAdapter() {
        ChallengeGroup challengeGroup = multichallenge.getCurrentChallengeGroup();
        // A new adapter is only made for a current group with at least one item. With no group or
        // an empty list, the grid keeps whatever adapter it had.
        if (challengeGroup != null) {
            List<ChallengeGroupItem> crList = challengeGroup.getChallengeList();

            if (crList.size() > 0) {
                ChallengeGroupItem crItem = crList.get(0);
                adapter = new ChallengeGridViewAdapter(getActivity().getApplicationContext(),
                        crList);
                challengeGrid.setAdapter(adapter);
            }
        }
    }

    private void initializeChooseChallengeView() {
        initializeChallengeListView();
        initializeStartChallengeButton();
    }

    private void initializeChallengeListView() {
        challengeListView = (ListView) rootView.findViewById(R.id.challenge_listview);

        if (multichallenge != null) {
            List<ChallengeGroup> challengeGroups =  multichallenge.getChallengeGroupList();
            // The list adapter works on the group list of the shared multichallenge, so it
            // reflects that list's contents.
            MultichallengeListViewAdapter adapter = new MultichallengeListViewAdapter(getContext(),
                    R.layout.multichallenge_listview_item, challengeGroups);
            challengeListView.setAdapter(adapter);
            challengeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Object item = adapterView.getItemAtPosition(i);
                    if (item != null) {
                        ChallengeGroup challengeGroup = (ChallengeGroup) item;
                        // The order is required. The group must be current before setting the
                        // background, setting the grid adapter, and showPlayChallengeView, which
                        // reads it to fill the result handler.
                        multichallenge.setCurrentChallengeGroup(challengeGroup);
                        setChooseChallengeBackgroundImage();
                        setChallengeGridAdapter();
                        showPlayChallengeView();
                    }
                }
            });

        }
    }

    private void initializeStartChallengeButton() {
        ImageView startChallengeButton =
                (ImageView) rootView.findViewById(R.id.start_challenge_button);
        startChallengeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MultiChallenge", "Start new challenge");
                // The start button reuses whatever group is current. With none,
                // setChallengeGridAdapter does nothing and showPlayChallengeView fails on the null
                // group, logs it, and stays in selection mode.
                setChallengeGridAdapter();
                showPlayChallengeView();
            }
        });
    }

    /**
     * Row adapter for the group list. Each row shows the group image cropped to a square, plus the
     * group's title and text.
     */
    private class MultichallengeListViewAdapter extends ArrayAdapter<ChallengeGroup> {
        private final Context context;
        private List<ChallengeGroup> challengeGroupList = new ArrayList<>();

        public MultichallengeListViewAdapter(Context context, int resource, List<ChallengeGroup> objects) {
            super(context, resource, objects);
            this.context = context;
            this.challengeGroupList = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ChallengeGroup challengeGroup = challengeGroupList.get(position);

            View rowView;
            // A new row is inflated on every call, and convertView is not reused.
            rowView = inflater.inflate(
                    R.layout.multichallenge_listview_item, parent, false);
            ImageView challengeIcon = (ImageView) rowView
                    .findViewById(R.id.challenge_icon);

            // A missing image gives a null bitmap here, and that null is wrapped in the drawable
            // as it is.
            Bitmap clippedBitmap = getClippedBitmap(challengeGroup);

            Drawable drawable = new BitmapDrawable(getResources(), clippedBitmap);
            challengeIcon.setBackground(drawable);

            TextView title = (TextView) rowView.findViewById(R.id.firstLine);
            title.setText(challengeGroup.getChallengeGroupTitle());

            TextView description = (TextView) rowView.findViewById(R.id.secondLine);
            description.setText(challengeGroup.getChallengeGroupText());

            return rowView;
        }

        /**
         * Loads the group image and crops it to a centered square.
         */
        private Bitmap getClippedBitmap(ChallengeGroup challengeGroup) {
            String sdPath = PathHelper.getInternalDirectoryPath(getContext());
            String path = challengeGroup.getChallengeGroupImagePath();
            Bitmap bitmap = createBitmap(sdPath, path, getContext());
            if (bitmap == null) {
                return null;
            }
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();

            // Zero-sized bitmaps are returned uncropped. Otherwise the shorter side becomes the
            // square's edge.
            if (width > 0 && height > 0) {
                int newHeight = height;
                int newWidth = height;
                int startX = 0;
                int startY = 0;

                // In landscape the square is centered horizontally. For 400×300, startX = (400 -
                // 300) / 2 = 50, giving a 300×300 crop. In portrait 300×500, startY = (500 - 300)
                // / 2 = 100, also 300×300.
                if (height < width) {
                    startX = (width - height) / 2;
                } else {
                    newHeight = width;
                    newWidth = width;
                    startY = (height - width) / 2;
                }

                bitmap = Bitmap.createBitmap(bitmap, startX, startY, newWidth, newHeight);
            }

            return bitmap;
        }
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

        // Inflate the menu items
        getActivity().getMenuInflater().inflate(R.menu.punkte_menu, menu);

        try {
            menu.removeItem(R.id.menu_item_share);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }

        initializeMenuItems(menu);
        initializePercentageMenuItem(menu);
        // The menu is rebuilt on every invalidate, which also replaces the percentage views. The
        // point bar is therefore refreshed here in play mode so the new views show the current
        // score.
        boolean isPlayMode = MultiChallenge.getInstance().isPlayMode();
        Log.d("ResumeTest", "onCreateOptionsMenu: isPlayMode: " + isPlayMode);

        if (isPlayMode) {
            showMenuItems();
            updateChallengePointBar();
        } else {
            hideMenuItems();
        }
    }

    private void initializeMenuItems(Menu menu) {
        // Each icon is decoded and passed to BitmapUtils.createRounded with dark gray and light
        // gray colors before being set on its item.
        Bitmap bitmapScore = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_highscore);
        Bitmap bitmapInfo = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_info);
        Bitmap bitmapRestart = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_restart_game);

        bitmapScore = BitmapUtils.createRounded(getActivity(), bitmapScore, Color.DKGRAY, 50, Color.LTGRAY, 2, 0, 0);
        bitmapInfo = BitmapUtils.createRounded(getActivity(), bitmapInfo, Color.DKGRAY, 50, Color.LTGRAY, 2, 0, 0);
        bitmapRestart = BitmapUtils.createRounded(getActivity(), bitmapRestart, Color.DKGRAY, 50, Color.LTGRAY, 2, 0, 0);

        Drawable scoreDrawable = new BitmapDrawable(getActivity().getResources(), bitmapScore);
        Drawable infoDrawable = new BitmapDrawable(getActivity().getResources(), bitmapInfo);
        Drawable restartDrawable = new BitmapDrawable(getActivity().getResources(), bitmapRestart);

        // Expects the menu resource to contain all three item ids. A missing id makes findItem
        // return null, and setIcon then throws.
        scoreMenuItem = menu.findItem(R.id.menu_item_challenge_score);
        scoreMenuItem.setIcon(scoreDrawable);

        infoMenuItem = menu.findItem(R.id.menu_item_challenge_info);
        infoMenuItem.setIcon(infoDrawable);

        restartMenuItem = menu.findItem(R.id.menu_item_challenge_restart);
        restartMenuItem.setIcon(restartDrawable);
    }

    private void initializePercentageMenuItem(Menu menu) {
        MenuItem percentageMenuItem = menu.findItem(R.id.menu_item_challenge);
        // The percentage menu item's action view must be a FrameLayout holding the circle and the
        // text. Both fields are replaced each time the menu is built.
        FrameLayout layout = (FrameLayout) percentageMenuItem.getActionView();

        percentageCircle = (PercentageFilledCircle) layout.findViewById(R.id.percentageView);
        tvPercentage = (TextView) layout.findViewById(R.id.tv_ab_percentage);
    }

    private void showMenuItems() {
        if (scoreMenuItem != null) {
            scoreMenuItem.setVisible(true);
        }

        if (infoMenuItem != null) {
            infoMenuItem.setVisible(true);
        }

        if (restartMenuItem != null) {
            restartMenuItem.setVisible(true);
        }

        if (tvPercentage != null) {
            tvPercentage.setVisibility(View.VISIBLE);
        }

        if (percentageCircle != null) {
            percentageCircle.setVisibility(View.VISIBLE);
        }
    }

    private void hideMenuItems() {
        if (scoreMenuItem != null) {
            scoreMenuItem.setVisible(false);
        }

        if (infoMenuItem != null) {
            infoMenuItem.setVisible(false);
        }

        if (restartMenuItem != null) {
            restartMenuItem.setVisible(false);
        }

        if (tvPercentage != null) {
            tvPercentage.setVisibility(View.INVISIBLE);
        }

        if (percentageCircle != null) {
            percentageCircle.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Called when a dialog this fragment listens to is dismissed. It refreshes the grid and
        // the score so that finished challenges show up.
        Log.d("ResumeTest", "Start new challenge");
        updateChallengeGridAdapter();
        updateChallengePointBar();
    }

    private void updateChallengeGridAdapter() {
        if (adapter != null) {
            // The data-changed notification is followed by setting the same adapter again, which
            // makes the grid rebuild all its cells.
            adapter.notifyDataSetChanged();
            challengeGrid.setAdapter(adapter);
        }
    }

    private void showMenuBar() {
        // The host is cast to AbstractBeaconActivity, so this throws ClassCastException under any
        // other activity.
        AbstractBeaconActivity abstractBeaconActivity =
                (AbstractBeaconActivity) getActivity();
        ActionBar actionBar =  abstractBeaconActivity.getActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    private void hideMenuBar() {
        AbstractBeaconActivity abstractBeaconActivity =
                (AbstractBeaconActivity) getActivity();
        ActionBar actionBar =  abstractBeaconActivity.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    private void updateChallengeResultHandler() {
        Log.d("MultichallengeFragment", "updateChallengeResultHandler");
        // The shared static list is emptied and refilled with one Challenge per item of the
        // current group, in list order. A null current group throws here, which is what blocks
        // showPlayChallengeView.
        ChallengeResultHandler.cList.clear();
        List<ChallengeGroupItem> itemList =
                multichallenge.getCurrentChallengeGroup().getChallengeList();

        for (ChallengeGroupItem item : itemList) {
            Log.d("MultiChallengeHighscore", "add challenge: id: "
                    + item.getId() + " group: "
                    + item.getChallengeGroupId());
            Challenge challenge = new Challenge(item.getId(),
                    item.getChallengeGroupId());
            ChallengeResultHandler.cList.add(challenge);
        }
    }

    @Override
    public Boolean handleBackPressed() {
        // In play mode the back press returns to the selection list and is reported as handled.
        // Otherwise false lets the activity handle it.
        if (MultiChallenge.getInstance().isPlayMode()) {
            showChooseChallengeView();
            return true;
        }

        return false;
    }
}
