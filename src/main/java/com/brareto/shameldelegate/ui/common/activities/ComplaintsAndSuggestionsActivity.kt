/*
 * A screen where the user sends a suggestion made of a phone number, a title and details.
 * ParentActivity supplies the layout through getLayoutResource and then calls
 * initializeComponents, which wires the send button. Pressing it validates the three fields and
 * posts them through RetroWeb in the current app language. A response whose isValue is true opens
 * SuccessActivity and closes this form; any other outcome leaves the form open and shows a red
 * snackbar.
 */
package com.brareto.shameldelegate.ui.common.activities

import android.content.Intent

import com.brareto.shameldelegate.Base.ParentActivity
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.CommonUtil
import com.brareto.shameldelegate.Uitls.MyAnimations
import com.brareto.shameldelegate.Uitls.Validation
import com.brareto.shameldelegate.models.BaseResponse
import com.brareto.shameldelegate.network.RetroWeb

import kotlinx.android.synthetic.main.activity_complaints_and_suggestions.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ComplaintsAndSuggestionsActivity  : ParentActivity() {

    /**
     * The slide-down animation runs after the default back handling has finished the activity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        MyAnimations.animateSlideDown(mContext)
    }
    override fun getLayoutResource(): Int {
       return  R.layout.activity_complaints_and_suggestions
    }

    override fun isRecycle(): Boolean {
        return false
    }

    override fun initializeComponents() {
        title = getString(R.string.suggestions)
        bt_send.setOnClickListener {
            sentSuggestions()
        }
    }

    private fun sentSuggestions() {
        // Each Validation check returns true when its field is invalid. The || chain stops at the
        // first invalid field, so later fields are not checked on that tap.
        if (Validation.checkPhoneLength(ed_phone) || Validation.checkEditTextError(ed_title)
            ||
            Validation.checkEditTextError(ed_details)
        )
            return
        // The progress bar is shown before the request is enqueued, and both callbacks hide it.
        showMyProgressBar()
        RetroWeb.getClient.suggestions(mLanguagePrefManager.appLanguage!!,ed_title.text.toString(),
            ed_phone.text.toString(),ed_details.text.toString())
            .enqueue(object : Callback<BaseResponse>{
                override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                    hideMyProgressBar()
                    // A non-2xx reply shows the generic connection error, while a 2xx reply with
                    // isValue false shows the server's msg.
                    if (response.isSuccessful)
                        if (response.body()!!.isValue){
                            startActivity(Intent(mContext,SuccessActivity::class.java))
                            // Finishing the form means going back from SuccessActivity does not
                            // return to the filled-in form.
                            finish()

                        }else CommonUtil.showSnackBar(mContext, mView,
                            response.body()!!.msg!!, R.color.colorRed)
                    else CommonUtil.showSnackBar(mContext, mView, getString(R.string.connection_error),
                        R.color.colorRed)
                }

                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                    hideMyProgressBar()
                    CommonUtil.handleException(mContext, t)
                    t.printStackTrace()
                }

            })

    }
}
