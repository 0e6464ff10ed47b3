/*
 * Lists bank accounts as cards showing the bank's logo, name, account number and IBAN, and opens
 * the bank-recharge screen for the tapped bank. onCreateViewHolder inflates rv_card_bank_account,
 * BankHolder finds the card's views once, and onBindViewHolder fills them from the BankModel at
 * that position.
 */
package com.brareto.shameldelegate.ui.delegate.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.brareto.shameldelegate.Base.ParentRecyclerAdapter
import com.brareto.shameldelegate.Base.ParentRecyclerViewHolder
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.MyAnimations
import com.brareto.shameldelegate.models.BankModel
import com.brareto.shameldelegate.ui.delegate.activities.RechargWalletWithBankActivity
import com.squareup.picasso.Picasso

import java.io.Serializable
import java.util.ArrayList

class BankAccountAdapter(context: Context, data: ArrayList<BankModel>) :
    ParentRecyclerAdapter<BankModel>(context, data) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParentRecyclerViewHolder {
        val view = LayoutInflater.from(mcontext)
            .inflate(R.layout.rv_card_bank_account, parent, false)
        return BankHolder(view)
    }

    /**
     * The cast relies on onCreateViewHolder above, which always returns a BankHolder.
     */
    override fun onBindViewHolder(holder: ParentRecyclerViewHolder, position: Int) {
        val bankHolder = holder as BankHolder
        val myModel: BankModel = data[position]
        // Picasso loads the logo asynchronously from the model's image value into the card's
        // ImageView.
        Picasso.get().load(myModel.image).into(bankHolder.imageBank)
        bankHolder.bankName.text = myModel.bankName
        bankHolder.accountNum.text = myModel.accNumber
        bankHolder.ibanNum.text = myModel.ibanNumber
        // The listener is replaced on each bind, so a recycled card opens the model it currently
        // shows. The whole BankModel travels as a Serializable extra named bankModel.
        bankHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                mcontext.startActivity(
                    Intent(
                        mcontext,
                        RechargWalletWithBankActivity::class.java
                    ).putExtra("bankModel", myModel as Serializable?)
                )
                MyAnimations.animateSlideUp(mcontext)
            }
        })
    }

    /**
     * Finds the four card views once per holder, so binding does no repeated findViewById.
     */
    class BankHolder(itemView: View?) : ParentRecyclerViewHolder(itemView) {

        val imageBank: ImageView = itemView!!.findViewById(R.id.imageBank)
        val bankName: TextView = itemView!!.findViewById(R.id.tv_bankName)
        val accountNum: TextView = itemView!!.findViewById(R.id.tv_accountNum)
        val ibanNum: TextView = itemView!!.findViewById(R.id.tv_ibanNum)

    }
}
