// Stand-in for Google Maps (play-services-maps), which needs Google Play services to draw: makes BitmapDescriptors.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * Works before maps are initialised, unlike Maps, which throws then.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
