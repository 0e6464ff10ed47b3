/*
 * Loads the terms and conditions text from the server in the app's current language and shows it
 * in a text view. The screen title is set first, and the request then runs asynchronously with the
 * progress bar shown. Each callback hides the progress bar before anything else. On a failed call
 * the exception handler runs; a non-2xx reply or an isValue false body produces a red snackbar.
 */
package com.brareto.shameldelegate.ui.common.activities

import com.brareto.shameldelegate.Base.ParentActivity
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.CommonUtil
import com.brareto.shameldelegate.Uitls.MyAnimations
import com.brareto.shameldelegate.models.AgreementsResponse
import com.brareto.shameldelegate.network.RetroWeb

import kotlinx.android.synthetic.main.activity_agreements.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AgreementsActivity : ParentActivity() {

    override fun onBackPressed() {
        super.onBackPressed()
        MyAnimations.animateSlideDown(mContext)
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_agreements
    }

    override fun initializeComponents() {
        // The title is set before the request starts, so the header is visible while the text
        // loads.
        title = getString(R.string.terms_conditions)
        getAgreementsText()
    }

    private fun getAgreementsText(){
        showMyProgressBar()
        // The non-null assertion throws if no app language has been stored yet.
        RetroWeb.getClient.agreements(mLanguagePrefManager.appLanguage!!)
            .enqueue(object : Callback<AgreementsResponse>{
                override fun onFailure(call: Call<AgreementsResponse>, t: Throwable) {
                    hideMyProgressBar()
                    // Network or parsing failures land here rather than in onResponse, so they
                    // never reach the snackbar branches below.
                    CommonUtil.handleException(mContext, t)
                    t.printStackTrace()
                }

                override fun onResponse(
                    call: Call<AgreementsResponse>,
                    response: Response<AgreementsResponse>
                ) {
                    hideMyProgressBar()
                    if (response.isSuccessful){
                        if (response.body()!!.isValue){
                            // Shows only the terms field of the response data, replacing whatever
                            // the layout displayed before.
                            tv_agreement.text = response.body()!!.data.terms
                        }else{
                            CommonUtil.showSnackBar(mContext, mView,
                                response.body()!!.msg!!, R.color.colorRed)
                        }
                    }else{
                        CommonUtil.showSnackBar(mContext, mView,
                            getString(R.string.connection_error), R.color.colorRed)
                    }
                }
            })
    }

}
