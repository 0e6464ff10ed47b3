/*
 * Shows a modal card with an image and a text taken from the fragment's arguments, closed only
 * through its cancel button. onCreateDialog strips the title, onCreateView inflates the card
 * layout, and onViewCreated then styles the dialog's window and fills the content. dialogActions
 * uses requireView, so it has to run after the view exists, which is why both helpers are called
 * from onViewCreated.
 */
package com.brareto.shameldelegate.ui.delegate

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.brareto.shameldelegate.R
import com.squareup.picasso.Picasso

class AdDialog: DialogFragment()
{
    // No title is requested before the content is set, which DialogFragment now does before onViewCreated.
    override fun onCreateDialog(savedInstanceState: Bundle?) =
        super.onCreateDialog(savedInstanceState).apply { requestWindowFeature(Window.FEATURE_NO_TITLE) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_card_ad, container, false)

    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initDialog()
        dialogActions()

    }

     /**
      * Gives the window a transparent background so only the card's own shape shows, plus a scale
      * animation.
      */
     private fun initDialog(){
        dialog!!.window!!.attributes.windowAnimations = R.style.DialogAnimationScale
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Turns off dismissing by outside touch and by back press, so the cancel button becomes
        // the only way out.
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.setCancelable(false)
    }
    private fun dialogActions(){
        // Without an arguments bundle the image and text keep whatever the layout defines; the
        // "adImage" value goes to Picasso as the image source.
        if (arguments != null) {
            Picasso.get().load(requireArguments().getString("adImage")).into(requireView().findViewById<ImageView>(R.id.imageAd))
            val textView: TextView = requireView().findViewById(R.id.tv_addText)
            textView.text = requireArguments().getString("text")
        }

        requireView().findViewById<ImageButton>(R.id.imageCancel).setOnClickListener {
            dismiss()
         }
    }
}
