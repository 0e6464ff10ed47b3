/*
 * Lists notifications as rows of alternating colours that show each notification's content; a row
 * tied to an order opens that order's details when tapped. onCreateViewHolder inflates
 * rv_card_notification into a NotificationHolder. onBindViewHolder then sets the click listener,
 * the text and the colours from the model at that position.
 */
package com.brareto.shameldelegate.ui.common.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.brareto.shameldelegate.Base.ParentRecyclerAdapter
import com.brareto.shameldelegate.Base.ParentRecyclerViewHolder
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.MyAnimations
import com.brareto.shameldelegate.models.NotificationModel
import com.brareto.shameldelegate.ui.delegate.activities.OrderDetailsDelegateActivity

import java.util.ArrayList

class NotificationAdapter(context: Context, data: ArrayList<NotificationModel>) : ParentRecyclerAdapter<NotificationModel>(context, data) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParentRecyclerViewHolder {
        val view = LayoutInflater.from(mcontext).inflate(R.layout.rv_card_notification, parent, false)
        return NotificationHolder(view)
    }

    override fun onBindViewHolder(holder: ParentRecyclerViewHolder, position: Int) {
        val notificationHolder = holder as NotificationHolder
        val myModel = data[position]
        notificationHolder.itemView.setOnClickListener {
            // Rows with an empty orderId ignore taps. Otherwise the id is passed to
            // OrderDetailsDelegateActivity under the "orderId" extra key, followed by a slide-up
            // transition.
            if(myModel.orderId != "") {
                val intent = Intent(mcontext, OrderDetailsDelegateActivity::class.java)
                intent.putExtra("orderId", myModel.orderId)
                mcontext.startActivity(intent)
                MyAnimations.animateSlideUp(mcontext)
            }
        }
        notificationHolder.notification.text = myModel.content
        // Even positions (0, 2, 4) get primary-coloured text on colorNotification, and odd
        // positions (1, 3) get black text on colorAccent. Both branches set both colours because a
        // recycled holder keeps whatever colours the previous row gave it.
        if (position % 2 == 0) {
            notificationHolder.notification
                    .setTextColor(ContextCompat.getColor(mcontext, R.color.colorPrimary))
            notificationHolder.notificationLayout
                    .setBackgroundColor(ContextCompat.getColor(mcontext, R.color.colorNotification))
        }else{
            notificationHolder.notification
                    .setTextColor(ContextCompat.getColor(mcontext, R.color.colorBlack))
            notificationHolder.notificationLayout
                    .setBackgroundColor(ContextCompat.getColor(mcontext, R.color.colorAccent))
        }
    }

    /**
     * Looks up the row's views once per holder; itemView is nullable here but is asserted
     * non-null, so creating a holder with a null view throws.
     */
    class NotificationHolder(itemView: View?) : ParentRecyclerViewHolder(itemView) {
        val notificationLayout: RelativeLayout = itemView!!.findViewById(R.id.notificationLayout)
        val notification:TextView = itemView!!.findViewById(R.id.tv_notification)
        val imageDelete:ImageView = itemView!!.findViewById(R.id.imageDelete)

    }
}
