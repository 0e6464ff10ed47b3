/*
 * Checks account activation and password recovery. Correct codes lead to the sign-in screen, wrong
 * codes show the server message, resend is locked by a countdown, and the two-step reset carries
 * the phone number from the server's reply. Screens are started with string extras, and each form
 * body is compared field by field with request().form().
 */
package com.brareto.shameldelegate.ui.delegate

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.brareto.shameldelegate.AppTest
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.ui.delegate.activities.ActivationCodeActivity
import com.brareto.shameldelegate.ui.delegate.activities.ForgetPassword2Activity
import com.brareto.shameldelegate.ui.delegate.activities.ForgetPasswordActivity
import com.brareto.shameldelegate.ui.delegate.activities.LoginDelegateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ActivationAndPasswordTest : AppTest() {
    /**
     * Builds and sets up the activity from an explicit intent that holds each pair as a string
     * extra.
     */
    private fun <T : Activity> start(screen: Class<T>, vararg extras: Pair<String, String>) =
        Robolectric.buildActivity(screen, Intent(app, screen).apply { extras.forEach { putExtra(it.first, it.second) } })
            .setup().get()

    /**
     * The activation screen for the phone number that every check in this class expects back in
     * its form.
     */
    private fun activation() = start(ActivationCodeActivity::class.java, "phone" to "0500000009")

    /**
     * Peeks at the next started activity without consuming it, so a later nextStartedActivity call
     * can still read the same intent.
     */
    private fun startedName() = shadowOf(app).peekNextStartedActivity()?.component?.className

    @Test
    fun rightCodeActivatesAndLeadsToSignIn() {
        val screen = activation()
        screen.type(R.id.ed_code, "1234")
        answer(ok())
        screen.click(R.id.bt_confirm)
        // The confirm request carries the typed code and the phone number from the intent.
        assertEquals(mapOf("code" to "1234", "phone" to "0500000009"), request().form())
        idleUntil { startedName() != null }
        assertEquals(LoginDelegateActivity::class.java.name, startedName())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun wrongCodeShowsMessageAndResendRestartsTheWait() {
        val screen = activation()
        screen.type(R.id.ed_code, "9999")
        answer(refused("wrong code"))
        screen.click(R.id.bt_confirm)
        assertSnack(screen, "wrong code")
        assertFalse(screen.isFinishing)
        // The snackbar is checked before the confirm request is consumed from the queue.
        request()

        val resend = screen.v<TextView>(R.id.text_resend)
        assertFalse(resend.isEnabled)
        // Resend stays disabled until 61 seconds of main-looper time have passed, so its countdown
        // ends within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(resend.isEnabled)
        answer(ok())
        screen.click(R.id.text_resend)
        // Resend sends only the phone number and disables the button again, restarting the wait.
        assertEquals(mapOf("phone" to "0500000009"), request().form())
        idleUntil { !resend.isEnabled }
        assertFalse(resend.isEnabled)
    }

    @Test
    fun forgottenPasswordIsResetWithPhoneCodeAndNewPassword() {
        val first = start(ForgetPasswordActivity::class.java, "accountType" to "delegate")
        first.type(R.id.ed_phone, "0500000009")
        // The reply returns the phone number with its country prefix, and that number, not the
        // typed one, is passed to the second step as the phone extra.
        answer("""{"key":"success","value":"1","phone":"966500000009","status":"1","msg":"sent"}""")
        first.click(R.id.bt_send)
        assertEquals(mapOf("phone" to "0500000009", "accountType" to "delegate"), request().form())
        idleUntil { startedName() != null }
        val next = shadowOf(app).nextStartedActivity
        assertEquals("966500000009", next.getStringExtra("phone"))

        // The second step is built from the exact intent the first step started, so it receives
        // that intent's extras.
        val second = Robolectric.buildActivity(ForgetPassword2Activity::class.java, next).setup().get()
        second.type(R.id.ed_code, "4321")
        second.type(R.id.ed_password, "newpass1")
        second.type(R.id.ed_confirmPassword, "newpass1")
        answer(ok())
        second.click(R.id.bt_confirmPassword)
        // The reset form sends the phone number from the reply, the new password and the code.
        assertEquals(mapOf("phone" to "966500000009", "password" to "newpass1", "code" to "4321"), request().form())
        idleUntil { startedName() != null }
        val login = shadowOf(app).nextStartedActivity
        assertEquals(LoginDelegateActivity::class.java.name, login.component?.className)
        // Only the CLEAR_TASK bit is required, so other flags may also be set.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals("done", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shortOrUnmatchedNewPasswordShowsItsError() {
        val screen = start(ForgetPassword2Activity::class.java, "phone" to "0500000009", "accountType" to "delegate")
        screen.type(R.id.ed_code, "4321")
        // Five characters are rejected as too short. Six are accepted for length, and the test
        // then fails it on the mismatch with "123457".
        screen.type(R.id.ed_password, "12345")
        screen.click(R.id.bt_confirmPassword)
        assertEquals(app.getString(R.string.password_length_error), screen.v<EditText>(R.id.ed_password).err())
        screen.type(R.id.ed_password, "123456")
        screen.type(R.id.ed_confirmPassword, "123457")
        screen.click(R.id.bt_confirmPassword)
        assertEquals(app.getString(R.string.password_not_match_error), screen.v<EditText>(R.id.ed_confirmPassword).err())
        // With no condition, this only lets pending work run, so a request sent late would still
        // be counted.
        idleUntil()
        assertEquals(0, server.requestCount)
    }
}
