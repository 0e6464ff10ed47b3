/*
 * A LiveData singleton fed by one shared listener. getInstance keeps a single instance per
 * application context and builds a new one only when a different application context arrives.
 * Location updates are requested while the LiveData has an active observer and removed when it has
 * none, so observers never need to stop updates themselves.
 */
package com.brareto.shameldelegate.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle

import androidx.lifecycle.LiveData

/**
 * The device location from the framework's LocationManager: while observed it listens to every
 * enabled provider and first posts the last known location. Callers ask for the location
 * permission before observing.
 */
class CurrentLocation private constructor(private val context: Context) : LiveData<Location>() {

    private val locationManager =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private val listener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            // Updates arrive on the looper of the thread that called requestLocationUpdates;
            // onActive runs on the main thread, where setting value is allowed.
            value = location
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
    }

    @SuppressLint("MissingPermission")
    override fun onActive() {
        super.onActive()
        // Only providers enabled at activation are used; one switched on later is picked up only
        // on the next activation, since onProviderEnabled does nothing.
        val providers = locationManager.getProviders(true)
        for (provider in providers) {
            locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, listener)
        }
        // The first provider in list order with a stored fix wins, not the newest fix.
        for (provider in providers) {
            val lastKnown = locationManager.getLastKnownLocation(provider)
            if (lastKnown != null) {
                value = lastKnown
                break
            }
        }
    }

    override fun onInactive() {
        super.onInactive()
        locationManager.removeUpdates(listener)
    }

    companion object {
        private const val MIN_TIME_MS = 1000L
        /**
         * With zero distance, only the one-second interval limits how often updates come.
         */
        private const val MIN_DISTANCE_M = 0f

        private var instance: CurrentLocation? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): CurrentLocation {
            val appContext = context.applicationContext
            // Contexts are compared by identity, so the same application context always gets the
            // same instance.
            if (instance == null || instance!!.context !== appContext) {
                instance = CurrentLocation(appContext)
            }
            return instance!!
        }
    }
}
