/*
 * Binds bank cards with the same layout and fields as the account list, but leaves the tap action
 * to whoever owns the adapter. Each card's click is forwarded to the inherited itemClickListener
 * with the row position, so that listener must be set before any card is tapped.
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
import com.brareto.shameldelegate.models.BankModel
import com.squareup.picasso.Picasso

import java.util.ArrayList

class BankIndebtednessAdapter(context: Context, data: ArrayList<BankModel>) :
    ParentRecyclerAdapter<BankModel>(context, data) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParentRecyclerViewHolder {
        val view = LayoutInflater.from(mcontext)
            .inflate(R.layout.rv_card_bank_account, parent, false)
        return BankHolder(view)
    }

    override fun onBindViewHolder(holder: ParentRecyclerViewHolder, position: Int) {
        val bankHolder = holder as BankHolder
        val myModel: BankModel = data[position]
        // Picasso loads the logo asynchronously; the three texts come straight from the BankModel
        // at this position.
        Picasso.get().load(myModel.image).into(bankHolder.imageBank)
        bankHolder.bankName.text = myModel.bankName
        bankHolder.accountNum.text = myModel.accNumber
        bankHolder.ibanNum.text = myModel.ibanNumber
        bankHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The position passed is the one captured when this row was bound, and the view is
                // the tapped card itself.
                itemClickListener!!.onItemClick(v, position)
            }
        })
    }

    class BankHolder(itemView: View?) : ParentRecyclerViewHolder(itemView) {
        val imageBank: ImageView = itemView!!.findViewById(R.id.imageBank)
        val bankName: TextView = itemView!!.findViewById(R.id.tv_bankName)
        val accountNum: TextView = itemView!!.findViewById(R.id.tv_accountNum)
        val ibanNum: TextView = itemView!!.findViewById(R.id.tv_ibanNum)

    }
}
