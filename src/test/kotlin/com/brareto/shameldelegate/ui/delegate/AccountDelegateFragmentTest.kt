/*
 * Checks the delegate's account tab hosted in a bare FragmentActivity: its header, the screen each
 * row opens, the social and share links, and the sign-out flow with its confirm dialog. Each test
 * signs in first with an avatar pointing at a local PNG, and opening the tab always sends and
 * consumes the /api/contactUs request. The sign-out tests follow the logout request through to the
 * cleared session, or to the kept session, and count server requests to prove nothing extra was
 * sent.
 */
package com.brareto.shameldelegate.ui.delegate

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.brareto.shameldelegate.AppTest
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.ui.common.activities.*
import com.brareto.shameldelegate.ui.delegate.activities.*
import com.brareto.shameldelegate.ui.delegate.fragments.AccountDelegateFragment
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountDelegateFragmentTest : AppTest() {
    @Before
    fun signIn() {
        // The signed-in user's avatar is replaced by a file URI of a local PNG, so the photo can
        // load without any network image host, and the data is stored again through prefs.
        prefs.setUserData(signedIn().copy(avatar = Uri.fromFile(pngFile()).toString()))
    }

    /**
     * The contact reply is queued before the fragment is added, because attaching it sends
     * /api/contactUs. commitNow attaches it synchronously, so the request can be checked before
     * the view is returned.
     */
    private fun openTab(): View {
        answer(contactJson)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val tab = AccountDelegateFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        assertEquals("/api/contactUs", request().path)
        return tab.requireView()
    }

    /**
     * Clicks a row by id and returns the next started activity's intent, or null if the click
     * started none.
     */
    private fun View.click(id: Int) = findViewById<View>(id).performClick().let { nextStarted() }

    @Test
    fun accountTabShowsDelegateAndOpensItsRows() {
        val tab = openTab()
        val photo = tab.findViewById<ImageView>(R.id.delegateImage)
        val placeholder = photo.drawable
        // The contact reply and the image load both finish asynchronously. The wait lasts until
        // the social links are visible and the ImageView holds a drawable other than the one it
        // started with.
        idleUntil { tab.findViewById<View>(R.id.socialLayout).visibility == View.VISIBLE && photo.drawable !== placeholder }
        assertEquals("Ali", tab.findViewById<TextView>(R.id.tv_delegateName).text.toString())
        assertEquals("Delegate ID: 0500000001", tab.findViewById<TextView>(R.id.tv_delegateId).text.toString())
        assertNotSame(placeholder, photo.drawable)

        // Each account row must start exactly the mapped activity. A click that starts nothing
        // fails on the non-null assertion.
        mapOf(R.id.profile to ProfileActivity::class, R.id.wallet to WalletDelegateActivity::class,
            R.id.financialAccounts to FinancialAccountActivity::class,
            R.id.financialBanks to BankAccountsDelegateActivity::class, R.id.callUs to CallUsActivity::class,
            R.id.usagePolicy to UsagePolicyActivity::class,
            R.id.suggestionsDelegate to ComplaintsAndSuggestionsActivity::class,
            R.id.income to DelegateIncomActivity::class, R.id.lang to ChangeLangActivity::class
        ).forEach { (row, screen) -> assertEquals(screen.java.name, tab.click(row)!!.component!!.className) }
        // Facebook, Twitter and LinkedIn open intents whose data are the links from the contact
        // reply, in that order. Instagram starts nothing and shows a "Not available now" toast.
        assertEquals(listOf("https://fb.example/s", "https://tw.example/s", "https://li.example/s"),
            listOf(R.id.imageFace, R.id.imageTwitter, R.id.imageLiked).map { tab.click(it)!!.dataString })
        assertNull(tab.click(R.id.imageInsta))
        assertEquals("Not available now", ShadowToast.getTextOfLatestToast())

        // The share row starts a chooser wrapping an ACTION_SEND intent, whose text ends with the
        // app's store id.
        val shared = tab.click(R.id.shareApp)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, shared.action)
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("id=com.brareto.shameldelegate"))
    }

    /**
     * Taps the sign-out row and returns the confirm dialog it opened.
     */
    private fun signOutDialog(tab: View) = tab.findViewById<View>(R.id.logOut).performClick().let {
        ShadowDialog.getLatestDialog()
    }

    @Test
    fun confirmedSignOutClearsSessionAndOpensLanguageChoice() {
        val tab = openTab()
        val dialog = signOutDialog(tab)
        answer(ok())
        dialog.findViewById<Button>(R.id.btn_ok).performClick()
        val sent = request()
        // Logout is sent with the bearer token, the English lang header and the device id as a
        // form body.
        assertEquals(listOf("/api/logout", "Bearer tok", "en", "deviceId=device-1"),
            listOf(sent.path, sent.getHeader("Authorization"), sent.getHeader("lang"), sent.body.readUtf8()))
        // The session is cleared asynchronously, so the test waits for the stored user data to
        // become null. Then the language screen starts as a new task that clears the old one.
        idleUntil { prefs.userData == null }
        assertFalse(prefs.loginStatus)
        val next = nextStarted()!!
        assertEquals(SelectLangActivity::class.java.name, next.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, next.flags)
    }

    /**
     * The fragment is removed after the confirm tap but before the reply is handled. The reply
     * must still end the session and open the language screen, even though the tab is gone.
     */
    @Test
    fun signOutStillOpensLanguageChoiceWhenTheTabWasLeftBeforeTheReply() {
        val tab = openTab()
        answer(ok())
        signOutDialog(tab).findViewById<Button>(R.id.btn_ok).performClick()
        val fragment = FragmentManager.findFragment<AccountDelegateFragment>(tab)
        fragment.parentFragmentManager.beginTransaction().remove(fragment).commitNow()
        request()
        // peekNextStartedActivity is used so that the wait does not consume the intent that
        // nextStarted() checks afterwards.
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertFalse(prefs.loginStatus)
        assertEquals(SelectLangActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun refusedOrRejectedSignOutKeepsSession() {
        val tab = openTab()
        val dialog = signOutDialog(tab)
        // Refusing only closes the dialog, and no request is sent.
        dialog.findViewById<Button>(R.id.btn_refuse).performClick()
        assertFalse(dialog.isShowing)

        answer(refused("Try later"))
        signOutDialog(tab).findViewById<Button>(R.id.btn_ok).performClick()
        assertEquals("/api/logout", request().path)
        // A refused logout reply shows its message as a toast, keeps the token and login status,
        // and starts no screen.
        idleUntil { ShadowToast.getTextOfLatestToast() == "Try later" }
        assertEquals("Try later", ShadowToast.getTextOfLatestToast())
        assertTrue(prefs.loginStatus && prefs.userData.token == "tok")
        assertNull(nextStarted())
        // Two requests in all: the contact load and the one refused logout.
        assertEquals(2, server.requestCount)
    }
}
