package com.brareto.shameldelegate.Uitls

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar

/**
 * Progress dialogs: a plain Dialog holding a ProgressBar, shown at once and returned so the caller
 * can dismiss it.
 */
class DialogUtil {
    companion object {

        fun showMyProgressBar(context: Context?): Dialog {
            // Needs an activity context: a null one throws here, and an application context has no
            // window token for show().
            val dialog = Dialog(context!!)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(ProgressBar(context))
            // The transparent window leaves only the spinner visible over the screen.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Only the caller's dismiss closes it, while the request it covers runs.
            dialog.setCancelable(false)
            dialog.show()
            return dialog
        }

        fun showProgressDialog(activity: Activity?): Dialog {
            // Same dialog as showMyProgressBar; the activity serves as its context.
            return showMyProgressBar(activity)
        }
    }
}
