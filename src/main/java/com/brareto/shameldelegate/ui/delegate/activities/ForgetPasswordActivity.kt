/*
 * First step of a password reset. It reads the phone the user typed and asks the server to start a
 * reset for it under the account type from the intent. On success it opens ForgetPassword2Activity
 * with the returned phone and the account type. Failures show a red snackbar carrying either the
 * server's message or a connection error.
 */
package com.brareto.shameldelegate.ui.delegate.activities

import android.content.Intent
import android.widget.Button
import android.widget.EditText

import com.brareto.shameldelegate.Base.ParentActivity
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.CommonUtil
import com.brareto.shameldelegate.Uitls.MyAnimations
import com.brareto.shameldelegate.Uitls.Validation
import com.brareto.shameldelegate.models.ForgetPasswordResponse
import com.brareto.shameldelegate.network.RetroWeb

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgetPasswordActivity : ParentActivity() {
        var accountType = ""
    override fun onBackPressed() {
        super.onBackPressed()
        MyAnimations.animateSlideDown(mContext)
    }
    override fun initializeComponents() {
         // Required extra: if it is missing, the !! throws when the screen starts.
         accountType = intent.getStringExtra("accountType")!!
        findViewById<Button>(R.id.bt_send).setOnClickListener {

            if (!Validation.checkEditTextError(findViewById(R.id.ed_phone)))
               // Any value other than "delegate" is sent as "trader", so the request only ever
               // carries one of these two.
               if (accountType=="delegate")  forgetPasswordPhone("delegate")
               else forgetPasswordPhone("trader")


        }
    }
    private fun forgetPasswordPhone(accountType:String) {
        showMyProgressBar()
        // The progress bar shown before the call is hidden in both callbacks, whatever the result.
        RetroWeb.getClient.forgetPassword(mLanguagePrefManager.appLanguage!!, findViewById<EditText>(R.id.ed_phone).text.toString(),accountType).enqueue(object : Callback<ForgetPasswordResponse> {
            override fun onFailure(call: Call<ForgetPasswordResponse>, t: Throwable) {
                hideMyProgressBar()
                CommonUtil.handleException(mContext, t)
                t.printStackTrace()
            }

            override fun onResponse(
                call: Call<ForgetPasswordResponse>,
                response: Response<ForgetPasswordResponse>
            ) {

                hideMyProgressBar()
                if (response.isSuccessful){
                    // value is compared as the string "1"; any other value, such as "0", counts as
                    // a refusal and shows the server's msg.
                    if (response.body()!!.value == "1") {

                        val intent = Intent(mContext, ForgetPassword2Activity::class.java)
                        // The phone passed on comes from the response, not from ed_phone;
                        // ForgetPassword2Activity later sends it together with the code and new
                        // password.
                        intent.putExtra("phone", response.body()!!.phone)
                        // This is the parameter, already mapped to "delegate" or "trader", not the
                        // raw intent extra.
                        intent.putExtra("accountType",accountType)
                        startActivity(intent)
                        MyAnimations.animateSlideUp(mContext)
                    } else CommonUtil.showSnackBar(
                        mContext,
                        findViewById(R.id.mView),
                        response.body()!!.msg,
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
        return R.layout.activity_forget_password
    }

    override fun isRecycle(): Boolean {
        return false
    }
}
