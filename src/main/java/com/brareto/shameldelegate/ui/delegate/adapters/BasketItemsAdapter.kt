/*
 * Shows the items of a cart as read-only rows. onBindViewHolder fills in the image, the name with
 * an optional group, the price with a rial suffix, the count and the joined options, and hides
 * each row's delete icon. dialogDeleteProduct builds a confirmation dialog that shows the item's
 * image. Its OK button, for a logged-in user, sends deleteProduct with the cart and item ids.
 * After an accepted delete, it finishes the hosting activity if that was the last row, or else
 * passes the position to deleteItem.
 */
package com.brareto.shameldelegate.ui.delegate.adapters

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.brareto.shameldelegate.Base.ParentRecyclerAdapter
import com.brareto.shameldelegate.Base.ParentRecyclerViewHolder
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.CommonUtil
import com.brareto.shameldelegate.models.BaseResponse
import com.brareto.shameldelegate.models.CartItemModel
import com.brareto.shameldelegate.network.RetroWeb
import com.google.android.material.button.MaterialButton
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.rv_card_basket_product.view.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BasketItemsAdapter(context: Context, data: kotlin.collections.ArrayList<CartItemModel>) :
    ParentRecyclerAdapter<CartItemModel>(context, data) {

    /**
     * All rows share one layout, so viewType is not consulted.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParentRecyclerViewHolder {
        val theView = LayoutInflater.from(mcontext)
            .inflate(R.layout.rv_card_basket_product, parent, false)
        return BasketProductHolder(theView)
    }

    @SuppressLint("ResourceAsColor")
    override fun onBindViewHolder(holder: ParentRecyclerViewHolder, index: Int) {

        holder as BasketProductHolder
        val myModel = data[index]
        // The purple price colour is set on every bind, so a recycled row always shows the same
        // colour.
        holder.productPrice.setTextColor(
            ContextCompat.getColor(
                mcontext,
                R.color.colorPurple
            )
        )
        // The delete icon is hidden on every row, so this bind attaches no delete listener.
        holder.imageDelete.visibility = View.GONE
        Log.e("itemCount",itemCount.toString())
        Picasso.get().load(myModel.image).into(holder.productImage)
        // An empty group shows only the name. For example, name Burger with group Large shows
        // "Burger ( Large )".
        if (myModel.group == ""){
            holder.productName.text = myModel.name
        }else{
            holder.productName.text =  myModel.name + " ( " + myModel.group + " )"

        }
        // price and count are shown as strings; a price of "25" becomes "25" followed by the rial
        // string.
        holder.productPrice.text = myModel.price + mcontext.getString(R.string.rial)
        holder.productQuantity.text = myModel.count
        // Options are joined with " - ", e.g. [A, B, C] gives "A - B - C". With no options the
        // text is empty, so a recycled row does not keep the previous item's option text.
        var optionName = ""
        for (i in 0 until myModel.options.size) {
            optionName += myModel.options[i].name
            if (i < myModel.options.size - 1) {
                optionName += " - "
            }

        }
        holder.productOption.text = optionName


    }


    /**
     * Each view is looked up once here so that binding does not search the view tree again.
     */
    class BasketProductHolder(itemView: View) : ParentRecyclerViewHolder(itemView) {
        val productImage = itemView.productImage
        val productName = itemView.tv_productName
        val productPrice = itemView.tv_productPrice
        val productOption = itemView.tv_productOption
        val productQuantity = itemView.tv_productQuantity
        val imageDelete = itemView.imageDelete

    }


    //dialog confirm Delete
    @SuppressLint("SetTextI18n")
    private fun dialogDeleteProduct(
        itemPosition: Int,
        itemId: String,
        cartId: String,
        itemImage: String
    ) {
        val dialog = Dialog(mcontext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The dialog is not cancelable, so only refuse or an accepted delete closes it.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_card_delete)
        val window = dialog.window
        // The transparent background lets the layout's shape show, and the scale animation plays
        // as the dialog opens and closes.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.attributes.windowAnimations = R.style.DialogAnimationScale
        val text = dialog.findViewById(R.id.text) as TextView
        text.text = mcontext.getString(R.string.sure_delete_product)
        val image = dialog.findViewById(R.id.image) as ImageView

        // The item's image is loaded into the dialog so the user sees which product is being
        // removed. The looping animation then runs on that image.
        Picasso.get().load(itemImage).into(image)
        image.startAnimation(AnimationUtils.loadAnimation(mcontext, R.anim.infint_animation))
        dialog.show()
        val btnRefuse = dialog.findViewById(R.id.btn_refuse) as MaterialButton
        btnRefuse.setOnClickListener { dialog.cancel() }
        val btnOk = dialog.findViewById(R.id.btn_ok) as MaterialButton
        btnOk.setOnClickListener(
            View.OnClickListener {
                // When loginStatus is false, the tap does nothing and the dialog stays open.
                if (mSharedPrefManager.loginStatus) {
                    showMyProgressBar()
                    // cartId is passed before itemId. The token goes in a Bearer header, and
                    // appLanguage is forced non-null.
                    RetroWeb.getClient.deleteProduct(
                        "Bearer " + mSharedPrefManager.userData.token, mLanguagePrefManager.appLanguage!!, cartId, itemId
                    )
                        .enqueue(object : Callback<BaseResponse> {
                            override fun onResponse(
                                call: Call<BaseResponse>,
                                response: Response<BaseResponse>
                            ) {
                                hideMyProgressBar()
                                // Only a 2xx response whose body has isValue true closes the
                                // dialog. Any other response just hides the progress bar and
                                // leaves the dialog open.
                                if (response.isSuccessful) {
                                    if (response.body()!!.isValue) {
                                        dialog.cancel()
                                        // An itemCount of 1 means the deleted item was the last
                                        // row, so the hosting activity is finished with a
                                        // slide-down animation. The cast requires mcontext to be a
                                        // FragmentActivity.
                                        if (itemCount == 1) {
                                            (mcontext as FragmentActivity).finish()
                                            com.brareto.shameldelegate.Uitls.MyAnimations.animateSlideDown(mcontext)
                                        } else {
                                            deleteItem(itemPosition)
                                        }
                                    }
                                }
                            }

                            // A failure hides the progress bar and passes the throwable to
                            // handleException. The dialog stays open, so OK can be tapped again or
                            // refuse chosen.
                            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                                hideMyProgressBar()
                                CommonUtil.handleException(mcontext, t)
                                t.printStackTrace()
                            }
                        })
                }

            })

    }

}
