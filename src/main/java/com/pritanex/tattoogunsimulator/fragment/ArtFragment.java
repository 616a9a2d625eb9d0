/*
 * Gives the picker a page of art stickers and forwards a tapped index to the hosting activity. The
 * activity must implement Listener, or the cast throws.
 */
package com.pritanex.tattoogunsimulator.fragment;

import com.pritanex.tattoogunsimulator.data.StickerResources;

/**
 * The art stickers of the picker.
 */
public class ArtFragment extends StickerFragment {

    public interface Listener {
        void onArtStickerSelected(int index);
    }

    public ArtFragment() {
        super(StickerResources.artStickers);
    }

    @Override
    protected void onStickerTapped(int index) {
        ((Listener) getActivity()).onArtStickerSelected(index);
    }
}
