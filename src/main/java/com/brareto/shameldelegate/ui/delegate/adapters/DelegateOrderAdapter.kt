/*
 * Lists a delegate's orders and opens the details screen for the one that is tapped. Each bind
 * writes four text views: the id, time and total each come after a localized label and a space,
 * and the status is shown raw. Tapping a row starts OrderDetailsDelegateActivity with the order's
 * id under the "orderId" key. It then runs the slide-right transition on the same context.
 */
package com.brareto.shameldelegate.ui.delegate.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.brareto.shameldelegate.Base.ParentRecyclerAdapter
import com.brareto.shameldelegate.Base.ParentRecyclerViewHolder
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.MyAnimations
import com.brareto.shameldelegate.models.delegate.DelegateOrderModel
import com.brareto.shameldelegate.ui.delegate.activities.OrderDetailsDelegateActivity

import java.util.ArrayList

class DelegateOrderAdapter(context: Context, data: ArrayList<DelegateOrderModel>) : ParentRecyclerAdapter<DelegateOrderModel>(context, data) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParentRecyclerViewHolder {
        return DelegateOrdersHolder(LayoutInflater.from(mcontext).inflate(R.layout.rv_card_order_delegate, parent, false))
    }

    override fun onBindViewHolder(holder: ParentRecyclerViewHolder, position: Int) {
        val myHolder = holder as DelegateOrdersHolder
        val myModel = data[position]
        // With an order_id label of "Order" and orderId 15, the row reads "Order 15"; the time and
        // cost lines follow the same pattern.
        myHolder.orderId.text = mcontext.getString(R.string.order_id) + " " + "${myModel.orderId}"
        myHolder.orderDate.text = mcontext.getString(R.string.order_time) + " " + "${myModel.date}"
        myHolder.orderPrice.text = mcontext.getString(R.string.total_cost)+ " " + "${myModel.totalPrice}"
        myHolder.orderState.text = myModel.status

        // The listener is set again on every bind and captures the model for this position, so a
        // recycled holder opens the order it now shows.
        myHolder.itemView.setOnClickListener {
            mcontext.startActivity(Intent(mcontext, OrderDetailsDelegateActivity::class.java)
                    .putExtra("orderId",myModel.orderId))
            MyAnimations.animateSlideRight(mcontext)
        }

    }

    class DelegateOrdersHolder(itemView: View?) : ParentRecyclerViewHolder(itemView){
        val orderState:TextView = itemView!!.findViewById(R.id.tv_orderState)
        val orderId:TextView = itemView!!.findViewById(R.id.tv_orderId)
        val orderDate:TextView = itemView!!.findViewById(R.id.tv_orderDate)
        val orderPrice:TextView = itemView!!.findViewById(R.id.tv_orderPrice)
    }
}
