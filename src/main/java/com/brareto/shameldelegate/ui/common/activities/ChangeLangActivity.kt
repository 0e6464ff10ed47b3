/*
 * Lets the user switch the app between Arabic and English. The screen shows the current language
 * from `mLanguagePrefManager`, and tapping it opens a dialog with two radio buttons preset to that
 * language. Confirming applies the chosen locale, saves it, and restarts the app at
 * `MainDelegateActivity` so that screens are rebuilt in the new language.
 */
package com.brareto.shameldelegate.ui.common.activities

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.Button
import android.widget.RadioButton
import com.brareto.shameldelegate.Base.ParentActivity
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.CommonUtil
import com.brareto.shameldelegate.Uitls.MyAnimations
import com.brareto.shameldelegate.ui.delegate.activities.MainDelegateActivity
import kotlinx.android.synthetic.main.activity_change_lang.*

class ChangeLangActivity : ParentActivity(){

    override fun onBackPressed() {
        super.onBackPressed()
        MyAnimations.animateSlideDown(mContext)
    }

    override fun initializeComponents() {
        title = getString(R.string.language)

        // Any stored value other than "ar" is displayed as English.
        if (mLanguagePrefManager.getAppLanguage() == "ar") {
            tv_lang.text = getString(R.string.arabic)
        } else {
            tv_lang.text = getString(R.string.english)
        }
        tv_lang.setOnClickListener {
            dialogChangeLang()
        }


    }

    // The dialog is not cancelable, so only its Cancel and Select buttons close it.
    private fun dialogChangeLang() {
        val dialog = Dialog(mContext)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialog_card_lang)
        dialog.setCancelable(false)
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimationFromUp
        dialog.show()
        if (mLanguagePrefManager.getAppLanguage() == "ar") {
            dialog.findViewById<RadioButton>(R.id.radio_ar).isChecked = true
        } else {
            dialog.findViewById<RadioButton>(R.id.radio_en).isChecked = true
        }
        dialog.findViewById<Button>(R.id.bt_cancel).setOnClickListener { dialog.cancel() }
        dialog.findViewById<Button>(R.id.bt_selectLang).setOnClickListener {
            // With only two options, anything other than Arabic selected is treated as "en".
            if (dialog.findViewById<RadioButton>(R.id.radio_ar).isChecked) {
                selectAppLang("ar")
            } else {
                selectAppLang("en")
            }
            dialog.cancel()
        }
    }

    // The locale is applied and saved before the restart, so the new activity starts in that
    // language. `finishAffinity` then closes this activity and the ones below it in the same task.
    // This means back navigation cannot return to screens that were built in the old language.
    private fun selectAppLang(lang: String) {
        CommonUtil.setConfig(lang, mContext!!)
        mLanguagePrefManager.setAppLanguage(lang)
        val intent = Intent(mContext, MainDelegateActivity::class.java)
        startActivity(intent)
        finishAffinity()
        MyAnimations.animateCard(mContext)

    }
    override fun getLayoutResource(): Int {
        return R.layout.activity_change_lang
    }
    override fun isRecycle(): Boolean {
        return false
    }

}
