/*
 * Shows the products of an order, one row each. A row has an image loaded by Picasso, a name with
 * an optional group, the quantity, the price with the rial unit, and an options line. Unlike the
 * bill adapter, it passes a feature string on to ParentRecyclerAdapter.
 */
package com.brareto.shameldelegate.ui.delegate.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.brareto.shameldelegate.Base.ParentRecyclerAdapter
import com.brareto.shameldelegate.Base.ParentRecyclerViewHolder
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.models.CartItemModel
import com.squareup.picasso.Picasso

import java.util.ArrayList

class ProductAdapter(context: Context, data: ArrayList<CartItemModel>,feature :String) : ParentRecyclerAdapter<CartItemModel>(context, data,feature) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParentRecyclerViewHolder {
        return ProductHolder(LayoutInflater.from(mcontext).inflate(R.layout.rv_card_product_delegate, parent, false))
    }

    override fun onBindViewHolder(holder: ParentRecyclerViewHolder, position: Int) {
        val myHolder = holder as ProductHolder
        val productModel = data[position]
        // Picasso loads into the same ImageView on each bind, which replaces any request the
        // recycled holder still had pending.
        Picasso.get().load(productModel.image).into(myHolder.imageProduct)
        if (productModel.group == ""){
            myHolder.productName.text = productModel.name

        }else
            myHolder.productName.text = "${productModel.name} ( ${productModel.group} )"
        myHolder.productCount.text = productModel.count
        // A price of "12" becomes "12", then a space, then the rial string.
        myHolder.productPrice.text = productModel.price + " " + mcontext.getString(R.string.rial)
        // The options line is visible only when optionsTitle is not empty and is set to GONE
        // otherwise, so a reused holder never shows an earlier item's options.
        if (productModel.optionsTitle!= ""){
            myHolder.productOptions.text = productModel.optionsTitle
            myHolder.productOptions.visibility = View.VISIBLE
        }else
            myHolder.productOptions.visibility = View.GONE

    }

    class ProductHolder(itemView: View?) : ParentRecyclerViewHolder(itemView) {
        val imageProduct: ImageView = itemView!!.findViewById(R.id.imageProduct)
        val productName: TextView = itemView!!.findViewById(R.id.tv_productName)
        val productOptions: TextView = itemView!!.findViewById(R.id.tv_productOptions)
        val productPrice: TextView = itemView!!.findViewById(R.id.tv_productPrice)
        val productCount: TextView = itemView!!.findViewById(R.id.tv_productQuantity)
    }
}
