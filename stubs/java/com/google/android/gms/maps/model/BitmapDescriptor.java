package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for Google Maps' BitmapDescriptor (play-services-maps is not served): the image of a
 * marker or ground overlay, as a bitmap or as the path of an image file. getBitmap is not in
 * the real API: it lets a test read the image.
 */
public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final String path;

    BitmapDescriptor(Bitmap bitmap, String path) {
        this.bitmap = bitmap;
        this.path = path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
