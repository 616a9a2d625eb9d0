/*
 * Builds one picker page in code, with no layout file: one image per drawable id, set in a row
 * that scrolls sideways. Each subclass passes its category array through its no-argument
 * constructor and turns the tapped index into a call on its own listener interface.
 */
package com.pritanex.tattoogunsimulator.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A page of the sticker picker: a row of its category's stickers. A tap hands the sticker's index
 * to onStickerTapped.
 */
public abstract class StickerFragment extends Fragment {

    /**
     * Read on every onCreateView, so a page rebuilt after its view is destroyed shows the same
     * stickers in the same order.
     */
    private final int[] stickers;

    protected StickerFragment(int[] stickers) {
        this.stickers = stickers;
    }

    protected abstract void onStickerTapped(int index);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout row = new LinearLayout(getActivity());
        for (int i = 0; i < stickers.length; i++) {
            // Each listener needs its own copy of the loop counter. With the shared counter, every
            // tap would report stickers.length.
            final int index = i;
            ImageView sticker = new ImageView(getActivity());
            sticker.setImageResource(stickers[i]);
            sticker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onStickerTapped(index);
                }
            });
            row.addView(sticker);
        }
        // A LinearLayout lays out horizontally by default, so the row can grow wider than the
        // screen. The scroll view lets the user reach the stickers past the edge.
        HorizontalScrollView scroll = new HorizontalScrollView(getActivity());
        scroll.addView(row);
        return scroll;
    }
}
