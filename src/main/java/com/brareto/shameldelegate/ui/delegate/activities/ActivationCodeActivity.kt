/*
 * Confirms a phone number with a code sent to it, the number coming from the "phone" intent extra.
 * On start, a one-minute countdown keeps the resend link disabled. resendCode asks the server for
 * a new code and restarts that countdown on success. validAndActivePhone sends the typed code with
 * the phone and, on success, opens LoginDelegateActivity in place of the whole task. Both requests
 * show the progress bar until a reply or a failure arrives.
 */
package com.brareto.shameldelegate.ui.delegate.activities

import android.content.Intent
import android.os.CountDownTimer

import com.brareto.shameldelegate.Base.ParentActivity
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.CommonUtil
import com.brareto.shameldelegate.Uitls.MyAnimations
import com.brareto.shameldelegate.Uitls.Validation
import com.brareto.shameldelegate.models.BaseResponse
import com.brareto.shameldelegate.models.ProfileResponse
import com.brareto.shameldelegate.network.RetroWeb

import kotlinx.android.synthetic.main.activity_activation_code.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ActivationCodeActivity : ParentActivity() {
    /**
     * Holds the running timer so onDestroy can cancel it; initCounter replaces it, and resend is
     * clickable only after onFinish, so the replaced timer has already finished.
     */
    var counter: CountDownTimer? = null
    var userToken = ""
    var type = ""
    var phone = ""

    override fun getLayoutResource(): Int = R.layout.activity_activation_code

    override fun isRecycle(): Boolean = false


    /**
     * The slide-down transition is applied after the default back handling closes the screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        MyAnimations.animateSlideDown(mContext)
    }

    override fun initializeComponents() {
        // The extra is required; starting this screen without "phone" throws here.
        phone = intent.getStringExtra("phone")!!

        initCounter()
        text_resend.setOnClickListener { resendCode() }

        bt_confirm.setOnClickListener { validAndActivePhone() }
    }



    // Disables resending for one minute while showing the remaining seconds.
    private fun initCounter() {
        text_resend.isEnabled = false
        text_resend.setTextColor(resources.getColor(R.color.colorGray))
        // Runs 1 * 60 * 1000 = 60000 ms with a tick every 1000 ms; integer division drops the
        // fraction, so 59400 ms left shows as 59 sec.
        counter = object : CountDownTimer(1 * 60 * 1000.toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                text_counter.text = getString(R.string.you_can_resend_code_after) + ": " + millisUntilFinished / 1000 + " " + getString(R.string.sec)
            }

            override fun onFinish() {
                text_counter.text = ""
                text_resend.setTextColor(resources.getColor(R.color.colorDarkGray))
                text_resend.isEnabled = true
            }
        }

        counter!!.start()
    }

    private fun resendCode() {
        showMyProgressBar()
        RetroWeb.getClient.resendConfirmCode(mLanguagePrefManager.appLanguage!!, phone).enqueue(object : Callback<BaseResponse> {
            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                hideMyProgressBar()
                if (response.isSuccessful) {
                    // An HTTP success can still be refused by the server: isValue false shows the
                    // server's msg, which must then be non-null.
                    if (response.body()!!.isValue) {
                        // Restarting the countdown disables resend for another minute after a code
                        // was sent.
                        initCounter()
                    } else {
                        CommonUtil.showSnackBar(mContext, mView, response.body()!!.msg!!, R.color.colorRed)
                    }
                } else {
                    // Any non-2xx status gets a generic connection error rather than the body's
                    // message.
                    CommonUtil.showSnackBar(mContext, mView, getString(R.string.connection_error), R.color.colorRed)
                }
            }

            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                hideMyProgressBar()
                CommonUtil.handleException(mContext, t)
                t.printStackTrace()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops later ticks and onFinish from touching views of a destroyed activity.
        if (counter != null) {
            counter!!.cancel()
        }
    }

    private fun validAndActivePhone() {
        // If the code field fails validation, no request is sent and no progress bar is shown.
        if (Validation.checkEditTextError(ed_code)) {
            return
        }
        showMyProgressBar()
        RetroWeb.getClient.confirmPhone(
            mLanguagePrefManager.appLanguage!!, ed_code.text.toString(),
            phone
        ).enqueue(object : Callback<ProfileResponse> {
            override fun onFailure(call: Call<ProfileResponse>, t: Throwable) {

                hideMyProgressBar()
                CommonUtil.handleException(mContext, t)
                t.printStackTrace()
            }

            override fun onResponse(call: Call<ProfileResponse>, response: Response<ProfileResponse>) {
                hideMyProgressBar()
                if (response.isSuccessful) {
                    if (response.body()!!.isValue) {

                        startActivity(Intent(mContext, LoginDelegateActivity::class.java))
                        MyAnimations.animateDiagonal(mContext)
                        // finishAffinity closes this activity and the ones below it in the task,
                        // so back from the login screen does not return to the activation flow.
                        finishAffinity()
                    } else {
                        CommonUtil.showSnackBar(mContext, mView, response.body()!!.msg!!, R.color.colorRed)
                    }
                } else {
                    CommonUtil.showSnackBar(mContext, mView, getString(R.string.connection_error), R.color.colorRed)
                }
            }
        })

    }


}
