/*
 * Shows the bank accounts for the signed-in user's country. initializeComponents sets the title
 * and fires a single getBanks request, so the list loads once per activity creation. The Retrofit
 * callback hides the progress bar, shows the empty-state layout when the list is empty, and binds
 * BankAccountAdapter.
 */
package com.brareto.shameldelegate.ui.delegate.activities

import android.view.View
import com.brareto.shameldelegate.Base.ParentActivity
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.CommonUtil
import com.brareto.shameldelegate.Uitls.MyAnimations
import com.brareto.shameldelegate.models.BankResponse
import com.brareto.shameldelegate.network.RetroWeb
import com.brareto.shameldelegate.ui.delegate.adapters.BankAccountAdapter
import kotlinx.android.synthetic.main.activity_bank_accounts.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BankAccountsActivity : ParentActivity() {
    override fun onBackPressed() {
        super.onBackPressed()
        MyAnimations.animateSlideDown(mContext)
    }

    override fun initializeComponents() {

        setTitle(getString(R.string.financial_banks))

        getBanks()
    }

    // This Method for Get Bank Accounts of the user's country
    private fun getBanks() {

        showMyProgressBar()

        // The request is keyed by app language and the stored user's countryId, not by user;
        // appLanguage!! throws if no language is stored.
        RetroWeb.getClient.getBanks(mLanguagePrefManager.appLanguage!!, mSharedPrefManager.userData.countryId)
                .enqueue(object : Callback<BankResponse> {
                    override fun onResponse(call: Call<BankResponse>, response: Response<BankResponse>) {

                        hideMyProgressBar()

                        // An HTTP error or isValue false leaves the list hidden and shows no
                        // message, with only the progress bar removed.
                        if (response.isSuccessful) {

                            if (response.body()!!.isValue) {

                                // data!! throws if the server reports success but sends no data.
                                if (response.body()!!.data!!.isEmpty())
                                    layoutNoBanks.visibility = View.VISIBLE
                                else
                                    layoutNoBanks.visibility = View.GONE

                                rv_banks.adapter = BankAccountAdapter(mContext, response.body()!!.data!!)
                                rv_banks.visibility = View.VISIBLE
                            }

                        }
                    }

                    // Network or parsing errors end here; the progress bar is hidden so the screen
                    // does not stay blocked.
                    override fun onFailure(call: Call<BankResponse>, t: Throwable) {
                        hideMyProgressBar()
                        CommonUtil.handleException(mContext, t)
                        t.printStackTrace()

                    }


                })
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_bank_accounts
    }

    override fun isRecycle(): Boolean {
        return false
    }
}
