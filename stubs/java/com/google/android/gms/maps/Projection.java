/*
 * Stand-in for Google Maps' Projection: see GoogleMap. The visible region is the part of the
 * Web Mercator world that a 480 x 800 pixel view shows around the camera's target at its zoom.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private static final double VIEW_WIDTH = 480;
    private static final double VIEW_HEIGHT = 800;

    private final CameraPosition mCamera;

    Projection(CameraPosition camera) {
        mCamera = camera;
    }

    public VisibleRegion getVisibleRegion() {
        double world = 256 * Math.pow(2, mCamera.zoom);
        double sinLat = Math.sin(Math.toRadians(mCamera.target.latitude));
        double x = (mCamera.target.longitude + 180) / 360 * world;
        double y = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * world;
        LatLng southwest = toLatLng(x - VIEW_WIDTH / 2, y + VIEW_HEIGHT / 2, world);
        LatLng northeast = toLatLng(x + VIEW_WIDTH / 2, y - VIEW_HEIGHT / 2, world);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    private static LatLng toLatLng(double x, double y, double world) {
        double clampedY = Math.max(0, Math.min(world, y));
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * clampedY / world))));
        double lng = Math.max(-180, Math.min(180, x / world * 360 - 180));
        return new LatLng(lat, lng);
    }
}
