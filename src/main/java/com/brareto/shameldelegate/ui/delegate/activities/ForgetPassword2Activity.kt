/*
 * Second step of a password reset. It takes the phone passed in by the previous screen, checks the
 * code and new password the user typed, and sends them to the server's resetForgetPassword call. A
 * 60-second countdown locks the resend text while it runs and unlocks it at the end. The countdown
 * starts on entry and on each resend tap, and onDestroy cancels it. A positive server answer
 * clears the task and opens the login screen; otherwise the server message or a connection error
 * appears in a red snackbar.
 */
package com.brareto.shameldelegate.ui.delegate.activities

import android.content.Intent
import android.os.CountDownTimer
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.brareto.shameldelegate.Base.ParentActivity
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.CommonUtil
import com.brareto.shameldelegate.Uitls.MyAnimations
import com.brareto.shameldelegate.Uitls.Validation
import com.brareto.shameldelegate.models.BaseResponse
import com.brareto.shameldelegate.network.RetroWeb

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgetPassword2Activity : ParentActivity()  {
    var counter: CountDownTimer? = null
    var phone  = ""
    var accountType = ""
    override fun onBackPressed() {
        super.onBackPressed()
        MyAnimations.animateSlideDown(mContext)
    }
    override fun initializeComponents() {

        // Both extras are required: if either is missing, the !! throws and the screen fails to
        // start. ForgetPasswordActivity puts both before opening this screen.
        accountType = intent.getStringExtra("accountType")!!
        phone = intent.getStringExtra("phone")!!
        initCounter()

        findViewById<TextView>(R.id.text_resend).setOnClickListener { initCounter() }

        // The checks run in order, and each must return false before the next one runs. The code
        // field is checked first, then password length, then that both password fields match, so
        // only the first failing check stops the request.
        findViewById<Button>(R.id.bt_confirmPassword).setOnClickListener {
            if (!Validation.checkEditTextError(findViewById(R.id.ed_code)))
                if (!Validation.checkPasswordLength(findViewById(R.id.ed_password)))
                    if (!Validation.checkMatch(findViewById(R.id.ed_password),findViewById(R.id.ed_confirmPassword)))
                        resetForgetPassword()

        }
    }

    private fun initCounter() {
        // Disabling the resend text here means it cannot be tapped again until onFinish, so a new
        // timer is only created after the last one has ended.
        findViewById<TextView>(R.id.text_resend).isEnabled=false
        findViewById<TextView>(R.id.text_resend).setTextColor(resources.getColor(R.color.colorGray))
        // Runs for 60000 ms, with a tick every 1000 ms.
        counter = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {

                // Shown seconds are truncated by integer division: 59999 ms left shows 59.
                findViewById<TextView>(R.id.text_counter).text =
                    getString(R.string.you_can_resend_code_after) + ": "+ millisUntilFinished / 1000 + " " + getString(R.string.sec)
            }

            override fun onFinish() {

                findViewById<TextView>(R.id.text_counter).text = ""
                findViewById<TextView>(R.id.text_resend).setTextColor(resources.getColor(R.color.colorDarkGray))
                findViewById<TextView>(R.id.text_resend).isEnabled=true
            }
        }
        counter!!.start()
    }
    override fun onDestroy() {
        super.onDestroy()
        // Stops pending ticks, so onTick and onFinish do not touch the views of a destroyed
        // activity.
        if (counter != null) counter!!.cancel()
    }
    private fun resetForgetPassword() {
        showMyProgressBar()
        // Sends the app language, the phone from the intent, the new password and the code. The
        // progress bar is hidden in both callbacks, whatever the outcome.
        RetroWeb.getClient.resetForgetPassword(mLanguagePrefManager.appLanguage!!,phone,
            findViewById<EditText>(R.id.ed_password).text.toString(),findViewById<EditText>(R.id.ed_code).text.toString()).enqueue(object :
            Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                hideMyProgressBar()
                CommonUtil.handleException(mContext, t)
                t.printStackTrace()
            }

            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                hideMyProgressBar()
                if (response.isSuccessful){
                    // isValue decides success. A successful HTTP reply with isValue false shows
                    // the server's msg in red instead of leaving the screen.
                    if (response.body()!!.isValue) {
                        mToaster!!.makeToast(response.body()!!.msg)
                        val i = Intent(mContext, LoginDelegateActivity::class.java)
                        // Clearing the task leaves the login screen as the only one, so pressing
                        // back cannot return to either reset screen.
                        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(i)
                    } else CommonUtil.showSnackBar(
                        mContext,
                        findViewById(R.id.mView),
                        response.body()!!.msg!!,
                        R.color.colorRed
                    )
                }else CommonUtil.showSnackBar(
                    mContext,
                    findViewById(R.id.mView),
                    getString(R.string.connection_error),
                    R.color.colorRed
                )
            }

        })
    }
    override fun getLayoutResource(): Int {
        return R.layout.activity_forget_password2
    }


    override fun isRecycle(): Boolean {
        return false
    }
}
