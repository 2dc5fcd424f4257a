/*
 * Stand-in for Google Maps' BitmapDescriptor: see com.google.android.gms.maps.GoogleMap. It keeps
 * the drawable resource that it was made from.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    /** The drawable resource, or 0 for a descriptor made from a bitmap. */
    public int getResourceId() {
        return mResourceId;
    }
}
