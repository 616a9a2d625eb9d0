/*
 * Gives the picker a page of bird stickers and forwards a tapped index to the hosting activity.
 * The activity must implement Listener, or the cast throws.
 */
package com.pritanex.tattoogunsimulator.fragment;

import com.pritanex.tattoogunsimulator.data.StickerResources;

/**
 * The bird stickers of the picker.
 */
public class BirdFragment extends StickerFragment {

    public interface Listener {
        void onBirdStickerSelected(int index);
    }

    public BirdFragment() {
        super(StickerResources.birdStickers);
    }

    @Override
    protected void onStickerTapped(int index) {
        ((Listener) getActivity()).onBirdStickerSelected(index);
    }
}
