/*
 * Confirms a phone-number change by sending a code the user types to the server, and lets them ask
 * for a resend only after a 60-second wait. initializeComponents starts the countdown at once and
 * wires the resend and confirm buttons. Confirm validates the code field, then calls
 * confirmReplacePhone with the stored bearer token and app language. On a valid reply, the
 * returned profile is saved with the existing token and the activity closes; otherwise a red
 * snackbar shows the error.
 */
package com.brareto.shameldelegate.ui.common.activities

import android.os.CountDownTimer

import com.brareto.shameldelegate.Base.ParentActivity
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.CommonUtil
import com.brareto.shameldelegate.Uitls.MyAnimations
import com.brareto.shameldelegate.Uitls.Validation
import com.brareto.shameldelegate.models.ProfileResponse
import com.brareto.shameldelegate.models.UserModel
import com.brareto.shameldelegate.network.RetroWeb

import kotlinx.android.synthetic.main.activity_activation_change_phone.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ActivationChangePhoneActivity : ParentActivity() {

    /**
     * Holds the running countdown so onDestroy can cancel it; it stays null until
     * initializeComponents starts the first one.
     */
    var counter : CountDownTimer? = null

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the default back handling, so the slide-down transition applies to the
        // closing activity.
        MyAnimations.animateSlideDown(mContext)
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_activation_change_phone
    }

    override fun initializeComponents() {

        initCounter()

        // Tapping resend only restarts the countdown, and the countdown disables this button again
        // until its onFinish runs.
        text_resend.setOnClickListener { initCounter() }

        bt_confirm.setOnClickListener {
            validAndActivePhone()
        }

    }

    // Disables resending for 60 seconds and shows the remaining time
    private fun initCounter(){
        text_resend.isEnabled = false
        text_resend.setTextColor(resources.getColor(R.color.colorGray))
        // Ticks every 1000 ms over 60000 ms; for example, with 42500 ms left, integer division
        // shows 42 seconds.
        counter = object : CountDownTimer(60000, 1000){
            override fun onTick(millisUntilFinished: Long) {
                text_counter.text = getString(R.string.you_can_resend_code_after) +
                        ": " + millisUntilFinished/1000 + " " +
                        getString(R.string.sec)
            }

            override fun onFinish() {
                // Clearing the text and restoring the darker colour shows that resend is available
                // again.
                text_counter.text = ""
                text_resend.setTextColor(resources.getColor(R.color.colorDarkGray))
                text_resend.isEnabled = true
            }
        }.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops onTick from writing to the views of a destroyed activity.
        counter?.cancel()
    }

    private fun validAndActivePhone(){

        // Returns before the progress bar is shown or any request is sent when checkEditTextError
        // flags the code field.
        if (Validation.checkEditTextError(ed_code))
            return

        showMyProgressBar()
        RetroWeb.getClient.confirmReplacePhone("Bearer ${mSharedPrefManager.userData.token}",
            mLanguagePrefManager.appLanguage!!, ed_code.text.toString()).enqueue(object : Callback<ProfileResponse>{
            override fun onFailure(call: Call<ProfileResponse>, t: Throwable) {
                hideMyProgressBar()
                CommonUtil.handleException(mContext, t)
                t.printStackTrace()
            }

            override fun onResponse(call: Call<ProfileResponse>, response: Response<ProfileResponse>) {
                hideMyProgressBar()
                // A non-2xx reply gets the generic connection error, while a 2xx body with isValue
                // false shows the server's own msg.
                if (response.isSuccessful){
                    if (response.body()!!.isValue){
                        saveProfileData(response.body()!!.data, mSharedPrefManager.userData.token)
                        finish()
                    }else{
                        CommonUtil.showSnackBar(mContext, mView, response.body()!!.msg!!, R.color.colorRed)
                    }
                }else{
                    CommonUtil.showSnackBar(mContext, mView, getString(R.string.connection_error), R.color.colorRed)
                }
            }
        })
    }

    /**
     * Rebuilds the user from the response fields but puts the given token in the last slot, so the
     * stored session token is kept.
     */
    private fun saveProfileData(userModel: UserModel, token: String){
        mSharedPrefManager.setUserData(UserModel(userModel.id, userModel.name, userModel.phone,
            userModel.email, userModel.lat, userModel.lng,
            userModel.countryId, userModel.countryTitle,
            userModel.cityId, userModel.cityTitle,
            userModel.lang, userModel.avatar,
            userModel.online, token
        ))
    }

}
