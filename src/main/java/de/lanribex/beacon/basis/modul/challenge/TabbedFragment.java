/*
 * Shows the challenges as a dialog with a swipeable ViewPager, one page per challenge taken from
 * the app's challenge result handler. The visible page is kept in the static lastActivePage: when
 * a page is selected, the previous one is made passive and the new one active. The close listener
 * registers this fragment as its ChallengeListener, so discovered challenges come in through
 * challengeDiscovered and go to that page only. Closing by back key or by destroying the view is
 * reported back to the close listener.
 */
package de.lanribex.beacon.basis.modul.challenge;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.modul.punkte.ChallengeCloseListener;
import de.lanribex.beacon.basis.modul.punkte.ChallengeListener;

import java.util.List;

public class TabbedFragment extends DialogFragment implements ViewPager.OnPageChangeListener, ChallengeInteractionListener, ChallengeListener {

    /**
     * The adapter that provides a fragment for each challenge.
     */
    private SectionPagerAdapter mSectionsPagerAdapter;
    public static final String TAG = TabbedFragment.class.getSimpleName();
    /**
     * Static, so it is shared by all instances and outlives a single dialog. It is the only page
     * that receives discoveries and is made passive on close.
     */
    private static ChallengeDummyDialogFragment lastActivePage;
    /**
     * Filled the same way by both constructors, and handed to the pager adapter in onCreateView.
     */
    public List<Challenge> cList;

    /**
     * The ViewPager that will host the section contents.
     */
    ViewPager mViewPager;
    /**
     * Index of the page shown first. It is 0 when the no-argument constructor was used.
     */
    private int startTab;
    private ChallengeCloseListener closeListener;

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Used when the framework re-creates the fragment. In that case startTab is 0 and
     * closeListener stays null; the challenge list is fetched as in the other constructor.
     */
    public TabbedFragment(){
        cList = BeaconCMSApp.getInstance().getChallengeResultHandler().getChallenges();
    }

    public TabbedFragment(int startPage, ChallengeCloseListener cCL){
        startTab = startPage;
        closeListener = cCL;
        // The close listener gets this fragment as its ChallengeListener, so challengeDiscovered
        // can be called on it.
        cCL.setChallengeListener(this);
        cList = BeaconCMSApp.getInstance().getChallengeResultHandler().getChallenges();
    }

    public static TabbedFragment newInstance(int startPage, ChallengeCloseListener cCL){
        return new TabbedFragment(startPage, cCL);
    }

    @Override
    public void onCDialogCloseBtnPressed() {
        dismiss();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog without a title bar, using the Holo light dialog theme. Back-key and
        // outside-touch cancel are allowed.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        setCancelable(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_item_one, container, false);

        // Create the adapter that will return a fragment for each challenge.
        mSectionsPagerAdapter = new SectionPagerAdapter(getChildFragmentManager(), cList, this);

        // Titelleiste konfigurieren
        PagerTitleStrip titleStrip = (PagerTitleStrip) rootView.findViewById(R.id.pager_title_strip);
        titleStrip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setPageTransformer(false, new CustomPageTransformer());
        // Offscreen limit 1 keeps only the direct neighbours of the current page alive.
        mViewPager.setCurrentItem(startTab);
        mViewPager.setOffscreenPageLimit(1);

        // setCurrentItem(0) does not trigger onPageSelected for the first page
        if(startTab == 0){
            onPageSelected(0);
        }

        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The page that was active stops being active once the dialog view is gone, so
        // challengeDiscovered no longer reaches it through isActive.
        if (lastActivePage != null)
            lastActivePage.setPassive();
        if (closeListener != null)
            closeListener.onChallengeDialogClosed();
        // The pager listener is removed so no onPageSelected arrives after the view is destroyed.
        mViewPager.setOnPageChangeListener(null);
    }

    @Override
    public final void onPageSelected(final int index) {
        if (lastActivePage != null)
            lastActivePage.setPassive();

        // Asks the adapter for the fragment at this index. The cast requires every page it returns
        // to be a ChallengeDummyDialogFragment.
        lastActivePage = (ChallengeDummyDialogFragment) mSectionsPagerAdapter.instantiateItem(mViewPager, index);
        lastActivePage.setActive();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window's own background is made transparent, so only the inflated layout is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The adapter is given this fragment again as its listener on every resume.
        mSectionsPagerAdapter.setListener(this);
        // Re-created by the framework: the points page now in content_frame closes and feeds it.
        if (closeListener == null && getFragmentManager().findFragmentById(R.id.content_frame) instanceof ChallengeCloseListener) {
            closeListener = (ChallengeCloseListener) getFragmentManager().findFragmentById(R.id.content_frame);
            closeListener.setChallengeListener(this);
        }

        // Programmgesteuert Dialog Breite und Höhe anpassen
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);


        // Escape funktion, Dialog schließen mit zurück taste
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back key: dismiss, then tell the close listener. Returning true consumes the
                // key, while any other key returns false and is handled normally.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    if (closeListener != null)
                        closeListener.onChallengeDialogClosed();
                    return true;
                }
                else
                    return false; // pass on to be processed as normal
            }
        });
    }

    /*******************************************************************************************************************************
     ** Methoden zum Triggern der Fragments
     *******************************************************************************************************************************/

    @Override
    public boolean challengeDiscovered(Challenge c) {
        // Result is false when there is no page, or the page is not both active and started.
        // Otherwise it is whatever the page's onDiscover returns.
        if (lastActivePage != null) {
            if (lastActivePage.isActive() && lastActivePage.isStarted()) {
                return lastActivePage.onDiscover(c);
            }
            else {
                return false;
            }
        }
        else
            return false;
    }
}
