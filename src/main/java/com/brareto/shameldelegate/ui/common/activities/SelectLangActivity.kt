/*
 * Lets the user choose Arabic or English, applies the locale through CommonUtil.setConfig and
 * saves the choice, then opens the delegate login screen and closes itself.
 */
package com.brareto.shameldelegate.ui.common.activities

import android.content.Intent

import com.brareto.shameldelegate.Base.ParentActivity
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.CommonUtil
import com.brareto.shameldelegate.Uitls.MyAnimations
import com.brareto.shameldelegate.ui.delegate.activities.LoginDelegateActivity

import kotlinx.android.synthetic.main.activity_select_lang.*

class SelectLangActivity : ParentActivity() {
    override fun getLayoutResource(): Int = R.layout.activity_select_lang

    override fun isRecycle(): Boolean = false

    override fun initializeComponents() {
        bt_ar.setOnClickListener { selectAppLang("ar") }
        bt_en.setOnClickListener { selectAppLang("en") }
    }

    // The saved language is read back through getAppLanguage, and requests such as the wallet
    // payments send it to the server.
    private fun selectAppLang(lang: String) {
        CommonUtil.setConfig(lang, mContext)
        mLanguagePrefManager.setAppLanguage(lang)
        startActivity(Intent(mContext, LoginDelegateActivity::class.java))
        MyAnimations.animateCard(mContext)
        finish()
    }
}
