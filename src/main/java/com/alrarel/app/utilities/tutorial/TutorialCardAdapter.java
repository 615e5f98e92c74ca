/*
 * Supplies the fragments for the tutorial pager from one array that each call rebuilds in full.
 * showSplashFragment must run first: it creates the splash page that loadCards later keeps at
 * index 0. loadCards then adds one TutorialCardFragment per card, passing each the helper and its
 * card's text as arguments. clear empties the array so the pager shows no pages, and both of these
 * calls tell the pager the data changed.
 */
package com.alrarel.app.utilities.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class TutorialCardAdapter extends FragmentPagerAdapter {

    private Fragment[] cardFragments;
    private TutorialSplashFragment splashFragment;
    private TutorialHelper tutorialHelper;

    private TutorialHelper.CardData[] cardData;

    public TutorialCardAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return cardFragments[position];
    }

    public TutorialHelper.CardData[] getCardData() {
        return this.cardData;
    }

    public void setTutorialHelper(TutorialHelper tutorialHelper) {
        this.tutorialHelper = tutorialHelper;
    }

    public void showSplashFragment() {
        splashFragment = new TutorialSplashFragment();

        cardFragments = new Fragment [ ] {
                splashFragment,
        };
    }

    public void loadCards(TutorialHelper.CardData [] newCardData) {
        cardData = newCardData;

        // One slot more than there are cards, because index 0 stays the splash page. With three
        // cards the array has four entries, and card i goes to index i + 1.
        Fragment[] newFragmentList = new Fragment[cardData.length + 1];
        newFragmentList[0] = splashFragment;

        for(int i = 0; i < cardData.length; i++) {
            int fragmentOffset = i + 1;
            TutorialHelper.CardData data = cardData[i];

            newFragmentList[fragmentOffset] = new TutorialCardFragment();
            ((TutorialCardFragment)newFragmentList[fragmentOffset]).setHelper(tutorialHelper);
            Bundle args = new Bundle();

            // The adapter writes these argument keys; TutorialCardFragment reads the title, blurb
            // and button entries back when it builds its view.
            args.putInt(TutorialCardFragment.ARG_TARGET, cardData[i].getCardId().ordinal());
            args.putString(TutorialCardFragment.ARG_RES_TITLE, cardData[i].getTitleString());
            args.putString(TutorialCardFragment.ARG_RES_BLURB, cardData[i].getBlurbString());
            args.putString(TutorialCardFragment.ARG_RES_BUTTON, cardData[i].getButtonString());

            newFragmentList[fragmentOffset].setArguments(args);
        }
        this.cardFragments = newFragmentList;
        notifyDataSetChanged();
    }

    public void clear() {
        cardFragments = new Fragment[0];

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The array is null until showSplashFragment runs, and this reports zero pages in that
        // case.
        return cardFragments == null?0:cardFragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "OBJECT " + (position + 1);
    }
}
