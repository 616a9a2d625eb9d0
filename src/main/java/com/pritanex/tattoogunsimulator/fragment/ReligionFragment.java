/*
 * Gives the picker a page of religion stickers and passes each tapped index to the hosting
 * activity. The activity must implement Listener, or the cast throws ClassCastException.
 */
package com.pritanex.tattoogunsimulator.fragment;

import com.pritanex.tattoogunsimulator.data.StickerResources;

/**
 * The religion stickers of the picker.
 */
public class ReligionFragment extends StickerFragment {

    public interface Listener {
        void onReligionStickerSelected(int index);
    }

    public ReligionFragment() {
        super(StickerResources.religionStickers);
    }

    @Override
    protected void onStickerTapped(int index) {
        ((Listener) getActivity()).onReligionStickerSelected(index);
    }
}
