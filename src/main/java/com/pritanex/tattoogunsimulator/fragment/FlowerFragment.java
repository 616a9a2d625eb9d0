/*
 * Gives the picker a page of flower stickers and passes each tapped index to the hosting activity.
 * The activity must implement Listener, or the cast throws ClassCastException.
 */
package com.pritanex.tattoogunsimulator.fragment;

import com.pritanex.tattoogunsimulator.data.StickerResources;

/**
 * The flower stickers of the picker.
 */
public class FlowerFragment extends StickerFragment {

    public interface Listener {
        void onFlowerStickerSelected(int index);
    }

    public FlowerFragment() {
        super(StickerResources.flowerStickers);
    }

    @Override
    protected void onStickerTapped(int index) {
        ((Listener) getActivity()).onFlowerStickerSelected(index);
    }
}
