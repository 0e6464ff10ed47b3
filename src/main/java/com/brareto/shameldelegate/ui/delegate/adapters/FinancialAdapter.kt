/*
 * Lists per-order financial entries and lets the user pay the commission of one of them. Each row
 * shows the order number, the price and the commission as text. The order number is the result of
 * CommonUtil.getIntFromStringPrice applied to orderId, turned back into a string. Tapping a row's
 * details view opens PaymentTypeActivity for a single payment. It then finishes the hosting
 * activity and runs the swipe-right transition.
 */
package com.brareto.shameldelegate.ui.delegate.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.brareto.shameldelegate.Base.ParentRecyclerAdapter
import com.brareto.shameldelegate.Base.ParentRecyclerViewHolder
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.CommonUtil
import com.brareto.shameldelegate.Uitls.MyAnimations
import com.brareto.shameldelegate.models.delegate.FinancialModel
import com.brareto.shameldelegate.ui.common.activities.PaymentTypeActivity

import java.util.ArrayList

class FinancialAdapter(context: Context, data: ArrayList<FinancialModel>) : ParentRecyclerAdapter<FinancialModel>(context, data) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParentRecyclerViewHolder {
        return FinancialHolder(LayoutInflater.from(mcontext).inflate(R.layout.rv_card_financial_account, parent, false))
    }

    override fun onBindViewHolder(holder: ParentRecyclerViewHolder, position: Int) {
        val myHolder = holder as FinancialHolder
        val myModel = data[position]
        myHolder.orderNumber.text = "${CommonUtil.getIntFromStringPrice(myModel.orderId)}"
        myHolder.price.text = myModel.price
        myHolder.appCommission.text = myModel.commission

        // The handler casts the adapter's context to FragmentActivity to finish the screen, so
        // this adapter must be created with an activity of that kind.
        myHolder.details.setOnClickListener {
            // The extras are wallet false, type "deptSinglePayment", the entry's id, and
            // commissionNumber as the amount. The payment screen therefore gets the numeric
            // commission, while the row displays the text field commission.
            mcontext.startActivity(Intent(mcontext, PaymentTypeActivity::class.java).putExtra("wallet",false).putExtra("type","deptSinglePayment").putExtra("id",myModel.id).putExtra("amount",myModel.commissionNumber))
            (mcontext as FragmentActivity).finish()
            MyAnimations.animateSwipeRight(mcontext)
        }
    }

    class FinancialHolder(itemView: View?) : ParentRecyclerViewHolder(itemView) {
        val orderNumber: TextView = itemView!!.findViewById(R.id.order_number)
        val price: TextView = itemView!!.findViewById(R.id.price)
        val appCommission: TextView = itemView!!.findViewById(R.id.app_commission)
        val details: TextView = itemView!!.findViewById(R.id.details)
    }
}
