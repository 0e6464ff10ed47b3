/*
 * Shows the delegate's financial account, with the total orders price, the outstanding amount and
 * a list of orders fetched from the server. The data is fetched again on every resume, so
 * returning from the payment screen refreshes the figures. The reload flag marks that a first
 * response has arrived. After it, later fetches update the screen in place without the progress
 * bar or hiding the content. The settle-all button passes the displayed outstanding amount to
 * PaymentTypeActivity.
 */
package com.brareto.shameldelegate.ui.delegate.activities

import android.content.Intent
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.brareto.shameldelegate.Base.ParentActivity
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.CommonUtil
import com.brareto.shameldelegate.Uitls.MyAnimations
import com.brareto.shameldelegate.models.delegate.FinancialResponse
import com.brareto.shameldelegate.network.RetroWeb
import com.brareto.shameldelegate.ui.common.activities.PaymentTypeActivity
import com.brareto.shameldelegate.ui.delegate.adapters.FinancialAdapter
import kotlinx.android.synthetic.main.activity_financial_account.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FinancialAccountActivity : ParentActivity() {
    /**
     * Set to true only in onResponse, even for an error reply; after a failure the next resume
     * still shows the progress bar.
     */
    var reload = false

    override fun onBackPressed() {
        super.onBackPressed()
        MyAnimations.animateSlideDown(mContext)
    }

    override fun onResume() {
        super.onResume()
        // Also runs on the first resume after creation, so this is the initial load as well.
        getDelegateFinancial()
    }

    override fun initializeComponents() {
        setTitle(getString(R.string.financial_accounts))
        bt_settlementAll.setOnClickListener {
            // Compares the displayed text exactly with "0": for example "150" opens the payment
            // screen with amount "150", while "0" shows the green no-debt snackbar.
            if (tv_amountPayed.text.toString() != "0"){
                // The amount extra is the displayed text as a String, taken from the value the
                // last fetch put in tv_amountPayed.
                val intent = Intent(mContext, PaymentTypeActivity::class.java)
            intent.putExtra("wallet", false)
            intent.putExtra("type", "deptAllPayment")
                intent.putExtra("amount", tv_amountPayed.text.toString())
            startActivity(intent)
            MyAnimations.animateSwipeRight(mContext)
            }else{
                CommonUtil.showSnackBar(mContext,mView,getString(R.string.no_dept),R.color.colorGreen)
            }

        }

    }

    /**
     * With no network the no-internet layout is shown and no request is made; with a network it
     * is hidden again.
     */
    private fun  getDelegateFinancial()
    {
        if (CommonUtil.isNetworkAvailable(mContext)){
            lay_no_internet.visibility = ViewGroup.GONE
            // Only the first load hides the content and shows the progress bar; reloads keep the
            // old figures visible until new ones arrive.
            if (!reload){
                showMyProgressBar()
                containerLayout.visibility = ViewGroup.GONE
            }

            RetroWeb.getClient
                .delegateFinancial("Bearer " + mSharedPrefManager.userData.token, mLanguagePrefManager.appLanguage!!)
                .enqueue(object : Callback<FinancialResponse> {
                    // On failure the progress bar is hidden, but the container keeps its current
                    // visibility, so a failed first load leaves it hidden.
                    override fun onFailure(call: Call<FinancialResponse>, t: Throwable) {
                        hideMyProgressBar()
                        CommonUtil.handleException(mContext, t)
                        t.printStackTrace()
                    }
                    override fun onResponse(
                        call: Call<FinancialResponse>,
                        response: Response<FinancialResponse>
                    ) {
                        hideMyProgressBar()
                        reload = true
                        if (response.isSuccessful) {
                            if (response.body()!!.value) {
                                // The content becomes visible only when value is true; a false
                                // value on the first load leaves it hidden with just the snackbar.
                                containerLayout.visibility = ViewGroup.VISIBLE
                                tv_total.text = response.body()!!.data.totalOrdersPrice
                                // The settle-all button reads this field, so it always works from
                                // the most recent successful fetch.
                                tv_amountPayed.text = response.body()!!.data.totalOutcome

                                // A new layout manager and adapter are set on each fetch,
                                // replacing the previous list.
                                rv_financial.layoutManager = LinearLayoutManager(mContext)
                                rv_financial.adapter =
                                    FinancialAdapter(
                                        mContext,
                                        response.body()!!.data.orders
                                    )

                                rv_financial.visibility = ViewGroup.VISIBLE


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
        }else{
            // Without a network no request is made, and the content stays hidden until a later
            // resume finds a connection.
            lay_no_internet.visibility = ViewGroup.VISIBLE
            containerLayout.visibility = ViewGroup.GONE
        }

    }
    override fun getLayoutResource(): Int {
        return R.layout.activity_financial_account
    }

    override fun isRecycle(): Boolean {
        return false
    }


}
