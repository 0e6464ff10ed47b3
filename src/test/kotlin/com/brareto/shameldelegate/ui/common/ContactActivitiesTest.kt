/*
 * Drives the contact, suggestion and usage-policy screens against AppTest's mock server. Each
 * answer is queued before the screen is built, so the request the screen sends on creation finds
 * it. The tests check the request path, and the lang header or form fields where they are sent,
 * then wait on the main looper until the answer shows and check the intents that clicks start. The
 * suggestion tests cover the order of field checks, which send nothing while a field is empty, and
 * a refusal shown as a snackbar that leaves the screen open.
 */
package com.brareto.shameldelegate.ui.common

import android.content.Intent
import android.view.View
import com.brareto.shameldelegate.AppTest
import com.brareto.shameldelegate.ui.common.activities.CallUsActivity
import com.brareto.shameldelegate.ui.common.activities.ComplaintsAndSuggestionsActivity
import com.brareto.shameldelegate.ui.common.activities.SuccessActivity
import com.brareto.shameldelegate.ui.common.activities.UsagePolicyActivity
import kotlinx.android.synthetic.main.activity_call_us.*
import kotlinx.android.synthetic.main.activity_complaints_and_suggestions.*
import kotlinx.android.synthetic.main.activity_usage_policy.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContactActivitiesTest : AppTest() {
    @Test
    fun callUsShowsContactDetailsAndOpensThem() {
        answer(contactJson)
        val screen = Robolectric.buildActivity(CallUsActivity::class.java).setup().get()
        assertEquals("/api/contactUs", request().path)
        // nestedLayout becoming visible is the sign that the contact answer has been bound to the
        // views.
        idleUntil { screen.nestedLayout.visibility == View.VISIBLE }
        assertEquals(listOf("0111", "a@b.com", "0222"),
            listOf(screen.tv_phone, screen.tv_mail, screen.tv_whats).map { it.text.toString() })
        // The WhatsApp text and its icon must both open this send link, built from the whatsapp
        // number "0222".
        val whats = "${Intent.ACTION_VIEW} https://api.whatsapp.com/send?phone=0222"
        // Each click's started intent is flattened to "action data", so the text and icon pairs
        // for phone and WhatsApp give identical entries.
        assertEquals(listOf("${Intent.ACTION_DIAL} tel:0111", "${Intent.ACTION_DIAL} tel:0111", whats, whats,
            "${Intent.ACTION_VIEW} https://fb.example/s", "${Intent.ACTION_VIEW} https://tw.example/s",
            "${Intent.ACTION_VIEW} https://li.example/s"),
            listOf(screen.tv_phone, screen.imagePhone, screen.tv_whats, screen.imageWhats, screen.imageFace,
                screen.imageTwitter, screen.imageLiked).map { it.performClick(); nextStarted()!!.run { "$action $dataString" } })
        for (view in listOf(screen.tv_mail, screen.imageMail)) {
            view.performClick()
            // Mail opens a chooser; the real send intent sits in its EXTRA_INTENT, with the
            // address as EXTRA_EMAIL.
            val mail = nextStarted()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, mail.action)
            assertArrayEquals(arrayOf("a@b.com"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        }
        // contactJson gives an empty instagram link, and a tap on its icon then starts nothing.
        screen.imageInsta.performClick()
        assertNull(nextStarted())
    }

    @Test
    fun suggestionIsSentAndSuccessShown() {
        answer(ok())
        val screen = Robolectric.buildActivity(ComplaintsAndSuggestionsActivity::class.java).setup().get()
        screen.ed_title.setText("Late payment")
        screen.ed_phone.setText("0500000001")
        screen.ed_details.setText("Paid twice")
        screen.bt_send.performClick()
        val sent = request()
        assertEquals("/api/suggestions", sent.path)
        assertEquals("en", sent.getHeader("lang"))
        // form() splits and url-decodes the body, so the three fields arrive exactly as typed.
        assertEquals(mapOf("title" to "Late payment", "phone" to "0500000001", "details" to "Paid twice"), sent.form())
        // SuccessActivity is checked only after the screen finishes.
        idleUntil { screen.isFinishing }
        assertEquals(SuccessActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun emptySuggestionFieldsShowTheirErrorsAndRefusalItsMessage() {
        val screen = Robolectric.buildActivity(ComplaintsAndSuggestionsActivity::class.java).setup().get()
        // Each click fixes one more field so that the next error shows: phone first, then title,
        // then details. No request leaves while any is empty.
        screen.bt_send.performClick()
        assertNotNull(screen.ed_phone.error)
        screen.ed_phone.setText("0500000001")
        screen.bt_send.performClick()
        assertNotNull(screen.ed_title.error)
        screen.ed_title.setText("Late payment")
        screen.bt_send.performClick()
        assertNotNull(screen.ed_details.error)
        assertEquals(0, server.requestCount)

        screen.ed_details.setText("Paid twice")
        // refused() answers with key "fail" and value "0".
        answer(refused("Too many messages"))
        screen.bt_send.performClick()
        request()
        assertSnack(screen, "Too many messages")
        assertFalse(screen.isFinishing)
    }

    @Test
    fun usagePolicyShowsItsText() {
        // The logo is empty; only the policy text is checked.
        answer(ok("""{"logo":"","policy":"Deliver on time."}"""))
        val screen = Robolectric.buildActivity(UsagePolicyActivity::class.java).setup().get()
        val sent = request()
        assertEquals("/api/policy" to "en", sent.path to sent.getHeader("lang"))
        idleUntil { screen.tv_usagePolicy.text.isNotEmpty() }
        assertEquals("Deliver on time.", screen.tv_usagePolicy.text.toString())
    }
}
