package com.alrarel.app.utilities.fancywelcome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The welcome pages: page i shows FancyWelcomeFragment number i + 1.
 */
public class FancyWelcomeAdapter extends FragmentPagerAdapter {
    public static final int FRAGMENT_COUNT = 3;

    public FancyWelcomeAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new FancyWelcomeFragment();
        Bundle args = new Bundle();
        args.putInt(FancyWelcomeFragment.ARG_OBJECT, position + 1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return FRAGMENT_COUNT;
    }
}
