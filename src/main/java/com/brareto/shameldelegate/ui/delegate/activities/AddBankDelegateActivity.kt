/*
 * Lets the signed-in user add a new bank account or edit an existing one, choosing the mode from
 * the "type" intent extra. initializeComponents reads that extra, fills the fields from the passed
 * BankModel when editing, and wires the image picker and the submit button. The picker callback
 * sets realBankImagePath and imagePart together, and both submit paths read them later: adding
 * requires a picked image, while editing attaches one only if the user picked one. Every request
 * shows the progress bar first and hides it in both callbacks. When the server's flag reports
 * success, the screen finishes with a slide-down animation; otherwise a red snackbar explains the
 * failure.
 */
package com.brareto.shameldelegate.ui.delegate.activities

import android.util.Log
import android.view.View

import com.brareto.shameldelegate.Base.ParentActivity
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.CommonUtil.Companion.getPathFromUri
import com.brareto.shameldelegate.Uitls.CommonUtil.Companion.handleException
import com.brareto.shameldelegate.Uitls.CommonUtil.Companion.showSnackBar
import com.brareto.shameldelegate.Uitls.MyAnimations.Companion.animateSlideDown
import com.brareto.shameldelegate.Uitls.Validation.Companion.checkEditTextError
import com.brareto.shameldelegate.models.BankModel
import com.brareto.shameldelegate.models.BaseResponse
import com.brareto.shameldelegate.network.RetroWeb
import com.squareup.picasso.Picasso

import gun0912.tedimagepicker.builder.TedImagePicker
import gun0912.tedimagepicker.builder.type.ButtonGravity

import java.io.File

