/*
 * Robolectric tests for delegate sign-in, where the reply's key and value decide what happens
 * next. Value 1 stores the session and opens the main screen, value 2 sends the user to activation
 * with the phone, and the other replies tested only show the server's msg. startLogin builds the
 * screen under the permission and location state a test chooses, and login fills and submits the
 * form on top of it. Empty fields, denied permission and location turned off are checked as well.
 */
package com.brareto.shameldelegate.ui.delegate

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.widget.EditText
import com.brareto.shameldelegate.AppTest
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.ui.delegate.activities.ActivationCodeActivity
import com.brareto.shameldelegate.ui.delegate.activities.LoginDelegateActivity
import com.brareto.shameldelegate.ui.delegate.activities.MainDelegateActivity
import com.google.firebase.iid.FirebaseInstanceId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginDelegateActivityTest : AppTest() {
    /**
     * The signed-in user from the server; its token tok9 is what prefs must hold afterwards.
     */
    private val user = """{"id":"7","name":"Ali","phone":"0500000001","online":1,"token":"tok9"}"""

    /**
     * The defaults are a valid pair, so a caller blanks a single field to test validation.
     */
    private fun login(phone: String = "0500000001", password: String = "secret1"): LoginDelegateActivity {
        val screen = startLogin(Intent(app, LoginDelegateActivity::class.java))
        screen.type(R.id.ed_phone, phone)
        screen.type(R.id.ed_password, password)
        screen.click(R.id.bt_login)
        idleUntil()
        return screen
    }

    @Test
    fun signInStoresSessionAndOpensMainScreenAlone() {
        answer("""{"key":"success","value":"1","msg":"ok","data":$user}""")
        val screen = login()
        val sent = request()
        assertEquals("en", sent.getHeader("lang"))
        // deviceId is expected to be the Firebase instance token, and that same token must be
        // saved as the device id.
        val token = FirebaseInstanceId.getInstance().instanceId.result!!.token
        assertEquals(mapOf("phone" to "0500000001", "password" to "secret1", "userType" to "4", "deviceId" to token,
            "deviceType" to "android"), sent.form())
        idleUntil { screen.isFinishing }
        assertTrue(screen.isFinishing)
        assertTrue(prefs.loginStatus)
        assertEquals("tok9", prefs.userData.token)
        assertEquals(token, prefs.userDeviceId)
        assertEquals(MainDelegateActivity::class.java.name, nextStarted()?.component?.className)
    }

    @Test
    fun refusalsShowTheServersMessageAndInactiveGoesToActivation() {
        // Three replies are given in order, one for each tap below: value 4, key fail, then value
        // 2.
        answer("""{"key":"success","value":"4","msg":"wrong password"}""")
        answer("""{"key":"fail","value":"1","msg":"blocked"}""")
        answer("""{"key":"success","value":"2","msg":"activate","data":$user}""")
        val screen = login()
        assertSnack(screen, "wrong password")
        screen.click(R.id.bt_login)
        assertSnack(screen, "blocked")
        // Neither refusal starts another screen.
        assertNull(nextStarted())

        screen.click(R.id.bt_login)
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        val next = nextStarted()!!
        assertEquals(ActivationCodeActivity::class.java.name, next.component?.className)
        // Activation receives the phone that was typed, and the session is not marked as logged
        // in.
        assertEquals("0500000001", next.getStringExtra("phone"))
        assertFalse(prefs.loginStatus)
    }

    @Test
    fun emptyFieldShowsItsErrorAndSendsNothing() {
        // A blank phone stops the request and puts the required-field error on that field; the
        // password is then blanked to check its own error.
        val screen = login(phone = "")
        assertEquals(app.getString(R.string.required_field_error), screen.v<EditText>(R.id.ed_phone).err())
        screen.type(R.id.ed_phone, "0500000001")
        screen.type(R.id.ed_password, "")
        screen.click(R.id.bt_login)
        idleUntil()
        assertEquals(app.getString(R.string.required_field_error), screen.v<EditText>(R.id.ed_password).err())
        // Neither attempt reached the server.
        assertEquals(0, server.requestCount)
    }

    @Test
    fun deniedPermissionClosesAndLocationOffAsksForSettings() {
        // When the permission is denied the login screen closes at once.
        assertTrue(startLogin(Intent(app, LoginDelegateActivity::class.java), granted = false).isFinishing)

        val screen = startLogin(Intent(app, LoginDelegateActivity::class.java), location = false)
        assertFalse(screen.isFinishing)
        // With location off the screen stays open and starts the location settings for a result,
        // with request code 100.
        val asked = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, asked.intent.action)
        assertEquals(100, asked.requestCode)
        // Coming back without turning location on asks again.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_CANCELED, Intent())
        // The cancelled result starts the same settings screen again.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).nextStartedActivityForResult?.intent?.action)
    }
}
