package com.km.gallerywithstickerlibrary.gallery;

/**
 * Stand-in for the gallery library's extras, which no registry serves: the keys that
 * GalleryTabActivity reads.
 */
public class GalleryExtras {

    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_SHOW_STICKERS = "extra_show_stickers";
}
