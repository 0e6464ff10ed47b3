// Stand-in for Google Maps (play-services-maps), which needs Google Play services to draw: a plain View that draws a
// background and a dot per marker around the camera target, at a fixed scale, and turns a tap into a marker click
// (on a dot) or a map click at the tapped LatLng.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends View {

    // Degrees of latitude/longitude per pixel, around the camera target at the centre of the view.
    static final double DEGREES_PER_PIXEL = 0.0001;

    private final GoogleMap map = new GoogleMap(this);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float markerRadius;
    private float touchX = -1;
    private float touchY = -1;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setColor(Color.RED);
        markerRadius = 8 * getResources().getDisplayMetrics().density;
        setClickable(true);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    // Calls back on the main thread after the current work, as an asynchronous map would.
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    private float xOf(LatLng latLng) {
        return (float) (getWidth() / 2f + (latLng.longitude - map.target.longitude) / DEGREES_PER_PIXEL);
    }

    private float yOf(LatLng latLng) {
        return (float) (getHeight() / 2f - (latLng.latitude - map.target.latitude) / DEGREES_PER_PIXEL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(229, 227, 223));
        for (Marker marker : map.markers) {
            canvas.drawCircle(xOf(marker.getPosition()), yOf(marker.getPosition()), markerRadius, markerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchX = event.getX();
            touchY = event.getY();
            performClick();
        }
        return true;
    }

    // A click without a touch (e.g. from accessibility) taps the centre of the view.
    @Override
    public boolean performClick() {
        super.performClick();
        float x = touchX < 0 ? getWidth() / 2f : touchX;
        float y = touchY < 0 ? getHeight() / 2f : touchY;
        touchX = -1;
        touchY = -1;
        tap(x, y);
        return true;
    }

    private void tap(float x, float y) {
        // The last marker added is drawn on top, so it is hit first.
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker marker = map.markers.get(i);
            float dx = xOf(marker.getPosition()) - x;
            float dy = yOf(marker.getPosition()) - y;
            if (dx * dx + dy * dy <= 4 * markerRadius * markerRadius) {
                if (map.markerClickListener != null) {
                    map.markerClickListener.onMarkerClick(marker);
                }
                return;
            }
        }
        if (map.mapClickListener != null) {
            map.mapClickListener.onMapClick(new LatLng(
                    map.target.latitude - (y - getHeight() / 2f) * DEGREES_PER_PIXEL,
                    map.target.longitude + (x - getWidth() / 2f) * DEGREES_PER_PIXEL));
        }
    }
}
