/*
 * Stand-in for Google Maps' BitmapDescriptor: see com.google.android.gms.maps.GoogleMap. It keeps
 * the drawable resource or the bitmap that it was made from.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int mResourceId;
    private final Bitmap mBitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        mResourceId = resourceId;
        mBitmap = bitmap;
    }

    /** The drawable resource, or 0 for a descriptor made from a bitmap. */
    public int getResourceId() {
        return mResourceId;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
