package com.brareto.shameldelegate.Uitls

import android.content.Context
import android.widget.Toast

/**
 * Shows short toasts on the screen it was made for (ParentActivity.mToaster).
 */
class Toaster(private val context: Context) {

    /**
     * Holds the context it was made with, so a Toaster made from an activity keeps that activity
     * alive.
     */
    fun makeToast(msg: String?) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
