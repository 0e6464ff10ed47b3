/*
 * Fills a bill list from cart items, where each row shows a product's name and its price. The name
 * has the product's group in parentheses when the group is not empty. Rows are inflated from
 * rv_card_bill_product, and the holder looks up its two text views once so each bind can reuse
 * them.
 */
package com.brareto.shameldelegate.ui.delegate.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.brareto.shameldelegate.Base.ParentRecyclerAdapter
import com.brareto.shameldelegate.Base.ParentRecyclerViewHolder
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.models.CartItemModel

import java.util.ArrayList

class BillProductAdapter(context: Context, data: ArrayList<CartItemModel>) : ParentRecyclerAdapter<CartItemModel>(context, data) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParentRecyclerViewHolder {
        return BillProductHolder(LayoutInflater.from(mcontext).inflate(R.layout.rv_card_bill_product, parent, false))
    }

    override fun onBindViewHolder(holder: ParentRecyclerViewHolder, position: Int) {
        val myHolder = holder as BillProductHolder
        val productModel = data[position]
        // An empty group shows the bare name; otherwise name "Tea" with group "Large" shows "Tea (
        // Large )".
        if (productModel.group == ""){
            myHolder.productName.text = productModel.name

        }else
            myHolder.productName.text = "${productModel.name} ( ${productModel.group} )"

        // The price string is shown unchanged, with no currency unit added.
        myHolder.productPrice.text = productModel.price

    }

    class BillProductHolder(itemView: View?) : ParentRecyclerViewHolder(itemView) {
        val productName: TextView = itemView!!.findViewById(R.id.tv_productName)
        val productPrice: TextView = itemView!!.findViewById(R.id.tv_productPrice)
    }
}
