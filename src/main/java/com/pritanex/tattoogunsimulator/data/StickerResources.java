/*
 * Lists the drawable ids of the seven sticker categories, three stickers each, in the order their
 * pages show them. A sticker's tap index in StickerFragment is its position in one of these
 * arrays, so reordering an array changes which sticker an index reported to the activity stands
 * for.
 */
package com.pritanex.tattoogunsimulator.data;

import com.pritanex.tattoogunsimulator.R;

/**
 * The sticker drawables of each category, in the order its tab shows them.
 */
public class StickerResources {

    public static final int[] flowerStickers = { R.drawable.flower_1, R.drawable.flower_2, R.drawable.flower_3 };
    public static final int[] loveStickers = { R.drawable.love_1, R.drawable.love_2, R.drawable.love_3 };
    public static final int[] artStickers = { R.drawable.art_1, R.drawable.art_2, R.drawable.art_3 };
    public static final int[] animalStickers = { R.drawable.animal_1, R.drawable.animal_2, R.drawable.animal_3 };
    public static final int[] birdStickers = { R.drawable.bird_1, R.drawable.bird_2, R.drawable.bird_3 };
    public static final int[] religionStickers = { R.drawable.religion_1, R.drawable.religion_2,
            R.drawable.religion_3 };
    public static final int[] scaryStickers = { R.drawable.scary_1, R.drawable.scary_2, R.drawable.scary_3 };
}