import kotlinx.android.synthetic.main.activity_add_bank_delegate.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddBankDelegateActivity : ParentActivity() {
    /**
     * Set once from the intent; only the exact value "add" routes the button to addNewBank, and
     * any other value goes to editBank.
     */
    var type: String =""
    /**
     * Filled only in edit mode, yet editBank dereferences it for the record id, so the edit path
     * depends on the "model" extra being present.
     */
    var bankModel: BankModel? = null
    /**
     * Stays empty until an image is picked, and the empty string is the signal for "no new image":
     * addNewBank rejects the request, while editBank switches to the endpoint without an image
     * part.
     */
    var realBankImagePath = ""
    /**
     * Assigned in the same picker callback that sets realBankImagePath, so a non-empty path
     * implies this part is set and the later !! calls hold.
     */
    private var imagePart: MultipartBody.Part? = null


    /**
     * The slide-down transition runs after the default back handling has started closing the
     * screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        animateSlideDown(mContext)
    }

    override fun initializeComponents() {
        val title = getString(R.string.add_bank_account)
        setTitle(title)
        // A missing "type" extra throws here, so every caller must supply it.
        type = intent.getStringExtra("type")!!
        if (type == "edit") {
            // The nullable cast lets an absent extra become null, but the !! dereferences that
            // follow would then throw.
            bankModel=intent.getSerializableExtra("model") as BankModel?
        Log.e("bankModel", bankModel!!.toString())

            ed_bankName.setText(bankModel!!.bankName)
            ed_accountNumber.setText((bankModel!!.accNumber))
            ed_ibanNumber.setText(bankModel!!.ibanNumber)
            // The current image is loaded from the model's URL and the card is shown without a new
            // pick; realBankImagePath stays empty, so saving unchanged sends the text-only edit
            // request.
            Picasso.get()
                .load(bankModel!!.image)
                .into(bankImage)
            cardImage.visibility = View.VISIBLE

            bt_addBank.text = getString(R.string.edit)
        }
        // The image picker opens from tv_userAddress.
        tv_userAddress.setOnClickListener {
            selectBankImage()
        }
        bt_addBank.setOnClickListener {
            if (type=="add")
             addNewBank()
            else
                editBank()
        }



    }

    private fun addNewBank() {
        // checkEditTextError returns true for a failing field, and each check returns early, so
        // only the first invalid field is reported, in name, account, IBAN order.
        if (checkEditTextError(ed_bankName))
            return
        if (checkEditTextError(ed_accountNumber))
            return
        if (checkEditTextError(ed_ibanNumber))
            return
        // An image is mandatory when adding, checked by its path rather than by imagePart.
        if (realBankImagePath == "") {
            showSnackBar(
                mContext,
                mView,
                getString(R.string.must_bank_image),
                R.color.colorRed
            )
            return
        }
        showMyProgressBar()

        // The token is sent as a Bearer authorization value together with the app language, and
        // the image goes as a multipart part.
        RetroWeb.getClient.addBankAccount(
            "Bearer " + mSharedPrefManager.getUserData().token,
            mLanguagePrefManager.getAppLanguage()!!,
            ed_bankName.text.toString(),
            ed_accountNumber.text.toString(),
            ed_ibanNumber.text.toString(),
            imagePart!!
        )
            .enqueue(object : Callback<BaseResponse> {
                override fun onResponse(
                    call: Call<BaseResponse>,
                    response: Response<BaseResponse>
                ) {
                    hideMyProgressBar()
                    // Two levels of failure are kept apart: an HTTP success whose body has isValue
                    // false shows the server's own msg, while a non-success HTTP status shows a
                    // generic connection error.
                    if (response.isSuccessful) {
                        if (response.body()!!.isValue) {

                            finish()
                            animateSlideDown(mContext)
                        } else {
                            showSnackBar(
                                mContext,
                                mView,
                                response.body()!!.msg!!,
                                R.color.colorRed
                            )
                        }
                    } else {
                        showSnackBar(
                            mContext,
                            mView,
                            getString(R.string.connection_error),
                            R.color.colorRed
                        )
                    }

                }

                // Network or conversion failures land here; the progress bar is hidden first so
                // the screen does not stay blocked.
                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                    hideMyProgressBar()
                    handleException(mContext, t)
                    t.printStackTrace()
                }
            })
    }

    /**
     * Runs the same field validation as addNewBank but has no image requirement, because the image
     * is optional when editing.
     */
    private fun editBank() {
        if (checkEditTextError(ed_bankName))
            return
        if (checkEditTextError(ed_accountNumber))
            return
        if (checkEditTextError(ed_ibanNumber))
            return
        // No new image was picked, so only the id and the three text fields are sent.
        if (realBankImagePath == "") {
            showMyProgressBar()

            RetroWeb.getClient.editBank(
                "Bearer " + mSharedPrefManager.getUserData().token,
                mLanguagePrefManager.getAppLanguage()!!,

                bankModel!!.id,
                ed_bankName.text.toString(),
                ed_accountNumber.text.toString(),
                ed_ibanNumber.text.toString()

            )
                .enqueue(object : Callback<BaseResponse> {
                    override fun onResponse(
                        call: Call<BaseResponse>,
                        response: Response<BaseResponse>
                    ) {
                        hideMyProgressBar()
                        if (response.isSuccessful) {
                            if (response.body()!!.isValue) {

                                finish()
                                animateSlideDown(mContext)
                            } else {
                                showSnackBar(
                                    mContext,
                                    mView,
                                    response.body()!!.msg!!,
                                    R.color.colorRed
                                )
                            }
                        } else {
                            showSnackBar(
                                mContext,
                                mView,
                                getString(R.string.connection_error),
                                R.color.colorRed
                            )
                        }

                    }

                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        hideMyProgressBar()
                        handleException(mContext, t)
                        t.printStackTrace()
                    }
                })
        } else {
            // A new image was picked, so the request goes to the endpoint that also takes
            // imagePart.
            showMyProgressBar()

            RetroWeb.getClient.editBankWithImage(
                "Bearer " + mSharedPrefManager.getUserData().token,
                mLanguagePrefManager.getAppLanguage()!!,

                bankModel!!.id,
                ed_bankName.text.toString(),
                ed_accountNumber.text.toString(),
                ed_ibanNumber.text.toString(),
                imagePart!!
            )
                .enqueue(object : Callback<BaseResponse> {
                    override fun onResponse(
                        call: Call<BaseResponse>,
                        response: Response<BaseResponse>
                    ) {
                        hideMyProgressBar()
                        if (response.isSuccessful) {
                            if (response.body()!!.isValue) {

                                finish()
                                animateSlideDown(mContext)
                            } else {
                                showSnackBar(
                                    mContext,
                                    mView,
                                    response.body()!!.msg!!,
                                    R.color.colorRed
                                )
                            }
                        } else {
                            showSnackBar(
                                mContext,
                                mView,
                                getString(R.string.connection_error),
                                R.color.colorRed
                            )
                        }

                    }

                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        hideMyProgressBar()
                        handleException(mContext, t)
                        t.printStackTrace()
                    }
                })

        }
    }



    /**
     * Opens a gallery picker without a camera tile. Its callback turns the chosen URI into a file
     * path, shows a thumbnail, and builds the upload part that the submit methods read.
     */
    private fun selectBankImage() {

        TedImagePicker.with(this)
            .title(getString(R.string.back_image))
            .buttonTextColor(R.color.white)
            .showCameraTile(false)
            .buttonText(getString(R.string.add))
            .buttonGravity(ButtonGravity.BOTTOM)
            .backButton(R.drawable.close)
            .buttonBackground(R.drawable.border_primary_20)
            .cameraTileBackground(R.color.colorAccent)
            .zoomIndicator(true)
            .start { uri ->
                realBankImagePath = getPathFromUri(this, uri)!!
                // The path comes from getPathFromUri and is forced non-null, so a URI that cannot
                // be resolved throws here.
                Log.e("realPROFILEImagePath", realBankImagePath)
                cardImage.visibility = View.VISIBLE
                // The preview is scaled to 100x100 for display only; the upload uses the full file
                // at realBankImagePath.
                Picasso.get()
                    .load(uri)
                    .resize(100, 100)
                    .into(bankImage)
                // multipart part of the chosen bank image
                val file =
                    File(realBankImagePath)
                val requestBody =
                    RequestBody.create(MediaType.parse("image/*"), file)
                // The form field name "image" is what the add and edit-with-image requests send,
                // and it carries the file's own name.
                imagePart = MultipartBody.Part.createFormData("image", file.name, requestBody)
            }


    }

    /**
     * The base activity inflates this layout, whose synthetic view references such as ed_bankName
     * and bankImage are used throughout.
     */
    override fun getLayoutResource(): Int {
        return R.layout.activity_add_bank_delegate
    }

    override fun isRecycle(): Boolean {
        return false
    }
}
