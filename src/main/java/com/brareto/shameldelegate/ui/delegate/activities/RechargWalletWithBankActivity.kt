/*
 * Lets the delegate top up a wallet by bank transfer: it shows the chosen bank, collects a receipt
 * image and the transfer details, and sends them as a multipart request. initializeComponents
 * fills the bank views from the "bankModel" extra and then calls uiAction to wire the submit
 * button and the image picker. The picker callback stores the receipt path and the multipart image
 * part, and chargeWallet needs both of them. A successful server reply shows the message as a
 * toast and closes the screen. A refusal or an error leaves the user on the form with a red
 * snackbar.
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
import kotlinx.android.synthetic.main.activity_recharg_wallet_with_bank.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RechargWalletWithBankActivity : ParentActivity() {

    /**
     * Assigned in initializeComponents. chargeWallet does nothing at all while this is still null.
     */
    private var bankModel: BankModel? = null

    override fun onBackPressed() {
        super.onBackPressed()
        MyAnimations.animateSlideDown(mContext)
    }

    override fun initializeComponents() {
        title = getString(R.string.back_transfer)
        // The cast throws if the "bankModel" extra is missing, before any view is filled.
        bankModel = intent.getSerializableExtra("bankModel") as BankModel

        Picasso.get().load(bankModel!!.image).into(bankImage)
        tv_bankName.text = bankModel!!.bankName
        tv_bankNumber.text = bankModel!!.accNumber


        uiAction()
    }

    override fun getLayoutResource(): Int = R.layout.activity_recharg_wallet_with_bank
    override fun isRecycle(): Boolean = false


    private fun uiAction() {
        bt_confirmPay.setOnClickListener {
           chargeWallet()
        }

        tv_image.setOnClickListener {
            TedImagePicker.with(this)
                .title(getString(R.string.personal_image))
                .backButton(R.drawable.close)
                .showCameraTile(false)
                .buttonBackground(R.drawable.border_primary_20)
                .buttonTextColor(R.color.white)
                .buttonText(getString(R.string.select))
                .errorListener { message -> Log.d("ted", "message: $message") }
                .start { uri ->
                    card.visibility = View.VISIBLE
                    // The !! throws if the picked uri cannot be resolved to a file path. The path
                    // is assigned before imagePart, which chargeWallet relies on.
                    realReceiptImagePath = CommonUtil.getPathFromUri(this, uri)!!
                    Log.e("realPROFILEImagePath", realReceiptImagePath)
                    val f = File(realReceiptImagePath)
                    // The receipt goes under the form field "image", with the file's own name and
                    // a generic image media type.
                    val reqFile = RequestBody.create(MediaType.parse("image/*"), f)
                    imagePart = MultipartBody.Part.createFormData("image", f.name, reqFile)
                    // This only previews the receipt as a 70x70 thumbnail. The upload uses the
                    // file part built above.
                    Picasso.get().load(uri).resize(70, 70)
                        .into(imageReceipt)
                }


        }

    }









    /**
     * Assigned only by the picker callback, together with realReceiptImagePath. The non-empty path
     * check in chargeWallet is therefore what guards the imagePart!! in the request.
     */
    private var imagePart: MultipartBody.Part? = null
    /**
     * An empty string means no receipt has been picked yet.
     */
    var realReceiptImagePath: String = ""
    /**
     * Checks run in a fixed order: bank present, receipt picked, then bank name, owner name,
     * account number and amount. The request is sent only when every check passes.
     */
    private fun chargeWallet() {
        if (bankModel != null) {
            // With no receipt picked, the else branch shows a red snackbar asking for the receipt
            // image, and the text fields are not checked.
            if (realReceiptImagePath != "") {
                // The negation means checkEditTextError returns true on a bad field, and a true
                // result stops the chain at that field.
                if (!Validation.checkEditTextError(tv_bankName2)) {
                    if (!Validation.checkEditTextError(tv_accountOwnerName)) {
                        if (!Validation.checkEditTextError(tv_accountNumber)) {
                            if (!Validation.checkEditTextError(tv_amount)) {
                                // The progress bar is hidden again in both onResponse and
                                // onFailure, so every outcome clears it.
                                showMyProgressBar()
                                // The token is sent as a Bearer authorization value. The amount
                                // goes as the raw text from the field, without any parsing here.
                                RetroWeb.getClient.chargeWallet(
                                    "Bearer " + mSharedPrefManager.userData.token,
                                    mLanguagePrefManager.appLanguage!!,
                                    tv_bankName2.text.toString(),
                                    tv_accountOwnerName.text.toString(),
                                    tv_accountNumber.text.toString(),
                                    tv_amount.text.toString(),imagePart!!
                                ).enqueue(object : Callback<BaseResponse> {
                                    override fun onResponse(
                                        call: Call<BaseResponse>,
                                        response: Response<BaseResponse>
                                    ) {
                                        hideMyProgressBar()
                                        // There are three outcomes. A 2xx reply with isValue true
                                        // shows a toast and leaves the screen. A 2xx reply with
                                        // isValue false shows the server's message in red. Any
                                        // non-2xx reply shows the generic connection error.
                                        if (response.isSuccessful) {
                                            if (response.body()!!.isValue) {
                                                CommonUtil.makeToast(
                                                    mContext,
                                                    response.body()!!.msg
                                                )
                                                // Closing through onBackPressed also plays the
                                                // slide-down exit animation.
                                                onBackPressed()
                                            } else
                                                CommonUtil.showSnackBar(
                                                    mContext,
                                                    mView,
                                                    response.body()!!.msg!!,
                                                    R.color.colorRed
                                                )
                                        } else {
                                            CommonUtil.showSnackBar(
                                                mContext,
                                                mView,
                                                getString(R.string.connection_error),
                                                R.color.colorRed
                                            )
                                        }
                                    }

                                    // Network or conversion failures land here and are passed to
                                    // CommonUtil.handleException after the progress bar is hidden.
                                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                                        hideMyProgressBar()
                                        CommonUtil.handleException(mContext, t)
                                        t.printStackTrace()
                                    }

                                })

                            }

                        }

                    }

                }

            } else
                CommonUtil.showSnackBar(
                    mContext,
                    mView,
                    getString(R.string.must_select_receipt_image),
                    R.color.colorRed
                )
        }
    }
}
