/*
 * Lists sellers with their logo, store name and branch title, and lets the user mark several of
 * them by tapping. Marked rows are tracked as a set of adapter positions, and each bind sets the
 * mark's visibility from that set. Each tap first reports the click through itemClickListener,
 * then flips both the mark and the set entry. The set holds positions, not sellers, so it matches
 * the data only while the list keeps its order.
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
import com.brareto.shameldelegate.models.SellerModel
import com.squareup.picasso.Picasso

import java.util.ArrayList

class SelectedSellerAdapter(context: Context, data: ArrayList<SellerModel>) : ParentRecyclerAdapter<SellerModel>(context, data) {

    // Positions whose mark is shown, so a recycled holder shows the mark of the seller it is bound to.
    private val selectedPositions = HashSet<Int>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParentRecyclerViewHolder {
        return SellerHolder(LayoutInflater.from(mcontext).inflate(R.layout.rv_card_seller, parent, false))
    }

    override fun onBindViewHolder(holder: ParentRecyclerViewHolder, position: Int) {
        val myHolder = holder as SellerHolder
        val sellerModel = data[position]
        Picasso.get().load(sellerModel.logo).into(myHolder.sellerImage)
        myHolder.sellerName.text = sellerModel.storeName
        myHolder.txtBranchName.text = sellerModel.title
        myHolder.selected.visibility = if (position in selectedPositions) View.VISIBLE else View.GONE
        myHolder.itemView.setOnClickListener {
            // The listener is told before the toggle, so code in onItemClick that reads the mark
            // sees its state from before this tap.
            itemClickListener!!.onItemClick(it,position)
            // The mark is kept by position as well as on the view, so a recycled holder is reset on
            // bind.
            if (myHolder.selected.visibility == View.VISIBLE){
                myHolder.selected.visibility = View.GONE
                selectedPositions.remove(position)
            }
            else{
                myHolder.selected.visibility = View.VISIBLE
                selectedPositions.add(position)
            }
        }

    }

    class SellerHolder(itemView: View?) : ParentRecyclerViewHolder(itemView) {
        var sellerImage: ImageView = itemView!!.findViewById(R.id.imageSeller)
        var sellerName: TextView = itemView!!.findViewById(R.id.tv_sellerName)
        var txtBranchName: TextView = itemView!!.findViewById(R.id.txtBranchName)
        /**
         * The mark is a TextView, and this adapter only toggles its visibility, never its text.
         */
        var selected: TextView = itemView!!.findViewById(R.id.selectedImage)
    }

}
