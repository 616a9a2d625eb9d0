/*
 * Gives the picker a page of love stickers and forwards a tapped index to the hosting activity.
 * The activity must implement Listener, or the cast throws.
 */
package com.pritanex.tattoogunsimulator.fragment;

import com.pritanex.tattoogunsimulator.data.StickerResources;

/**
 * The love stickers of the picker.
 */
public class LoveFragment extends StickerFragment {

    public interface Listener {
        void onLoveStickerSelected(int index);
    }

    public LoveFragment() {
        super(StickerResources.loveStickers);
    }

    @Override
    protected void onStickerTapped(int index) {
        ((Listener) getActivity()).onLoveStickerSelected(index);
    }
}
