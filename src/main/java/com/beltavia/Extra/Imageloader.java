/*
 * Loads the given URL into the given ImageView through the Picasso singleton, which fetches and
 * sets the image asynchronously.
 */
package com.beltavia.Extra;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class Imageloader {

    public Imageloader(Context context) {
    }

    public void DisplayImage(String url, Activity activity, ImageView imageView) {
        Picasso.get().load(url).into(imageView);
    }
}
