/*
 * Lets a delegate pay a financial debt by bank transfer, either for one order or for the whole
 * amount, by showing the target bank and uploading a receipt image. initializeComponents calls
 * initUi first, which reads the payment type, amount, order id and bank model from the intent,
 * then wires the image picker and the confirm button. The picker callback stores the receipt path
 * and builds imagePart. The confirm button calls a pay method only once a path is stored. Each pay
 * method sends a multipart request and closes the screen only when the server accepts the payment.
 */
package com.brareto.shameldelegate.ui.delegate.activities

import android.util.Log
import android.view.View

import com.brareto.shameldelegate.Base.ParentActivity
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.CommonUtil
import com.brareto.shameldelegate.Uitls.MyAnimations
import com.brareto.shameldelegate.Uitls.Validation
import com.brareto.shameldelegate.models.BankModel
import com.brareto.shameldelegate.models.BaseResponse
import com.brareto.shameldelegate.network.RetroWeb
import com.squareup.picasso.Picasso

import gun0912.tedimagepicker.builder.TedImagePicker

import java.io.File

import kotlinx.android.synthetic.main.activity_bank_details.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BankDetailsActivity : ParentActivity() {
    /**
     * Stays empty until the picker returns; the confirm handler treats a non-empty value as the
     * sign that imagePart has been built.
     */
    var realReceiptImagePath = ""
    var type = ""
    var price = ""
    var orderId = ""
    private var bankModel:BankModel?=null
    /**
     * Form part named "image" that holds the receipt file; it is set only in the picker callback
     * and read with !! by both pay methods.
     */
    private var imagePart: MultipartBody.Part? = null
    override fun onBackPressed() {
        super.onBackPressed()
        MyAnimations.animateSlideDown(mContext)
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_bank_details
    }

    override fun isRecycle(): Boolean {
        return false
    }

    override fun initializeComponents() {
        setTitle(getString(R.string.back_transfer))
        initUi()

        tv_image.setOnClickListener {
            TedImagePicker.with(this@BankDetailsActivity)
                .title(getString(R.string.personal_image))
                .backButton(R.drawable.close)
                .showCameraTile(false)
                .buttonBackground(R.drawable.border_primary_20)
                .buttonTextColor(R.color.white)
                .buttonText(getString(R.string.select))
                .errorListener { message -> Log.d("ted", "message: $message") }
                .start { uriphoto ->
                    card.visibility = View.VISIBLE
                    // A null path from the URI throws here and the picker result is dropped, so
                    // realReceiptImagePath and imagePart keep their previous values.
                    realReceiptImagePath =
                        CommonUtil.getPathFromUri(this@BankDetailsActivity, uriphoto)!!
                    Log.e("realPROFILEImagePath", realReceiptImagePath)
                    val file = File(realReceiptImagePath)
                    val requestBody = RequestBody.create(MediaType.parse("image/*"), file)
                    imagePart = MultipartBody.Part.createFormData("image", file.name, requestBody)

                    // The thumbnail loads from the picked URI rather than the resolved path and is
                    // scaled to 70 by 70 pixels.
                    Picasso.get().load(uriphoto).resize(70, 70).into(imageReceipt)
                }
        }

        bt_confirmPay.setOnClickListener {
            // Fields are checked in order: second bank name, owner name, account number. The first
            // one Validation flags ends the chain, so no request is sent.
            if (Validation.checkEditTextError(tv_bankName2)) {

            } else if (Validation.checkEditTextError(tv_accountOwnerName)) {

            } else if (Validation.checkEditTextError(tv_accountNumber)) {

            } else {
                // Any type other than the two handled values means the button does nothing once
                // the fields pass.
                when (type) {
                    "deptSinglePayment" -> {
                      if (realReceiptImagePath!= "")
                          paySingleDelegateFinancial()
                        else
                          CommonUtil.showSnackBar(mContext,mView,getString(R.string.must_select_receipt_image),R.color.colorRed)
                    }
                    "deptAllPayment" -> {
                        if (realReceiptImagePath!= "")
                            payAllDelegateFinancial()
                        else
                            CommonUtil.showSnackBar(mContext,mView,getString(R.string.must_select_receipt_image),R.color.colorRed)
                    }
                }
            }
        }
    }

    private fun initUi() {
        //type = deptSinglePayment or deptAllPayment
        type = intent.getStringExtra("type")!!
        // The amount is read only for the two payment types, and the order id only for a single
        // payment. For deptAllPayment, orderId stays "".
        if (type == "deptSinglePayment" || type=="deptAllPayment"){
            price = intent.getStringExtra("amount")!!
            tv_amount.text = price
            if (type=="deptSinglePayment")
                orderId = intent.getStringExtra("id")!!
        }
        // Every launch must pass a BankModel under "bankModel", or this cast fails.
        bankModel = intent.getSerializableExtra("bankModel") as BankModel
        Picasso.get().load(bankModel!!.image).into(bankImage)
        tv_bankName.text = bankModel!!.bankName
        tv_bankNumber.text = bankModel!!.accNumber
    }

    // Sends the bank transfer receipt for the whole amount
    private fun payAllDelegateFinancial() {
        showMyProgressBar()
        // The token is sent as "Bearer " followed by the stored user token, and "bank" is passed
        // as a fixed literal. The amount from the intent goes as price.
        RetroWeb.getClient
            .payAllFinancialBank("Bearer " + mSharedPrefManager.userData.token,
                mLanguagePrefManager.appLanguage!!,"bank", price, tv_accountOwnerName.text.toString(),
                    tv_bankName2.text.toString(),tv_accountNumber.text.toString(),imagePart!!)
            .enqueue(object : Callback<BaseResponse> {
                override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                    hideMyProgressBar()
                    // An unsuccessful HTTP status shows a generic connection error. A successful
                    // status with isValue false shows the server's own message instead.
                    if (response.isSuccessful){
                        if (response.body()!!.isValue){
                            CommonUtil.makeToast(mContext,response.body()!!.msg)
                            // The screen closes only on an accepted payment. A refusal keeps it
                            // open, with the form filled in, so the user can retry.
                            finish()
                            MyAnimations.animateZoom(mContext)
                        }else{
                            CommonUtil.showSnackBar(mContext,mView,response.body()!!.msg!!,R.color.colorRed)
                        }
                    }else{
                        CommonUtil.showSnackBar(mContext,mView,getString(R.string.connection_error),R.color.colorRed)
                    }
                }
                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                    // The progress bar is hidden in both callbacks, so it goes away whether the
                    // call fails or returns.
                    hideMyProgressBar()
                    CommonUtil.handleException(mContext, t)
                    t.printStackTrace()
                }
            })
    }

    // Sends the bank transfer receipt for a single order
    private fun paySingleDelegateFinancial() {
        showMyProgressBar()
        // The request has the same shape as the all-payment call, but it sends orderId in the slot
        // where that call sends price, naming the one order being paid.
        RetroWeb.getClient
            .paySingleFinancialBank("Bearer " + mSharedPrefManager.userData.token,
                mLanguagePrefManager.appLanguage!!,"bank",
                orderId, tv_accountOwnerName.text.toString(),
                tv_bankName2.text.toString(),tv_accountNumber.text.toString(),imagePart!!)
            .enqueue(object : Callback<BaseResponse> {
                override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                    hideMyProgressBar()
                    if (response.isSuccessful){
                        if (response.body()!!.isValue){
                            CommonUtil.makeToast(mContext,response.body()!!.msg)
                            finish()
                            MyAnimations.animateZoom(mContext)
                        }else{
                            CommonUtil.showSnackBar(mContext,mView,response.body()!!.msg!!,R.color.colorRed)
                        }
                    }else{
                        CommonUtil.showSnackBar(mContext,mView,getString(R.string.connection_error),R.color.colorRed)
                    }
                }
                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                    hideMyProgressBar()
                    CommonUtil.handleException(mContext, t)
                    t.printStackTrace()
                }
            })
    }
}
