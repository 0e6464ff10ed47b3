/*
 * Fetches the bill for one order and fills the bill detail views from the response.
 * initializeComponents reads the "orderId" extra first, because getBillDetails sends it with the
 * request. The content container stays hidden until a successful response with isValue true. Any
 * other outcome leaves it hidden and reports an error instead: a snackbar or the shared exception
 * handler.
 */
package com.brareto.shameldelegate.ui.delegate.activities

import android.view.View

import com.brareto.shameldelegate.Base.ParentActivity
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.CommonUtil
import com.brareto.shameldelegate.Uitls.MyAnimations
import com.brareto.shameldelegate.models.BillResponse
import com.brareto.shameldelegate.network.RetroWeb
import com.brareto.shameldelegate.ui.delegate.adapters.BillProductAdapter

import kotlinx.android.synthetic.main.activity_bill_details.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BillDetailsActivity : ParentActivity() {


    var orderId = ""
    override fun onBackPressed() {
        super.onBackPressed()
        MyAnimations.animateSlideDown(mContext)
    }

    override fun initializeComponents() {
        setTitle(getString(R.string.bill_details))

        // The "orderId" extra is required: the non-null assertion throws if the intent lacks it.
        orderId = intent.getStringExtra("orderId")!!

        getBillDetails()
    }

    private fun getBillDetails() {
        // Hidden before loading so that no empty placeholders show while the request runs. It is
        // made visible again only on the success path.
        nestedLayout.visibility = View.GONE
        showMyProgressBar()
        // The stored user token is sent with a "Bearer " prefix, followed by the app language and
        // the order id.
        RetroWeb.getClient.orderBill("Bearer "+mSharedPrefManager.userData.token,
            mLanguagePrefManager.appLanguage!!, orderId)
            .enqueue(object : Callback<BillResponse> {
                override fun onResponse(
                    call: Call<BillResponse>,
                    response: Response<BillResponse>
                ) {
                    // The progress bar is hidden before any branching, so it is cleared on every
                    // response outcome.
                    hideMyProgressBar()
                    if (response.isSuccessful) {
                        if (response.body()!!.isValue) {
                            val data = response.body()!!.data

                            nestedLayout.visibility = View.VISIBLE

                            // Labelled rows are built as the localized label, a single space, then
                            // the value. For example, the bill number row shows the bill_number
                            // string, " ", then data.billNumber.
                            tv_unifiedNumber.text = getString(R.string.unified_number) + " " + data.seller.phone
                            tv_branchName.text = getString(R.string.branch_name) + " " + data.seller.branch
                            tv_billNumber.text = getString(R.string.bill_number) + " " + data.billNumber
                            tv_billDate.text = getString(R.string.bill_date) + " " + data.billDate
                            tv_orderTime.text = getString(R.string.order_time) + " " + data.orderTime
                            // Delivery time and the price and cost fields further down are shown
                            // as raw server strings with no label prefix.
                            tv_deliveryTime.text = data.deliveryTime

                            // The bill's item list feeds the product rows, and the list view is
                            // shown only after its adapter is set.
                            rv_billOrders.adapter = BillProductAdapter(mContext, data.items)
                            rv_billOrders.visibility = View.VISIBLE

                            tv_productNumber.text = getString(R.string.product_number) + " " + data.itemCount
                            tv_totalPrice.text = data.totalPrice

                            tv_paymentWay.text =  getString(R.string.payment_way) + " " + data.paymentType

                            tv_deliveryCost.text = data.shippingPrice
                            tv_shoppingCost.text = data.shoppingValue
                            tv_valueAdded.text = data.tax
                            tv_totalCost.text = data.totalAmount
                            tv_taxNumber.text = getString(R.string.tax_number) + " " + data.taxNumber

                        }else{
                            // The server's own message is shown in red. The non-null assertion
                            // throws if msg is null.
                            CommonUtil.showSnackBar(mContext, mView,
                                response.body()!!.msg!!, R.color.colorRed)
                        }
                    }else{
                        // A non-2xx response shows the generic connection error string rather than
                        // any server text.
                        CommonUtil.showSnackBar(mContext, mView,
                            getString(R.string.connection_error), R.color.colorRed)
                    }
                }

                // Transport failures go to the shared exception handler. The content layout stays
                // hidden.
                override fun onFailure(call: Call<BillResponse>, t: Throwable) {
                    hideMyProgressBar()
                    CommonUtil.handleException(mContext, t)
                    t.printStackTrace()
                }

            })
    }

    override fun isRecycle(): Boolean {
        return false
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_bill_details
    }
}
