// Stand-in for Google Maps (play-services-maps), which needs Google Play services to draw: makes CameraUpdates.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    // The stand-in draws at one fixed scale, so the zoom is not used.
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng);
    }
}
