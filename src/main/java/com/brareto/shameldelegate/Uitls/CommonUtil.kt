/*
 * Stateless helpers kept in a companion object, so screens call them as CommonUtil.name with no
 * instance. Request failures end in a toast plus an error log under one tag. setConfig changes the
 * process default locale, which getCurrentAddress later reads for its Geocoder. The intent helpers
 * start activities straight from the given context, so an intent no installed app can handle
 * raises ActivityNotFoundException to the caller.
 */
package com.brareto.shameldelegate.Uitls

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.location.Geocoder
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.OpenableColumns
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import com.brareto.shameldelegate.R
import com.google.android.material.snackbar.Snackbar

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale

/**
 * Shared helpers of the screens: messages, failure handling, locale, picked files and the intents
 * that leave the app.
 */
class CommonUtil {
    companion object {
        private const val TAG = "ShamelDelegate"

        fun showSnackBar(context: Context, view: View, msg: String, @ColorRes color: Int) {
            val snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_LONG)
            // color is a colour resource id resolved here, not a ready ARGB value.
            snackbar.view.setBackgroundColor(ContextCompat.getColor(context, color))
            snackbar.show()
        }

        // Tells a timeout or a missing connection from any other failure of a request.
        fun handleException(context: Context, t: Throwable) {
            // Order matters: SocketTimeoutException is itself an IOException, so it must stay the
            // first branch or a timeout would show the internet message; any other IOException
            // counts as a connection problem.
            when (t) {
                is SocketTimeoutException -> makeToast(context, context.getString(R.string.time_out_error))
                is UnknownHostException, is ConnectException, is IOException ->
                    makeToast(context, context.getString(R.string.error_in_internet))
                else -> makeToast(context, context.getString(R.string.connection_error))
            }
            // The throwable's text is logged after the toast in every branch.
            printLogE(t.toString())
        }

        fun makeToast(context: Context?, msg: String?) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }

        fun isNetworkAvailable(context: Context): Boolean {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            // activeNetworkInfo is null when there is no default network, which gives false.
            return networkInfo != null && networkInfo.isConnected
        }

        // file:// gives its own path; content:// is copied to a file in cacheDir, whose path is
        // returned. Null if the content cannot be read.
        fun getPathFromUri(context: Context, uri: Uri): String? {
            // Any scheme other than content, file included, returns the path part of the Uri as it
            // is.
            if (ContentResolver.SCHEME_CONTENT != uri.scheme) {
                return uri.path
            }
            try {
                var name: String? = null
                // The display name only sets the temp file's suffix; a null or empty cursor leaves
                // name null here.
                context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                    ?.use { cursor ->
                        if (cursor.moveToFirst()) name = cursor.getString(0)
                    }
                if (name == null) name = uri.lastPathSegment ?: "file"
                // File(name).name keeps only the last segment, so a name a/b.jpg gives
                // upload_<digits>_b.jpg in cacheDir and the extension survives.
                val file = File.createTempFile("upload_", "_" + File(name!!).name, context.cacheDir)
                val input = context.contentResolver.openInputStream(uri) ?: return null
                // Both streams close through use, also when the copy throws; any exception lands
                // in the catch and yields null.
                input.use { FileOutputStream(file).use { output -> input.copyTo(output) } }
                return file.absolutePath
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }

        fun goToWebsite(context: Context, url: String) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }

        fun openWhatsAppContact(activity: Activity, number: String) {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=$number"))
            )
        }

        fun phoneCall(context: Context, phone: String) {
            context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
        }

        // Directions to the given point in Google Maps (or the browser).
        fun goToGoogleMap(context: Context, lat: Double, lng: Double, label: String) {
            // For lat 24.7, lng 46.6 and label My Store the query is daddr=24.7,46.6(My%20Store),
            // since Uri.encode turns the space into %20.
            val uri = Uri.parse("https://maps.google.com/maps?daddr=$lat,$lng(" + Uri.encode(label) + ")")
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        }

        // The first address line at the point, or null when the Geocoder has none.
        fun getCurrentAddress(context: Context, lat: Double, lng: Double): String? {
            return try {
                // At most one address is asked for; getFromLocation throws when the geocoding
                // service or network is unavailable, and the catch turns that into null.
                val addresses = Geocoder(context, Locale.getDefault()).getFromLocation(lat, lng, 1)
                if (addresses.isNullOrEmpty()) null else addresses[0].getAddressLine(0)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        // Switches the app's locale to the given language code.
        @Suppress("DEPRECATION")
        fun setConfig(lang: String?, context: Context) {
            val locale = Locale(lang)
            // Setting the default also changes number and date formatting for the whole process,
            // not just this context.
            Locale.setDefault(locale)
            // The copy keeps every other setting of the current configuration and changes only the
            // locale.
            val config = Configuration(context.resources.configuration)
            config.setLocale(locale)
            context.resources.updateConfiguration(config, context.resources.displayMetrics)
            // The application resources get the same configuration, so strings read through
            // applicationContext match the screen's language.
            val appResources = context.applicationContext.resources
            appResources.updateConfiguration(config, appResources.displayMetrics)
        }

        // A long single line scrolls by itself (marquee) instead of being cut.
        fun scrollTextInTextView(textView: TextView) {
            textView.setSingleLine(true)
            textView.ellipsize = TextUtils.TruncateAt.MARQUEE
            // -1 repeats the marquee without end.
            textView.marqueeRepeatLimit = -1
            // A marquee runs only on a selected view, so selection is set after the other settings
            // to start it.
            textView.isSelected = true
        }

        fun shareApp(context: Context) {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
            // The shared text is the store page link built from this app's package name.
            intent.putExtra(
                Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + context.packageName
            )
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)))
        }

        // "12.50" -> 12
        fun getIntFromStringPrice(price: String): Int {
            return price.toDouble().toInt()
        }

        fun printLogE(msg: String) {
            Log.e(TAG, msg)
        }
    }
}
