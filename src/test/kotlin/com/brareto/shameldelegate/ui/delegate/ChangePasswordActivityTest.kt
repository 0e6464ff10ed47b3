/*
 * Checks the change-password screen for a signed-in delegate: a valid entry sends the old and new
 * passwords with the bearer token and finishes with a toast, invalid entries are flagged without
 * any request, and a refused reply keeps the screen open with the server's message.
 */
package com.brareto.shameldelegate.ui.delegate

import com.brareto.shameldelegate.AppTest
import com.brareto.shameldelegate.ui.delegate.activities.ChangePasswordActivity
import kotlinx.android.synthetic.main.activity_change_password.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChangePasswordActivityTest : AppTest() {
    /**
     * Rebuilt before every test by open(), after signing in.
     */
    private lateinit var screen: ChangePasswordActivity

    @Before
    fun open() {
        signedIn()
        screen = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
    }

    /**
     * Fills the three fields and taps save in one step, so each call is one submit attempt.
     */
    private fun fill(old: String, new: String, confirm: String) {
        screen.ed_oldPassword.setText(old)
        screen.ed_nwPassword.setText(new)
        screen.ed_confirmPassword.setText(confirm)
        screen.bt_save.performClick()
    }

    @Test
    fun passwordIsChanged() {
        answer(ok(msg = "Password changed"))
        fill("secret1", "secret22", "secret22")
        val sent = request()
        assertEquals("/api/changePassword", sent.path)
        assertEquals("Bearer tok", sent.getHeader("Authorization"))
        // The confirmation field is checked on the device only and is not sent.
        assertEquals(mapOf("oldPassword" to "secret1", "newPassword" to "secret22"), sent.form())
        idleUntil { screen.isFinishing }
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun emptyShortOrMismatchedFieldsAreFlaggedAndNotSent() {
        // An empty old password, a five-character new password and a mismatched confirmation are
        // each flagged on their own field, and none of them reaches the server.
        fill("", "secret22", "secret22")
        assertNotNull(screen.ed_oldPassword.error)
        fill("secret1", "12345", "12345")
        assertNotNull(screen.ed_nwPassword.error)
        fill("secret1", "secret22", "secret23")
        assertNotNull(screen.ed_confirmPassword.error)
        assertEquals(0, server.requestCount)
    }

    @Test
    fun wrongOldPasswordShowsTheServersMessage() {
        // The refused reply is given key "success", and the screen still treats it as a failure:
        // it shows the message in a snackbar and does not finish.
        answer(refused("Old password is wrong", key = "success"))
        fill("wrong1", "secret22", "secret22")
        request()
        assertSnack(screen, "Old password is wrong")
        assertFalse(screen.isFinishing)
    }
}
