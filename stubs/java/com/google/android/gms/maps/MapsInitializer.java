// Stand-in for Google Maps (play-services-maps), which needs Google Play services to draw: the stand-in needs no initialising.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
