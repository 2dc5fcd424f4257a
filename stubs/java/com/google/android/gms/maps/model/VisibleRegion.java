/* Stand-in for Google Maps' VisibleRegion: see com.google.android.gms.maps.GoogleMap. */
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
