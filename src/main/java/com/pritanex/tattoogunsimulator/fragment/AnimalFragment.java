/*
 * Gives the picker a page of animal stickers and passes each tapped index to the hosting activity.
 * The activity must implement Listener, or the cast throws ClassCastException.
 */
package com.pritanex.tattoogunsimulator.fragment;

import com.pritanex.tattoogunsimulator.data.StickerResources;

/**
 * The animal stickers of the picker.
 */
public class AnimalFragment extends StickerFragment {

    public interface Listener {
        void onAnimalStickerSelected(int index);
    }

    public AnimalFragment() {
        super(StickerResources.animalStickers);
    }

    @Override
    protected void onStickerTapped(int index) {
        ((Listener) getActivity()).onAnimalStickerSelected(index);
    }
}
