/*
 * Shows the delegate's home map, with a car marker at the delegate's position, markers for open
 * orders and an availability toggle. Setup runs in a fixed chain: initializeComponents starts the
 * MapView and asks for the map, onMapReady stores it and asks for location permission, and a
 * granted permission leads to getDelegateLocation, which takes one location fix and calls
 * getAllOrders. The home response replaces ordersList and passes its notify value to
 * delegateStatus, which either clears the map or redraws it through getOrdersOnMap. The toggle
 * goes through changeDelegateStatus, which feeds the server's new state into the same
 * delegateStatus, and tapping an order marker opens that order's details.
 */
package com.brareto.shameldelegate.ui.delegate.fragments

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.brareto.shameldelegate.Base.BaseFragment
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.CommonUtil
import com.brareto.shameldelegate.Uitls.MyAnimations
import com.brareto.shameldelegate.Uitls.PermissionUtils
import com.brareto.shameldelegate.location.CurrentLocation
import com.brareto.shameldelegate.models.delegate.DelegateHomeModel
import com.brareto.shameldelegate.models.delegate.DelegateHomeResponse
import com.brareto.shameldelegate.models.delegate.DelegateStatusResponse
import com.brareto.shameldelegate.network.RetroWeb
import com.brareto.shameldelegate.ui.delegate.AdDialog
import com.brareto.shameldelegate.ui.delegate.activities.OrderDetailsDelegateActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeDelegateFragment : BaseFragment(), OnMapReadyCallback,
    GoogleMap.OnMarkerClickListener {


    /**
     * Kept in the companion, so it is shared by every instance of this fragment. Nothing here sets
     * it back to true, so once the ad has been shown no instance shows it again while the class
     * stays loaded.
     */
    companion object {
        var showAd = true
    }

    /**
     * Set only in onMapReady; callers that may run earlier check isInitialized before touching it.
     */
    private lateinit var googleMap: GoogleMap
    private var myAddress: String? = null
    /**
     * The delegate's own marker; onMarkerClick compares against it to tell it apart from order
     * markers.
     */
    private var myMarker: Marker? = null
    /**
     * Assigned once, from the first location fix; whether it is initialized is the test for
     * "position known".
     */
    lateinit var userLocation: Location
    /**
     * Replaced as a whole by each valid home response and read by getOrdersOnMap when drawing.
     */
    var ordersList: ArrayList<DelegateHomeModel> = ArrayList()

    /**
     * Becomes true once the first orders request has finished, whether it succeeded or failed.
     * From then on onResume may restart the location lookup, and getDelegateLocation stops showing
     * the progress bar.
     */
    private var reload = false

    /**
     * With a known position the orders are fetched again. Without one, the lookup restarts only
     * after a first request has finished; before that, onMapReady drives the first fetch.
     */
    override fun onResume() {
        super.onResume()
        if (::userLocation.isInitialized) {
            getAllOrders()
            Log.e("ssssss", "true")
            Log.e("sssss", userLocation.latitude.toString())
        } else {
            Log.e("ssssss", "false")
            if (reload)
                getDelegateLocation()
        }
    }

    override fun initializeComponents(view: View?) {
        // The MapView's lifecycle is forwarded by hand: it is created with the saved state and
        // resumed before the map is requested.
        view!!.findViewById<MapView>(R.id.map).onCreate(mSavedInstanceState)
        view.findViewById<MapView>(R.id.map).onResume()
        view.findViewById<MapView>(R.id.map).getMapAsync(this)
        try {
            MapsInitializer.initialize(activity)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The toggle lives in the hosting activity's layout, not in this fragment's view.
        activity!!.findViewById<LinearLayout>(R.id.delegateState).setOnClickListener { changeDelegateStatus() }

    }

    /**
     * A value of 0 marks the delegate unavailable and turns notifications off, and 1 marks them
     * available, redraws the markers and turns notifications on. Any other value changes nothing.
     */
    private fun delegateStatus(available: Int) {

        when (available) {
            0 -> {
                activity?.findViewById<TextView>(R.id.tv_delegateState)?.text = getString(R.string.unavaliable)
                activity?.findViewById<ImageView>(R.id.imageDelegateState)?.setImageResource(R.drawable.available_)
                // Removing all markers also removes myMarker from the map, even though the field
                // still holds it. Before the map is ready there is nothing to clear.
                if (::googleMap.isInitialized) googleMap.clear()
                mSharedPrefManager!!.setNotificationStatus(false)
            }
            1 -> {
                activity?.findViewById<TextView>(R.id.tv_delegateState)?.text = getString(R.string.available)
                activity?.findViewById<ImageView>(R.id.imageDelegateState)?.setImageResource(R.drawable.avaialble)
                getOrdersOnMap()
                mSharedPrefManager!!.setNotificationStatus(true)

            }
        }
    }

    /**
     * The title is the street address that CommonUtil resolves for the point. The previous own
     * marker is removed first, so at most one car marker exists, and the camera then moves to zoom
     * 10 over it.
     */
    private fun createMarker(lat: Double, lng: Double) {
        myAddress = CommonUtil.getCurrentAddress(mContext!!, lat, lng)
        myMarker?.remove()
        myMarker = googleMap.addMarker(
            MarkerOptions()
                .position(LatLng(lat, lng))
                .title(myAddress)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.car))

        )
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 10f))
    }

    /**
     * googleMap is lateinit, so delegateStatus and getOrdersOnMap leave the map alone before this
     * point; the permission check, and so the first orders request, starts only here.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        // Clicks on any marker now reach onMarkerClick.
        googleMap.setOnMarkerClickListener(this)
        check()
    }


    private fun getDelegateLocation() {
        if (!reload)
            showMyProgressBar()
        // The fragment is the lifecycle owner of this observer. The guard below means only the
        // first fix is used: with three updates, getAllOrders runs once and the later updates are
        // ignored.
        CurrentLocation.getInstance(activity!!).observe(this, Observer {
            if (!::userLocation.isInitialized) {
                userLocation = it!!
                Log.e(
                    "My Location is",
                    userLocation.latitude.toString() + " " + userLocation.longitude.toString()
                )
                getAllOrders()
            }
        })
    }


    /**
     * The rationale case just continues the request without an explanation. A denial shows a toast
     * and finishes the hosting activity, so the screen never runs without location permission.
     */
    private fun check() {
        Dexter.withActivity(activity)
            .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            .withListener(object : PermissionListener {
                override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                    getDelegateLocation()
                }

                override fun onPermissionRationaleShouldBeShown(
                    permission: PermissionRequest?,
                    token: PermissionToken?
                ) {
                    token!!.continuePermissionRequest()
                }

                override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                    CommonUtil.makeToast(mContext, getString(R.string.must_accept))
                    activity!!.finish()


                }

            }).check()

    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The location-settings request coming back cancelled means the user declined the
        // prompt, so it is shown again.
        if (requestCode == PermissionUtils.LOCATION_SETTINGS_REQUEST && data != null) {
            if (resultCode == Activity.RESULT_CANCELED)
                PermissionUtils.displayLocationSettingsRequest(mContext, activity)

        }
    }

    /**
     * The request carries the user's token as a Bearer header and the app's language.
     */
    private fun getAllOrders()
    {
        RetroWeb.getClient.delegateHome("Bearer " + mSharedPrefManager!!.getUserData().token,mLanguagePrefManager!!.appLanguage!!).enqueue(object : Callback<DelegateHomeResponse>{
            override fun onResponse(
                call: Call<DelegateHomeResponse>,
                response: Response<DelegateHomeResponse>
            ) {
                // This is set before the isAdded check, so even a reply that arrives late marks
                // the first request as done.
                reload = true
                hideMyProgressBar()
                // A reply that arrives after the user has left this screen has nothing to show.
                if (!isAdded) return

                if (response.isSuccessful) {

                    if (response.body()!!.isValue) {

                        // Clearing empties the old list object, and the reference then points at
                        // the server's list.
                        ordersList.clear()
                        ordersList = response.body()!!.data.orders
                        delegateStatus(response.body()!!.data.notify)

                        // The ad dialog needs both a non-empty text and a non-empty image, and the
                        // shared flag must still be true. The flag is cleared before the dialog is
                        // shown.
                        if(response.body()!!.data.commercial.text != "")
                        {
                            if(response.body()!!.data.commercial.image != "" && showAd)
                            {
                                showAd = false
                                val dialog = AdDialog()
                                val bundle = Bundle().apply {
                                    putString("adImage",response.body()!!.data.commercial.image)
                                    putString("text",response.body()!!.data.commercial.text)
                                }
                                dialog.arguments = bundle
                                dialog.show(activity!!.supportFragmentManager,"adDialog")
                            }

                        }




                    } else {
                        // The server answered but refused, so its own message is shown.
                        CommonUtil.makeToast(mContext!!, response.body()!!.msg!!)

                    }
                } else {
                    CommonUtil.makeToast(mContext!!, getString(R.string.connection_error))

                }
            }

            override fun onFailure(call: Call<DelegateHomeResponse>, t: Throwable) {
                reload = true
                hideMyProgressBar()
                CommonUtil.handleException(mContext!!, t)
                t.printStackTrace()
            }

        })

    }

    /**
     * For the delegate's own marker, false leaves the map's default handling in place (info window
     * with the address title). An order marker's snippet holds its orderId, which is passed to the
     * details screen, and returning true consumes the click.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {

        return if (marker!! == myMarker)
            false
        else {
            val intent = Intent(mContext,OrderDetailsDelegateActivity::class.java)
            intent.putExtra("orderId",marker.snippet)
            startActivity(intent)
            MyAnimations.animateSlideRight(mContext!!)
            true
        }

    }

    /**
     * Only the token is sent, so the server decides the new state; the state returned in data
     * drives the UI through delegateStatus.
     */
    private fun changeDelegateStatus()
    {
        showMyProgressBar()
        val call: Call<DelegateStatusResponse> =
            RetroWeb.getClient.changeDelegateStatus("Bearer " + mSharedPrefManager!!.getUserData().token)
        call.enqueue(object :  Callback<DelegateStatusResponse> {
            override fun onResponse(
                call: Call<DelegateStatusResponse>,
                response: Response<DelegateStatusResponse>
            ) {
                hideMyProgressBar()

                if (response.isSuccessful) {

                    if (response.body()!!.isValue) {

                        delegateStatus(response.body()!!.data)

                    } else {
                        CommonUtil.makeToast(mContext!!, response.body()!!.msg!!)

                    }
                } else {
                    // This is the same path as in getAllOrders: a non-2xx reply shows the generic
                    // connection error.
                    CommonUtil.makeToast(mContext!!, mContext!!.getString(R.string.connection_error))

                }
            }

            override fun onFailure(call: Call<DelegateStatusResponse>, t: Throwable) {
                hideMyProgressBar()
                CommonUtil.handleException(mContext!!, t)
                t.printStackTrace()
            }

        })
    }

    private fun getOrdersOnMap()
    {

        // The map is cleared first so repeated calls do not stack duplicate markers; the
        // delegate's marker is added back only once a location is known. Before the map is
        // ready, onMapReady leads to a new orders request that draws them.
        if (!::googleMap.isInitialized) return
        googleMap.clear()
        if(::userLocation.isInitialized) {
            createMarker(userLocation.latitude, userLocation.longitude)
        }
        if(ordersList.isNotEmpty())
        {
            for (model in ordersList) {
                // Orders with a blank coordinate get no marker.
                if(model.lat != "" && model.lng != "") {
                    try {


                        googleMap.addMarker(
                            MarkerOptions()
                                .position(LatLng(model.lat.toDouble(), model.lng.toDouble()))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_delegate))
                                .snippet(model.orderId)

                        )

                    }
                    catch (e:Exception)
                    {
                        Log.e("orderId",model.orderId)
                    }
                }
            }
        }
    }

    // The map view's lifecycle is forwarded by hand, so it is released here with the view.
    override fun onDestroyView() {
        view?.findViewById<MapView>(R.id.map)?.onDestroy()
        super.onDestroyView()
    }

    /**
     * This is the layout that BaseFragment inflates for this screen.
     */
    override fun getLayoutResource(): Int {
        return R.layout.fragment_home_delegate
    }

    override fun isRecycle(): Boolean {
        return false
    }

}
