package com.brareto.shameldelegate.Uitls

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings

/**
 * Device location services: whether they are on, and the system settings screen to turn them on.
 */
class PermissionUtils {
    companion object {
        // The request code the screens' onActivityResult checks for the settings screen.
        const val LOCATION_SETTINGS_REQUEST = 100

        /**
         * True when either GPS or network location is on; both off counts as disabled.
         */
        fun isLocationEnabled(context: Context): Boolean {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }

        // Opens the location settings, for a result with request code 100, when location is off.
        fun displayLocationSettingsRequest(context: Context?, activity: Activity?) {
            // A null context throws here; the activity is needed only when location is off.
            if (!isLocationEnabled(context!!)) {
                // Back in onActivityResult, check isLocationEnabled again rather than trust the
                // result code.
                activity!!.startActivityForResult(
                    Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), LOCATION_SETTINGS_REQUEST
                )
            }
        }
    }
}
