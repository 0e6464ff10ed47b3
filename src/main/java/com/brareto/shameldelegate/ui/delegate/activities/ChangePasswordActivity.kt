/*
 * Lets the signed-in user change their password. The save button runs local checks on the old, new
 * and confirm fields. Only if they all pass does it send the old and new password, with the stored
 * bearer token and app language. On success the server's message is shown as a toast and the
 * screen closes; otherwise a red snackbar appears. The progress bar is shown just before the
 * request and hidden first thing in both callbacks.
 */
package com.brareto.shameldelegate.ui.delegate.activities

import com.brareto.shameldelegate.Base.ParentActivity
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.CommonUtil
import com.brareto.shameldelegate.Uitls.MyAnimations
import com.brareto.shameldelegate.Uitls.Validation
import com.brareto.shameldelegate.models.BaseResponse
import com.brareto.shameldelegate.network.RetroWeb
import kotlinx.android.synthetic.main.activity_change_password.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangePasswordActivity : ParentActivity() {

    override fun onBackPressed() {
        super.onBackPressed()
        // The slide-down animation runs after super, so it applies to the closing transition of
        // this screen.
        MyAnimations.animateSlideDown(mContext)
    }

    override fun initializeComponents() {
        setTitle(getString(R.string.change_password))

        bt_save.setOnClickListener { validAndChangePassword() }
    }

    /**
     * Each Validation check that returns true stops here, so no progress bar and no request appear
     * until every field passes in this order.
     */
    private fun validAndChangePassword() {
        if (Validation.checkEditTextError(ed_oldPassword))
            return
        if (Validation.checkPasswordLength(ed_nwPassword))
            return
        if (Validation.checkPasswordLength(ed_nwPassword))
            return
        if (Validation.checkMatch(ed_nwPassword, ed_confirmPassword))
            return
        showMyProgressBar()
        // The token is sent with a "Bearer " prefix, and the app language is asserted non-null, so
        // a null language throws before any request is queued.
        RetroWeb.getClient
            .changePassword(
                "Bearer " + mSharedPrefManager.userData.token,
                mLanguagePrefManager.appLanguage!!,
                ed_oldPassword.text.toString(),
                ed_nwPassword.text.toString()
            )
            .enqueue(object : Callback<BaseResponse> {
                // Reached on transport errors such as no connection or a timeout, not on HTTP
                // error codes.
                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                    hideMyProgressBar()
                    CommonUtil.handleException(mContext, t)
                    t.printStackTrace()
                }

                override fun onResponse(
                    call: Call<BaseResponse>,
                    response: Response<BaseResponse>
                ) {
                    hideMyProgressBar()
                    // A 2xx reply is judged by its body's value flag: true shows the server
                    // message as a toast and finishes, false shows that message in red. Any
                    // non-2xx reply shows the generic connection error instead.
                    if (response.isSuccessful) {
                        if (response.body()!!.value) {
                            mToaster!!.makeToast(response.body()!!.msg!!)
                            finish()
                        } else {
                            CommonUtil.showSnackBar(
                                mContext,
                                mView,
                                response.body()!!.msg!!,
                                R.color.colorRed
                            )
                        }
                    } else {
                        CommonUtil.showSnackBar(
                            mContext,
                            mView,
                            getString(R.string.connection_error),
                            R.color.colorRed
                        )
                    }
                }

            })
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_change_password
    }

    override fun isRecycle(): Boolean {
        return false
    }
}
