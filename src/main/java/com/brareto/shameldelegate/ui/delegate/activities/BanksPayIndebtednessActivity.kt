/*
 * Shows the banks returned by the server for the user's country and forwards the chosen bank to
 * BankDetailsActivity, together with the payment context this screen was started with.
 * initializeComponents reads the intent extras before it starts the request, so type, price and
 * orderId are ready by the time a row can be tapped. The response fills banksList and the adapter
 * from the same list, so positions in onItemClick index the rows the user sees. The screen
 * finishes after launching the details screen.
 */
package com.brareto.shameldelegate.ui.delegate.activities

import android.content.Intent
import android.view.View

import com.brareto.shameldelegate.Base.ParentActivity
import com.brareto.shameldelegate.Listeners.OnItemClickListener
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.CommonUtil
import com.brareto.shameldelegate.Uitls.MyAnimations
import com.brareto.shameldelegate.models.BankModel
import com.brareto.shameldelegate.models.BankResponse
import com.brareto.shameldelegate.models.OptionSelectedModel
import com.brareto.shameldelegate.network.RetroWeb
import com.brareto.shameldelegate.ui.delegate.adapters.BankIndebtednessAdapter

import kotlinx.android.synthetic.main.activity_banks_pay_indebtedness.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BanksPayIndebtednessActivity : ParentActivity(), OnItemClickListener {


    /**
     * Set from the "type" extra and passed on unchanged. price and orderId stay empty strings
     * unless the type is one of the debt payment values checked in initUi.
     */
    var type = ""
    var price = ""
    var orderId = ""
    var banksList = ArrayList<BankModel>()
    override fun onBackPressed() {
        super.onBackPressed()
        MyAnimations.animateSlideDown(mContext)
    }
    //init activity ui
    override fun initializeComponents() {
        setTitle(getString(R.string.financial_banks))

        initUi()

        getBanks()

    }

    private fun initUi() {
        // The "type" extra is required: the non-null assertion throws if the intent lacks it.
        type = intent.getStringExtra("type")!!

        // Only the two debt payment types read "amount", and only "deptSinglePayment" also reads
        // "id". Any other type leaves both fields empty.
        if (type == "deptSinglePayment" || type == "deptAllPayment") {
            price = intent.getStringExtra("amount")!!

            if (type == "deptSinglePayment") {
                orderId = intent.getStringExtra("id")!!
            }
        }

    }

    //region getBanks
    private fun getBanks() {
        showMyProgressBar()
        // The bank list is filtered by the app language and the stored user's country id. No auth
        // token is sent here.
        RetroWeb.getClient.getBanks(mLanguagePrefManager.appLanguage!!, mSharedPrefManager.userData.countryId)
            .enqueue(object : Callback<BankResponse>{
                override fun onResponse(call: Call<BankResponse>, response: Response<BankResponse>) {
                    hideMyProgressBar()
                    if (response.isSuccessful)
                    {
                        // If the response is not successful or isValue is false, only the progress
                        // bar is hidden, and the list and empty-state layout keep their initial
                        // visibility.
                        if (response.body()!!.isValue)
                        {
                            banksList = response.body()!!.data
                            // The empty-state layout appears only when the server returns zero
                            // banks. The list view is still shown, empty.
                            layoutNoBanks.visibility = if (banksList.isEmpty()) View.VISIBLE else View.GONE
                            val adapter = BankIndebtednessAdapter(mContext, banksList)
                            adapter.setOnItemClickListener(this@BanksPayIndebtednessActivity)
                            rv_banks.adapter = adapter
                            rv_banks.visibility = View.VISIBLE
                        }
                    }
                }

                override fun onFailure(call: Call<BankResponse>, t: Throwable) {
                    hideMyProgressBar()
                    CommonUtil.handleException(mContext,t)
                    t.printStackTrace()
                }

            })
    }
    //endregion

    override fun isRecycle(): Boolean {
        return false
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_banks_pay_indebtedness
    }

    override fun onItemClick(mview: View, position: Int) {
        val intent = Intent(mContext, BankDetailsActivity::class.java)
        intent.putExtra("bankModel", banksList[position])
        intent.putExtra("type", type)
        // An empty string means "not provided", so the extra is left out. For example, type
        // "deptAllPayment" forwards the amount but no id.
        if (price != "") {
            intent.putExtra("amount", price)
        }
        if (orderId != "") {
            intent.putExtra("id", orderId)
        }
        startActivity(intent)
        MyAnimations.animateSlideUp(mContext)
        // Finishing here means that pressing back on the details screen does not return to this
        // list.
        finish()
    }

    override fun selectOptions(option: OptionSelectedModel) {
    }
}
