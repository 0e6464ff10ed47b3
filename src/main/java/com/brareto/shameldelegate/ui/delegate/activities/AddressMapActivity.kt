/*
 * Lets the user pick a point on a Google map and hands its coordinates and address back to the
 * caller. initializeComponents drives the map view's lifecycle by hand and requests the map
 * asynchronously. onMapReady then watches CurrentLocation so the first fix places a marker, and
 * map taps replace that marker. createMarker sets the address, the marker, the label and the
 * camera together, so myAddress and myMarker describe the same point. The select button returns
 * them with RESULT_OK as the extras "lat", "lng" and "address".
 */
package com.brareto.shameldelegate.ui.delegate.activities

import android.app.Activity
import android.location.Location
import android.util.Log
import androidx.lifecycle.Observer
import com.brareto.shameldelegate.Base.ParentActivity
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.CommonUtil
import com.brareto.shameldelegate.Uitls.MyAnimations
import com.brareto.shameldelegate.location.CurrentLocation
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import kotlinx.android.synthetic.main.activity_address_map.*

class AddressMapActivity : ParentActivity(), OnMapReadyCallback {

    // Address text resolved by CommonUtil.getCurrentAddress for the current marker point; it is
    // the marker title, the on-screen label and the "address" result extra.
    private var myAddress: String? = null
    // Assigned only in onMapReady; createMarker is reached only from listeners registered there,
    // so it never runs before this is set.
    private lateinit var googleMap: GoogleMap
    // Null until the first createMarker call; it is kept so the previous marker can be removed and
    // its position returned.
    private var myMarker: Marker? = null
    // Set only from the first location update; a map tap moves the marker, whose position is
    // returned.
    lateinit var location: Location


    override fun onBackPressed() {
        super.onBackPressed()
        MyAnimations.animateSlideDown(mContext)
    }

    // The map view's lifecycle is forwarded by hand, so it is released here with the screen.
    override fun onDestroy() {
        map.onDestroy()
        super.onDestroy()
    }

    //     on init Activity Components
    override fun initializeComponents() {

        // A MapView draws nothing unless its host forwards the lifecycle, so onCreate with the
        // saved state comes before onResume and before the async map request.
        map.onCreate(mSavedInstanceState)
        map.onResume()
        map.getMapAsync(this)
        try {
            MapsInitializer.initialize(this)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // Select Address
        bt_selectAddress.setOnClickListener {

            // Reuses the intent that launched this screen as the result, so any extras the caller
            // sent come back alongside the chosen point.
            val intent = intent
            // Throws if tapped before the first marker is placed.
            intent.putExtra("lat", myMarker!!.position.latitude)
            intent.putExtra("lng", myMarker!!.position.longitude)
            intent.putExtra("address", myAddress)
            setResult(Activity.RESULT_OK, intent) //RESULT_OK is static int value -1

            finish()
        }

    }

    //    Location Listener
    override fun onMapReady(gmap: GoogleMap?) {

        // Throws if the map callback delivers null.
        googleMap = gmap!!

        // Get Current Location
        CurrentLocation.getInstance(this)
                .observe(this, Observer {
                    // Only the first emission is used; later location updates are ignored so they
                    // cannot overwrite a point the user tapped.
                    if (!::location.isInitialized) {
                        location = it!!
                        createMarker(location.latitude, location.longitude)
                        Log.e("My Location is",
                                location.latitude.toString() + " " + location.longitude.toString())
                    }
                })

        // Map on Click
        googleMap.setOnMapClickListener {

            // Wipes every overlay on the map before drawing the marker for the tapped point.
            googleMap.clear()
            createMarker(it.latitude, it.longitude)

        }
    }

    //   create marker at the given position
    private fun createMarker(lat: Double, lng: Double) {

        // Resolved first so the same text can serve as the marker title and the label below.
        myAddress = CommonUtil.getCurrentAddress(mContext, lat, lng)
        myMarker?.remove()

        myMarker = googleMap.addMarker(MarkerOptions()
                .position(LatLng(lat, lng))
                .title(myAddress)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.locationlarge)))

        tv_addressSelected.text = myAddress

        // Centres on the point at zoom level 14, for both the initial fix and every tap.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 14f))

    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_address_map
    }

    override fun isRecycle(): Boolean {
        return false
    }

}
