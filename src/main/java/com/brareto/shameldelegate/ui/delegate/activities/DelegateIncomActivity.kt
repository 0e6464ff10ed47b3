/*
 * Shows the delegate's income page from a web portal inside a WebView. The page query carries the
 * stored delegate id and the app language. Link clicks are loaded back into the same WebView, and
 * the back key walks the page history before leaving the screen.
 */
package com.brareto.shameldelegate.ui.delegate.activities

import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.brareto.shameldelegate.Base.ParentActivity
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.CommonUtil
import com.brareto.shameldelegate.Uitls.MyAnimations
import kotlinx.android.synthetic.main.activity_delegate_incom.*

class DelegateIncomActivity : ParentActivity() {

    override fun onBackPressed() {
        super.onBackPressed()
        MyAnimations.animateSlideDown(mContext)
    }
    override fun initializeComponents() {
        CommonUtil.setConfig(mLanguagePrefManager.appLanguage, this)
        setTitle(getString(R.string.income))


        val settings = incomeWebView.getSettings();
        // JavaScript is turned on for the portal page.
        settings.javaScriptEnabled = true


        incomeWebView.loadUrl("https://web.portal.example/delegate-account?delegate_id=${mSharedPrefManager.userData.id}&lang=${mLanguagePrefManager.appLanguage}")
        incomeWebView.webViewClient = MyWebViewClient()

        incomeWebView.goBack()

        incomeWebView . setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(myView: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Only ACTION_DOWN is handled, so one back press acts once rather than on both
                // down and up; a null event would throw here.
                if (event!!.getAction() != KeyEvent.ACTION_DOWN) return false
                // With history, back goes one page back. Without it, the activity's own back runs,
                // with its slide-down animation. The key is consumed either way.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (incomeWebView.canGoBack()) {
                        incomeWebView.goBack()
                    } else {
                        onBackPressed()
                    }
                    return true
                }
                return false
            }
        })

    }
    class MyWebViewClient : WebViewClient() {
        /**
         * Returning true after loading the URL itself keeps every followed link in this WebView; a
         * null URL loads nothing but is still consumed.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (url != null) {
                view!!.loadUrl(url)
            }
            return true
        }
    }


    override fun getLayoutResource(): Int {
        return R.layout.activity_delegate_incom
    }

    override fun isRecycle(): Boolean {
        return false
    }
}
