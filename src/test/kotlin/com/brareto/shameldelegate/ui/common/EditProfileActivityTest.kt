/*
 * Exercises the profile screen, the profile editor and the phone-change code screen with a
 * delegate signed in whose avatar is a local PNG. openEditor() queues countries and then cities,
 * waits for the city spinner to fill, and checks that the cities request carried the saved country
 * id. Saving without a new avatar posts a form to updateProfileWithoutAvatar; saving with one
 * posts multipart to updateProfileWithAvatar. A reply with value "2" opens the code screen, and
 * the new phone is stored only once the code is confirmed. server.requestCount proves that refused
 * input sends nothing.
 */
package com.brareto.shameldelegate.ui.common

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.AppTest
import com.brareto.shameldelegate.ui.common.activities.ActivationChangePhoneActivity
import com.brareto.shameldelegate.ui.common.activities.EditProfileActivity
import com.brareto.shameldelegate.ui.common.activities.ProfileActivity
import com.brareto.shameldelegate.ui.delegate.activities.ChangePasswordActivity
import kotlinx.android.synthetic.main.activity_activation_change_phone.*
import kotlinx.android.synthetic.main.activity_edit_profile.*
import org.junit.Assert.*
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EditProfileActivityTest : AppTest() {
    @Before
    fun signIn() {
        // A spinner's selection is reported once, from its layout, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        // The stored avatar points at a real 1x1 PNG file on disk.
        prefs.setUserData(signedIn().copy(avatar = Uri.fromFile(pngFile()).toString()))
    }

    @After
    fun spinners() {
        // Cleared after each test so the setting does not reach later test classes in the same
        // JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection")
    }

    @Test
    fun profileShowsStoredDelegateAndOpensEditing() {
        val screen = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        // The fields show the delegate from signedIn(); editeData and editPassword each start
        // their own screen.
        assertEquals(listOf("Ali", "ali@mail.com", "0500000001", "Saudi Arabia", "Riyadh"),
            listOf(R.id.ed_userName, R.id.ed_userMail, R.id.ed_userPhone, R.id.ed_userCountry, R.id.ed_userCity)
                .map { screen.findViewById<TextView>(it)!!.text.toString() })
        screen.findViewById<View>(R.id.editeData)!!.performClick()
        assertEquals(EditProfileActivity::class.java.name, nextStarted()!!.component!!.className)
        screen.findViewById<View>(R.id.editPassword)!!.performClick()
        assertEquals(ChangePasswordActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    /** The saved country comes first (not twice), then its cities with the saved city first. */
    private fun openEditor(): EditProfileActivity {
        // The two answers are consumed in order: the countries on creation, then the cities of the
        // saved country.
        answer(ok("""[{"id":"1","name":"sa","title":"Saudi Arabia"},{"id":"3","name":"eg","title":"Egypt"}]"""))
        answer(ok("""[{"id":"2","name":"r","title":"Riyadh"},{"id":"4","name":"j","title":"Jeddah"}]"""))
        val screen = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()
        assertEquals("/api/getCountries", request().path)
        // Waiting on the city adapter covers both round trips, and only then is the cities request
        // read.
        idleUntil { screen.citySpinner.adapter?.count == 2 }
        val cities = request()
        assertEquals("/api/getCityOfCountries" to mapOf("countryId" to "1"), cities.path to cities.form())
        assertEquals(listOf("Saudi Arabia", "Egypt"), (0..1).map { screen.countrySpinner.adapter.getItem(it) })
        assertEquals(listOf("Riyadh", "Jeddah"), (0..1).map { screen.citySpinner.adapter.getItem(it) })
        return screen
    }

    @Test
    fun editedProfileIsSentAndTheServersDelegateStored() {
        val screen = openEditor()
        screen.ed_userName.setText("Ali B")
        screen.ed_userMail.setText("new@mail.com")
        // Index 1 is Jeddah; frames() lets the spinner report the selection, so the form carries
        // cityId "4".
        screen.citySpinner.setSelection(1)
        frames()
        answer(ok(userJson("Ali B", "0500000001")))
        screen.bt_saveEdit.performClick()
        val sent = request()
        assertEquals("/api/updateProfileWithoutAvatar", sent.path)
        // The bearer token is "tok", from signedIn().
        assertEquals("Bearer tok", sent.getHeader("Authorization"))
        assertEquals(mapOf("name" to "Ali B", "email" to "new@mail.com", "phone" to "0500000001",
            "countryId" to "1", "cityId" to "4"), sent.form())
        idleUntil { screen.isFinishing }
        val stored = prefs.userData
        // The stored delegate takes the server's name and city but keeps the local token "tok",
        // not the reply's "server-tok".
        assertEquals(listOf("Ali B", "Jeddah", "tok"), listOf(stored.name, stored.cityTitle, stored.token))
    }

    @Test
    fun serverRefusalIsShownAndACountryWithoutCitiesBlocksSaving() {
        val screen = openEditor()
        // A refusal keeps the screen open and leaves the stored name as "Ali".
        answer(refused("Phone taken"))
        screen.bt_saveEdit.performClick()
        request()
        assertSnack(screen, "Phone taken")
        assertFalse(screen.isFinishing)
        assertEquals("Ali", prefs.userData.name)

        answer(ok("[]"))
        // Choosing Egypt asks for its cities with countryId "3"; the empty answer fills the
        // spinner with a "No cities" entry.
        screen.countrySpinner.setSelection(1)
        frames()
        assertEquals(mapOf("countryId" to "3"), request().form())
        idleUntil { screen.citySpinner.adapter?.getItem(0) == "No cities" }
        // Saving now stops on the device: the four requests are countries, cities, the refused
        // save and Egypt's cities, with no second save.
        screen.bt_saveEdit.performClick()
        assertSnack(screen, "Please select a city")
        assertEquals(4, server.requestCount)
    }

    @Test
    fun newAvatarAndChangedPhoneGoThroughTheCodeScreen() {
        val screen = openEditor()
        // The avatar tap starts a picker for a result; receiveResult hands back a file URI named
        // new.png.
        screen.imageView2.performClick()
        idleUntil { shadowOf(screen).peekNextStartedActivityForResult() != null }
        val pick = shadowOf(screen).nextStartedActivityForResult.intent
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(pngFile("new.png"))))
        screen.ed_userPhone.setText("0500000009")
        // Value "2" marks a phone change that needs a code; the reply already carries the new
        // phone.
        answer("""{"key":"success","value":"2","msg":"Code sent","data":${userJson("Ali", "0500000009")}}""")
        screen.bt_saveEdit.performClick()
        val sent = request()
        assertEquals("/api/updateProfileWithAvatar", sent.path)
        val body = sent.body.readUtf8()
        // The multipart body must hold an avatar file part, the picked file's name and the new
        // phone.
        assertTrue(body.contains("name=\"avatar\"; filename=\"") && body.contains("new.png") && body.contains("0500000009"))
        idleUntil { screen.isFinishing }
        assertEquals(ActivationChangePhoneActivity::class.java.name, nextStarted()!!.component!!.className)
        // The server's msg is toasted, and the stored phone stays the old one until the code is
        // confirmed.
        assertEquals("Code sent", ShadowToast.getTextOfLatestToast())
        assertEquals("0500000001", prefs.userData.phone)

        val code = Robolectric.buildActivity(ActivationChangePhoneActivity::class.java).setup().get()
        // An empty code only sets an error; the count stays at three, from countries, cities and
        // the save.
        code.bt_confirm.performClick()
        assertNotNull(code.ed_code.error)
        assertEquals(3, server.requestCount)
        code.ed_code.setText("1234")
        answer(refused("Wrong code"))
        code.bt_confirm.performClick()
        // The refused code keeps the code screen open.
        assertEquals(mapOf("code" to "1234"), request().form())
        assertSnack(code, "Wrong code")
        assertFalse(code.isFinishing)
        answer(ok(userJson("Ali", "0500000009")))
        code.bt_confirm.performClick()
        assertEquals("/api/confirmReplacePhone", request().path)
        idleUntil { code.isFinishing }
        // Confirmation stores the new phone while the token stays "tok".
        assertEquals("0500000009" to "tok", prefs.userData.phone to prefs.userData.token)
    }
}
