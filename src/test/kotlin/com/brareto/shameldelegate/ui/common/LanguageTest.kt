/*
 * Checks the language flow end to end: choosing a language on the first screen or on the
 * change-language screen stores it, applies it to resources and later sends it with requests.
 * Expected Arabic text is resolved through a separate Arabic configuration, so the checks do not
 * depend on the app's current locale. Started activities are read back through nextStarted().
 */
package com.brareto.shameldelegate.ui.common

import android.content.res.Configuration
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import com.brareto.shameldelegate.AppTest
import com.brareto.shameldelegate.Pereferences.LanguagePrefManager
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.ui.common.activities.ChangeLangActivity
import com.brareto.shameldelegate.ui.common.activities.SelectLangActivity
import com.brareto.shameldelegate.ui.delegate.activities.MainDelegateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LanguageTest : AppTest() {
    /**
     * Builds a throwaway context whose configuration locale is "ar" and reads the string from it,
     * giving the Arabic text that the screen should show once the choice takes effect.
     */
    private fun arabic(id: Int) =
        app.createConfigurationContext(Configuration().apply { setLocale(Locale("ar")) }).getString(id)

    @Test
    fun arabicChoiceOpensSignInInArabicAndRequestsCarryIt() {
        // A fresh SelectLangActivity with no stored language; tapping the Arabic button must store
        // "ar" and finish the screen.
        val select = Robolectric.buildActivity(SelectLangActivity::class.java).setup().get()
        select.click(R.id.bt_ar)
        assertEquals("ar", LanguagePrefManager(app).appLanguage)
        assertTrue(select.isFinishing)

        // The activity that the language screen started is built here as the sign-in screen, so
        // its button text shows whether the stored choice reached its resources.
        val login = startLogin(nextStarted()!!)
        assertEquals(arabic(R.string.dl_login), login.v<Button>(R.id.bt_login).text.toString())
        login.type(R.id.ed_phone, "0500000001")
        login.type(R.id.ed_password, "secret1")
        // A refused reply is queued before the click, because the click sends the sign-in request;
        // only its lang header is checked, not how the refusal is handled.
        answer(refused("no"))
        login.click(R.id.bt_login)
        assertEquals("ar", request().getHeader("lang"))
    }

    @Test
    fun changeLangSwitchesToArabicAndRestartsMainScreen() {
        signedIn()
        val change = Robolectric.buildActivity(ChangeLangActivity::class.java).setup().get()
        // With no Arabic choice stored, the row shows the English label, and the dialog opens with
        // the English radio button checked.
        assertEquals(app.getString(R.string.english), change.v<TextView>(R.id.tv_lang).text.toString())
        change.click(R.id.tv_lang)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<RadioButton>(R.id.radio_en).isChecked)
        dialog.findViewById<RadioButton>(R.id.radio_ar).isChecked = true
        dialog.findViewById<Button>(R.id.bt_selectLang).performClick()

        assertEquals("ar", LanguagePrefManager(app).appLanguage)
        // The stored preference is checked, and so are the app's own resources, whose first locale
        // must also switch to Arabic.
        assertEquals("ar", app.resources.configuration.locales[0].language)
        // Switching restarts MainDelegateActivity and finishes the change screen.
        assertEquals(MainDelegateActivity::class.java.name, nextStarted()?.component?.className)
        assertTrue(change.isFinishing)
    }
}
