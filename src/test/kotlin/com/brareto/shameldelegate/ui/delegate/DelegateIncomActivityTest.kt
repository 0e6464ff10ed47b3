/*
 * Checks that the income screen loads the delegate-account web page for the signed-in delegate's
 * id in the stored language.
 */
package com.brareto.shameldelegate.ui.delegate

import com.brareto.shameldelegate.AppTest
import com.brareto.shameldelegate.ui.delegate.activities.DelegateIncomActivity
import kotlinx.android.synthetic.main.activity_delegate_incom.*
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DelegateIncomActivityTest : AppTest() {
    @Test
    fun incomePageOfTheDelegateInItsLanguage() {
        signedIn()
        val screen = Robolectric.buildActivity(DelegateIncomActivity::class.java).setup().get()
        val url = shadowOf(screen.incomeWebView).lastLoadedUrl
        // The id 7 and "en" in the URL come from the data stored by signedIn() and the default
        // language preference.
        assertTrue(url, url.endsWith("/delegate-account?delegate_id=7&lang=en"))
    }
}
