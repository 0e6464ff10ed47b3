// Stand-in for Google Maps (play-services-maps), which needs Google Play services to draw: a marker icon (the stand-in
// draws markers as dots, so the icon is only kept).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
