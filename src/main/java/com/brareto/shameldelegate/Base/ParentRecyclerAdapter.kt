package com.brareto.shameldelegate.Base

import android.app.Dialog
import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import com.brareto.shameldelegate.Listeners.OnItemClickListener
import com.brareto.shameldelegate.Pereferences.LanguagePrefManager
import com.brareto.shameldelegate.Pereferences.SharedPrefManager
import com.brareto.shameldelegate.Uitls.DialogUtil

/**
 * Base of every list adapter: holds the context, the backing list (the caller's own list, so
 * deleteItem changes it too), an optional row layout and click listener, and the shared managers.
 */
abstract class ParentRecyclerAdapter<T>(context: Context, data: ArrayList<T>) :
    RecyclerView.Adapter<ParentRecyclerViewHolder>() {

    /**
     * mSharedPrefManager and mLanguagePrefManager below are built from this context when the
     * adapter is made.
     */
    protected var mcontext: Context = context
    protected var data: ArrayList<T> = data
    /**
     * Stays 0 unless the layoutId constructor is used.
     */
    protected var layoutId: Int = 0

    var itemClickListener: OnItemClickListener? = null

    var mSharedPrefManager: SharedPrefManager = SharedPrefManager(mcontext)
    var mLanguagePrefManager: LanguagePrefManager = LanguagePrefManager(mcontext)

    /**
     * DialogUtil builds a window from mcontext, so the adapter must be made with an activity
     * context to show it.
     */
    private var mDialog: Dialog? = null

    constructor(context: Context, data: ArrayList<T>, layoutId: Int) : this(context, data) {
        this.layoutId = layoutId
    }

    constructor(context: Context, data: ArrayList<T>, feature: String) : this(context, data)

    fun setOnItemClickListener(itemClickListener: OnItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    // Positions are captured at bind time, so every row is rebound after a removal.
    fun deleteItem(position: Int) {
        // A position outside 0 until data.size throws IndexOutOfBoundsException.
        data.removeAt(position)
        notifyDataSetChanged()
    }

    // Copies the items, so the caller may clear its own list afterwards.
    fun updateAll(list: ArrayList<T>) {
        // Passing the adapter's own list leaves it empty, since it is cleared before the copy.
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun showMyProgressBar() {
        mDialog?.dismiss()
        mDialog = DialogUtil.showMyProgressBar(mcontext)
    }

    fun hideMyProgressBar() {
        if (mDialog != null) {
            mDialog!!.dismiss()
        }
    }
}
