/*
 * Lists BankModel rows in a RecyclerView and lets the user edit or delete each one.
 * onCreateViewHolder inflates rv_card_bank into a BankHolder. onBindViewHolder fills the holder
 * from data[index] and wires two icons: edit opens AddBankDelegateActivity with the model, and
 * delete opens a confirmation dialog. The dialog's OK button sends deleteBank with the stored
 * token and app language. If the server accepts, the row position goes to the parent's deleteItem;
 * otherwise a red snackbar shows the server message or a connection error.
 */
package com.brareto.shameldelegate.ui.delegate.adapters

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import com.brareto.shameldelegate.Base.ParentRecyclerAdapter
import com.brareto.shameldelegate.Base.ParentRecyclerViewHolder
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.CommonUtil
import com.brareto.shameldelegate.models.BankModel
import com.brareto.shameldelegate.models.BaseResponse
import com.brareto.shameldelegate.network.RetroWeb
import com.brareto.shameldelegate.ui.delegate.activities.AddBankDelegateActivity
import com.google.android.material.button.MaterialButton
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.rv_card_bank.view.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BanksAdapter(context: Context, data: kotlin.collections.ArrayList<BankModel>) :
    ParentRecyclerAdapter<BankModel>(context, data) {
    /**
     * Every row uses the same layout, so viewType is ignored. attachToRoot is false because the
     * RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParentRecyclerViewHolder {
        val theView = LayoutInflater.from(mcontext)
            .inflate(R.layout.rv_card_bank, parent, false)
        return BankHolder(theView)
    }

    override fun onBindViewHolder(holder: ParentRecyclerViewHolder, index: Int) {

        // The smart cast exposes the holder's view fields below, and it holds because
        // onCreateViewHolder only returns a BankHolder.
        holder as BankHolder
        val myModel = data[index]
        Picasso.get().load(myModel.image).into(holder.imageBank)
        holder.bankName.text = myModel.bankName
        holder.accountNum.text = myModel.accNumber
        holder.ibanNum.text = myModel.ibanNumber

        // Listeners are set again on every bind and replace those of the row's previous item, so a
        // recycled row acts on the model it now shows.
        holder.imageEditBank.setOnClickListener {
            val intent = Intent(mcontext, AddBankDelegateActivity::class.java)
            intent.putExtra("type", "edit")
            // Passing the model through putExtra requires BankModel to be Serializable or
            // Parcelable; the "type" extra of "edit" goes with it.
            intent.putExtra("model", myModel)
            mcontext.startActivity(intent)
            com.brareto.shameldelegate.Uitls.MyAnimations.animateSwipeRight(mcontext)
        }
        holder.imageDeleteBank.setOnClickListener {
            // The index and id are captured at bind time, and the tapped view later anchors any
            // snackbar.
            dialogDeleteBank(index, myModel.id, it)
        }


    }

    /**
     * Each view is looked up once through the synthetic rv_card_bank accessors, so binding does
     * not search the view tree again.
     */
    class BankHolder(itemView: View) : ParentRecyclerViewHolder(itemView) {
        val imageBank = itemView.imageBank
        val imageDeleteBank = itemView.imageDeleteBank
        val imageEditBank = itemView.imageEditBank
        val bankName = itemView.tv_bankName
        val accountNum = itemView.tv_accountNum
        val ibanNum = itemView.tv_ibanNum
    }

    //dialog confirm Delete
    @SuppressLint("SetTextI18n")
    private fun dialogDeleteBank(itemPosition: Int, itemId: String, view: View) {
        val dialog = Dialog(mcontext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The dialog is not cancelable, so it closes only through refuse or through a finished
        // request.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_card_delete)
        val window = dialog.window
        // The transparent background lets the layout's own shape show, and the scale animation
        // plays as the dialog opens and closes.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.attributes.windowAnimations = R.style.DialogAnimationScale
        val text = dialog.findViewById(R.id.text) as TextView
        text.text = mcontext.getString(R.string.sure_delete_bank)
        val image = dialog.findViewById(R.id.image) as ImageView
        image.startAnimation(AnimationUtils.loadAnimation(mcontext, R.anim.infint_animation))
        dialog.show()
        val btnRefuse = dialog.findViewById(R.id.btn_refuse) as MaterialButton
        btnRefuse.setOnClickListener { dialog.cancel() }
        val btnOk = dialog.findViewById(R.id.btn_ok) as MaterialButton
        btnOk.setOnClickListener(
            View.OnClickListener {

                // The progress bar stays up until a callback runs, and both callbacks hide it and
                // close the dialog first.
                showMyProgressBar()
                // The token is sent as a Bearer header. appLanguage is forced non-null, so a
                // missing language throws here before any request is made.
                RetroWeb.getClient.deleteBank(
                    "Bearer " + mSharedPrefManager.userData.token, mLanguagePrefManager.appLanguage!!, itemId
                )
                    .enqueue(object : Callback<BaseResponse> {
                        override fun onResponse(
                            call: Call<BaseResponse>,
                            response: Response<BaseResponse>
                        ) {
                            hideMyProgressBar()
                            dialog.cancel()
                            // isSuccessful means HTTP 2xx, and isValue then tells whether the
                            // server accepted the delete. For example, a 200 with isValue false
                            // shows the body's msg.
                            if (response.isSuccessful) {
                                if (response.body()!!.isValue) {
                                    deleteItem(itemPosition)
                                } else {
                                    CommonUtil.showSnackBar(
                                        mcontext,
                                        view, response.body()!!
                                            .msg!!, R.color.colorRed)

                                }

                            } else {
                                CommonUtil.showSnackBar(
                                    mcontext,
                                    view, mcontext.getString(R.string.connection_error),
                                    R.color.colorRed
                                )
                            }
                        }

                        // A network or parsing failure lands here, and the throwable is handed to
                        // CommonUtil.handleException.
                        override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                            hideMyProgressBar()
                            dialog.cancel()
                            CommonUtil.handleException(mcontext, t)
                            t.printStackTrace()
                        }
                    })
            })

    }

}
