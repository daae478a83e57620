/*
 * Gives a ViewPager one challenge page per list entry, each created by
 * ChallengeDummyDialogFragment.getInstance with the current listener. The page count and titles
 * come straight from the same list, so the pager must be notified whenever that list changes.
 */
package de.lanribex.beacon.basis.modul.challenge;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * One ChallengeDummyDialogFragment page per challenge, titled with the challenge title.
 */
public class SectionPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Challenge> cList;
    private ChallengeInteractionListener listener;

    public SectionPagerAdapter(FragmentManager fm, List<Challenge> cList, ChallengeInteractionListener listener) {
        super(fm);
        this.cList = cList;
        this.listener = listener;
    }

    /**
     * Also hands the listener to every page already created for these challenges.
     */
    public void setListener(ChallengeInteractionListener listener) {
        this.listener = listener;
        // The fragments returned by getInstance are not kept here.
        for (Challenge challenge : cList) {
            ChallengeDummyDialogFragment.getInstance(challenge, listener);
        }
    }

    @Override
    public Fragment getItem(int position) {
        // position indexes cList directly, so it must be below getCount.
        return ChallengeDummyDialogFragment.getInstance(cList.get(position), listener);
    }

    @Override
    public int getCount() {
        return cList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return cList.get(position).getTitle();
    }
}
