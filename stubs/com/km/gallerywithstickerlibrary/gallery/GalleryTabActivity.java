package com.km.gallerywithstickerlibrary.gallery;

import android.app.ListActivity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * Stand-in for the gallery library's photo picker, which no registry serves. It shows the
 * EXTRA_TITLE, lists the device's images from the media store and returns the tapped one's Uri
 * with RESULT_OK.
 */
public class GalleryTabActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(GalleryExtras.EXTRA_TITLE));
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME }, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor,
                new String[] { MediaStore.Images.Media.DISPLAY_NAME }, new int[] { android.R.id.text1 }, 0));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        setResult(RESULT_OK, new Intent().setData(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)));
        finish();
    }
}
