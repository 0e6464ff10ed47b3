/*
 * Lets the user pick how to pay: by bank, online or from the wallet. initUi copies the intent
 * extras into the fields type, price, orderId and fromWallet. The confirm button's handler in
 * uiAction reads those fields when clicked and routes on them. A bank choice forwards the same
 * extras to a bank screen and closes this one. An online choice only shows a "not available"
 * snackbar. A wallet choice calls one of two wallet payment requests, each of which closes the
 * screen when the server reports success.
 */
package com.brareto.shameldelegate.ui.common.activities

import android.content.Intent
import android.util.Log
import android.view.View

import com.brareto.shameldelegate.Base.ParentActivity
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.CommonUtil
import com.brareto.shameldelegate.Uitls.MyAnimations
import com.brareto.shameldelegate.models.BaseResponse
import com.brareto.shameldelegate.network.RetroWeb
import com.brareto.shameldelegate.ui.delegate.activities.BankAccountsActivity
import com.brareto.shameldelegate.ui.delegate.activities.BanksPayIndebtednessActivity

import kotlinx.android.synthetic.main.activity_payment_type.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaymentTypeActivity : ParentActivity() {
    /**
     * Payment flow key: "deptSinglePayment" and "deptAllPayment" select the debt flows, and any
     * other value sends a bank choice to BankAccountsActivity and makes a wallet choice do
     * nothing.
     */
    var type = ""
    /**
     * Stays "" unless type is one of the two debt flows; orderId stays "" unless type is
     * "deptSinglePayment".
     */
    var price = ""
    var orderId = ""
    var fromWallet: Boolean = false

    override fun getLayoutResource(): Int = R.layout.activity_payment_type

    override fun isRecycle(): Boolean = false

    override fun onBackPressed() {
        super.onBackPressed()
        MyAnimations.animateSlideDown(mContext)
    }

    override fun initializeComponents() {
        title = getString(R.string.select_payment)
        initUi()
        uiAction()
    }

    private fun initUi() {
        // The "type" extra is required, while "amount" and "id" are read only for the debt flows
        // that carry them.
        type = intent.getStringExtra("type")!!
        if (type == "deptSinglePayment" || type == "deptAllPayment") {
            price = intent.getStringExtra("amount")!!
            Log.e("amount", price)
            if (type == "deptSinglePayment") {
                orderId = intent.getStringExtra("id")!!
            }
        }
        // The wallet option is only offered when not opened from the wallet
        fromWallet = intent.getBooleanExtra("wallet", false)
        if (!fromWallet) radio_wallet.visibility = View.VISIBLE
    }

    private fun uiAction() {
        bt_confirmPay.setOnClickListener {
            // The radio buttons are checked in the order bank, online, wallet, so if none is
            // checked a click does nothing.
            if (radio_bank.isChecked()) {
                when (type) {
                    "deptSinglePayment", "deptAllPayment" -> {
                        val intent = Intent(mContext, BanksPayIndebtednessActivity::class.java)
                        intent.putExtra("type", type)
                        // Empty values are not forwarded, so "deptAllPayment" passes type and
                        // amount but no id.
                        if (price != "")
                            intent.putExtra("amount", price)
                        if (orderId != "")
                            intent.putExtra("id", orderId)
                        startActivity(intent)
                        MyAnimations.animateSlideUp(mContext)
                        // Finishing removes this screen, so going back from the bank screen does
                        // not return here.
                        finish()
                    }
                    else -> {
                        var intent = Intent(mContext, BankAccountsActivity::class.java)
                        startActivity(intent)
                        MyAnimations.animateSlideUp(mContext)
                        finish()
                    }
                }
            } else if (radio_online.isChecked()) {
                CommonUtil.showSnackBar(mContext, mView, getString(R.string.not_available), R.color.colorRed)
            } else if (radio_wallet.isChecked()) {
                // Only the two debt flows have a wallet action; any other type leaves the click
                // without effect.
                when (type) {
                    "deptAllPayment" -> {
                        payAllDelegateFinancial()
                    }
                    "deptSinglePayment" -> {
                        paySingleDelegateFinancial()

                    }
                }
            }
        }
    }


    /**
     * Pays the whole debt from the wallet, sending the bearer token, the saved app language and
     * the method "wallet" but no amount or order id.
     */
    private fun payAllDelegateFinancial() {
        showMyProgressBar()
        RetroWeb.getClient.payAllFinancialWallet(
            "Bearer " + mSharedPrefManager.getUserData()!!.token,
            mLanguagePrefManager.getAppLanguage()!!, "wallet"
        ).enqueue(object :
            Callback<BaseResponse> {
            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                hideMyProgressBar()
                // There are three outcomes: an HTTP error shows a connection error, a body whose
                // value is false shows the server's message and keeps the screen open, and true
                // shows a toast and closes the screen.
                if (response.isSuccessful) {
                    if (response.body()!!.isValue()!!) {
                        CommonUtil.makeToast(mContext, response.body()!!.getMsg())
                        finish()
                    } else CommonUtil.showSnackBar(mContext, mView, response.body()!!.getMsg()!!, R.color.colorRed)
                } else CommonUtil.showSnackBar(mContext, mView, getString(R.string.connection_error), R.color.colorRed)

            }

            // A call that fails before any response, as on a network or parse error, hides the
            // progress bar and leaves the message to CommonUtil.handleException.
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                hideMyProgressBar()
                CommonUtil.handleException(mContext, t)
                t.printStackTrace()
            }
        })
    }

    /**
     * Same flow as payAllDelegateFinancial, but it passes orderId so only that order is paid; this
     * path is reached only when type is "deptSinglePayment", where orderId was read from the
     * intent.
     */
    private fun paySingleDelegateFinancial() {
        showMyProgressBar()
        RetroWeb.getClient.paySingleFinancialWallet(
            "Bearer " + mSharedPrefManager.getUserData()!!.token,
            mLanguagePrefManager.getAppLanguage()!!, orderId, "wallet"
        ).enqueue(object :
            Callback<BaseResponse> {
            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                hideMyProgressBar()
                if (response.isSuccessful) {
                    if (response.body()!!.isValue()!!) {
                        CommonUtil.makeToast(mContext, response.body()!!.getMsg())
                        finish()
                    } else CommonUtil.showSnackBar(mContext, mView, response.body()!!.getMsg()!!, R.color.colorRed)
                } else CommonUtil.showSnackBar(mContext, mView, getString(R.string.connection_error), R.color.colorRed)

            }

            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                hideMyProgressBar()
                CommonUtil.handleException(mContext, t)
                t.printStackTrace()
            }
        })
    }
}
