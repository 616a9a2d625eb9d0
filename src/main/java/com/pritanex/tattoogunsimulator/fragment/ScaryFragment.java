/*
 * Gives the picker a page of scary stickers and forwards a tapped index to the hosting activity.
 * The activity must implement Listener, or the cast throws.
 */
package com.pritanex.tattoogunsimulator.fragment;

import com.pritanex.tattoogunsimulator.data.StickerResources;

/**
 * The scary stickers of the picker.
 */
public class ScaryFragment extends StickerFragment {

    public interface Listener {
        void onScaryStickerSelected(int index);
    }

    public ScaryFragment() {
        super(StickerResources.scaryStickers);
    }

    @Override
    protected void onStickerTapped(int index) {
        ((Listener) getActivity()).onScaryStickerSelected(index);
    }
}
