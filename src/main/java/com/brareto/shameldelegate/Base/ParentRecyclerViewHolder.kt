package com.brareto.shameldelegate.Base

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Base of every list row holder. Holders pass their inflated row, typed View or View?.
 */
open class ParentRecyclerViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!)
