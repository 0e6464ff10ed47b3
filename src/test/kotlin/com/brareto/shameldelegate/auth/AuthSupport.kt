package com.brareto.shameldelegate.auth

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.brareto.shameldelegate.ui.delegate.activities.LoginDelegateActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Helpers of the language, sign-in, sign-up, activation and password tests. */

fun <V : View> Activity.v(id: Int): V = findViewById<V>(id)!!
fun Activity.type(id: Int, text: String) = v<EditText>(id).setText(text)
fun Activity.click(id: Int) = v<View>(id).performClick()
fun Activity.snackText(): String? =
    window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
fun TextView.err(): String? = error?.toString()

/** Runs the main looper with its clock moving (layout, posted work, answers) until [done], at most 5 s. */
fun settle(done: () -> Boolean = { true }) {
    val end = System.currentTimeMillis() + 5000
    do {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return
        Thread.sleep(5)
    } while (System.currentTimeMillis() < end)
}

fun locationOn(on: Boolean) {
    val manager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java))
    manager.setLocationEnabled(on)
    manager.setProviderEnabled(LocationManager.GPS_PROVIDER, on)
}

/** Starts the sign-in screen from [intent]; a denied permission is refused on Dexter's own screen. */
fun startLogin(intent: Intent, granted: Boolean = true, location: Boolean = true): LoginDelegateActivity {
    val app = RuntimeEnvironment.getApplication()
    locationOn(location)
    if (granted) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    val login = Robolectric.buildActivity(LoginDelegateActivity::class.java, intent).setup().get()
    if (!granted) {
        val asked = shadowOf(app).nextStartedActivity!!
        @Suppress("UNCHECKED_CAST")
        val dexter = Class.forName(asked.component!!.className) as Class<Activity>
        val screen = Robolectric.buildActivity(dexter, asked).setup().get()
        val request = shadowOf(screen).lastRequestedPermission
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
    }
    settle()
    return login
}
