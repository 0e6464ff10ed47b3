package com.brareto.shameldelegate.ui.common.adapters

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.brareto.shameldelegate.Base.ParentRecyclerAdapter
import com.brareto.shameldelegate.Base.ParentRecyclerViewHolder
import com.brareto.shameldelegate.R
import com.squareup.picasso.Picasso
import okhttp3.MultipartBody

import java.util.ArrayList

/**
 * Shows picked image URIs, each with a delete button; layoutId is supplied by the caller and must
 * contain shipImageRecycler and deleteImage. parts, if given, holds each image's upload part in the
 * same order, and a deleted image's part goes with it.
 */
class MultiSelectedImageAdapter (context: Context, myList: ArrayList<Uri>, layoutId: Int, private val parts: ArrayList<MultipartBody.Part>? = null) : ParentRecyclerAdapter<Uri>(context, myList, layoutId) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParentRecyclerViewHolder {
        val view = LayoutInflater.from(mcontext).inflate(layoutId, parent, false)
        return MultiSelectedHolder(view)
    }

    override fun onBindViewHolder(holder: ParentRecyclerViewHolder, position: Int) {
        val  multiSelectedHolder = holder as MultiSelectedHolder
        Picasso.get().load(data[position]).into(multiSelectedHolder.selectedImage)

        // The position is captured at bind time; after a removal, rows that were not rebound still
        // hold their old index until they are rebound.
        multiSelectedHolder.deleteSelectedImage.setOnClickListener { parts?.removeAt(position); deleteItem(position) }
    }
    class MultiSelectedHolder(itemView: View) : ParentRecyclerViewHolder(itemView) {
        val selectedImage: ImageView = itemView.findViewById(R.id.shipImageRecycler)
        val deleteSelectedImage: ImageView = itemView.findViewById(R.id.deleteImage)

    }
}
