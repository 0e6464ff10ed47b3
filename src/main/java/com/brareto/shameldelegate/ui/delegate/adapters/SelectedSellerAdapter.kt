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
import com.brareto.shameldelegate.models.SellerModel
import com.squareup.picasso.Picasso

import java.util.ArrayList

/**
 * Lists sellers whose rows toggle a selected mark on tap.
 */
class SelectedSellerAdapter(context: Context, data: ArrayList<SellerModel>) : ParentRecyclerAdapter<SellerModel>(context, data) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParentRecyclerViewHolder {
        return SellerHolder(LayoutInflater.from(mcontext).inflate(R.layout.rv_card_seller, parent, false))
    }

    override fun onBindViewHolder(holder: ParentRecyclerViewHolder, position: Int) {
        val myHolder = holder as SellerHolder
        val sellerModel = data[position] as SellerModel
        Picasso.get().load(sellerModel.logo).into(myHolder.sellerImage)
        myHolder.sellerName.text = sellerModel.storeName
        myHolder.txtBranchName.text = sellerModel.title
        // The lambda captures the bind-time position, which can be stale after list changes
        // without rebinding.
        myHolder.itemView.setOnClickListener {
            // A click listener must be set before any tap, or the !! throws; it is called before
            // the mark toggles.
            itemClickListener!!.onItemClick(it,position)
            // The mark lives only on the view, not the model, so a recycled holder may show it for
            // another seller.
            if (myHolder.selected.visibility == View.VISIBLE){
                myHolder.selected.visibility = View.GONE
            }
            else{
                myHolder.selected.visibility = View.VISIBLE
            }
        }

    }

    class SellerHolder(itemView: View?) : ParentRecyclerViewHolder(itemView) {
        var sellerImage: ImageView = itemView!!.findViewById(R.id.imageSeller)
        var sellerName: TextView = itemView!!.findViewById(R.id.tv_sellerName)
        var txtBranchName: TextView = itemView!!.findViewById(R.id.txtBranchName)
        var selected: TextView = itemView!!.findViewById(R.id.selectedImage)
    }

}
