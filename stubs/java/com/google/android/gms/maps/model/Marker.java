// Stand-in for Google Maps (play-services-maps), which needs Google Play services to draw: a marker on a GoogleMap.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

public final class Marker {

    private final LatLng position;
    private final String title;
    private final String snippet;
    private final List<Marker> markers;
    private final View view;

    // Made by GoogleMap.addMarker: markers is the map's list that holds it, view the MapView that draws it.
    public Marker(MarkerOptions options, List<Marker> markers, View view) {
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.markers = markers;
        this.view = view;
    }

    public void remove() {
        markers.remove(this);
        view.invalidate();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
