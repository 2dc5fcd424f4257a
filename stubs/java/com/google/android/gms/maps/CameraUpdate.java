/* Stand-in for Google Maps' CameraUpdate: see GoogleMap. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng mTarget;
    private final float mZoom;
    private final CameraPosition mPosition;

    CameraUpdate(LatLng target, float zoom, CameraPosition position) {
        mTarget = target;
        mZoom = zoom;
        mPosition = position;
    }

    CameraPosition apply(CameraPosition current) {
        if (mPosition != null)
            return mPosition;
        return new CameraPosition(mTarget, mZoom, current.tilt, current.bearing);
    }
}
