/*
 * Shows the usage policy text from the server in the app's current language, with a progress bar
 * while the request runs. initializeComponents sets the title and sends the request. The Retrofit
 * callback then fills tv_usagePolicy on success, or shows a red snackbar on mView otherwise.
 */
package com.brareto.shameldelegate.ui.common.activities

import android.widget.TextView

import com.brareto.shameldelegate.Base.ParentActivity
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.CommonUtil
import com.brareto.shameldelegate.Uitls.MyAnimations
import com.brareto.shameldelegate.models.PolicyResponse
import com.brareto.shameldelegate.network.RetroWeb

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UsagePolicyActivity : ParentActivity() {
    override fun onBackPressed() {
        super.onBackPressed()
        // The slide-down transition runs after super, so it applies to this screen closing.
        MyAnimations.animateSlideDown(mContext!!)
    }

    override fun initializeComponents() {
        val title = getString(R.string.usage_policy)
        setTitle(title)
        getPolicyText()
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_usage_policy
    }

    override fun isRecycle(): Boolean {
        return false
    }

    private fun getPolicyText() {
        // The progress bar is shown here and hidden as the first step of both onFailure and
        // onResponse, so it disappears whatever the request's outcome.
        showMyProgressBar()
        RetroWeb.getClient!!.policy(mLanguagePrefManager!!.appLanguage!!).enqueue(object : Callback<PolicyResponse?> {
            override fun onFailure(call: Call<PolicyResponse?>, t: Throwable) {
                hideMyProgressBar()
                CommonUtil.handleException(mContext, t)
                t.printStackTrace()
            }

            override fun onResponse(call: Call<PolicyResponse?>, response: Response<PolicyResponse?>) {
                hideMyProgressBar()
                if (response.isSuccessful) {
                    val note= response.body()
                    // A successful HTTP response can still carry isValue false; in that case the
                    // server's msg is shown instead of the policy.
                    if (note!!.isValue) {
                        val tvPolicy = findViewById<TextView>(R.id.tv_usagePolicy)
                        tvPolicy.text = note .data.policy
                    }
                    else
                        CommonUtil.showSnackBar(mContext, findViewById(R.id.mView),note.msg!!, R.color.colorRed)
                } else {
                    // Non-2xx HTTP codes get the generic connection error text rather than any
                    // message from the server.
                    CommonUtil.showSnackBar(mContext, findViewById(R.id.mView), getString(R.string.connection_error), R.color.colorRed)
                }
            }
        })
    }
}
