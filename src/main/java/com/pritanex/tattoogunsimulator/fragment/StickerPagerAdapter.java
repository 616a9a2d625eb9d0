/*
 * Maps pager positions to sticker category pages for a fragment pager. The caller sets how many
 * pages exist, and getItem builds a fresh page for each position the pager asks for.
 */
package com.pritanex.tattoogunsimulator.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages the sticker categories in the order of CameraActivity's tabs.
 */
public class StickerPagerAdapter extends FragmentPagerAdapter {

    /**
     * With 7, every category is reachable. With fewer, the last categories are never shown.
     */
    private final int count;

    public StickerPagerAdapter(FragmentManager fragmentManager, int count) {
        super(fragmentManager);
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 5 each name a category. Any other position, including a count above 7,
        // falls to the scary page, so extra pages would repeat it.
        switch (position) {
            case 0:
                return new FlowerFragment();
            case 1:
                return new LoveFragment();
            case 2:
                return new ArtFragment();
            case 3:
                return new AnimalFragment();
            case 4:
                return new BirdFragment();
            case 5:
                return new ReligionFragment();
            default:
                return new ScaryFragment();
        }
    }

    @Override
    public int getCount() {
        return count;
    }
}
