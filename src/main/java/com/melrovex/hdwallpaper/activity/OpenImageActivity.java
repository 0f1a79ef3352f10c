/*
 * Shows the full image whose URL the starting intent carries under the "image" extra.
 */
package com.melrovex.hdwallpaper.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.melrovex.hdwallpaper.R;
import com.squareup.picasso.Picasso;

/**
 * Shows the full image of a wallpaper.
 */
public class OpenImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_image);
        // Picasso downloads in the background and sets the drawable later, so the view stays empty
        // until the load finishes.
        Picasso.with(this).load(getIntent().getStringExtra("image")).into((ImageView) findViewById(R.id.image));
    }
}
