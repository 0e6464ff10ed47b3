/*
 * Confirmation screen whose only way out is the back-home text, which opens the delegate main
 * screen and closes the task's earlier activities.
 */
package com.brareto.shameldelegate.ui.common.activities

import android.content.Intent
import android.widget.TextView

import com.brareto.shameldelegate.Base.ParentActivity
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.MyAnimations
import com.brareto.shameldelegate.ui.delegate.activities.MainDelegateActivity

class SuccessActivity : ParentActivity() {
    override fun initializeComponents() {
        findViewById<TextView>(R.id.tv_backHome).setOnClickListener {
            startActivity(Intent(mContext, MainDelegateActivity::class.java))
            // finishAffinity closes this activity and the ones beneath it in the task, so Back
            // from the main screen cannot reach the earlier screens.
            finishAffinity()
            MyAnimations.animateCard(mContext!!)
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_success
    }

    override fun onBackPressed() {

    }

    override fun isRecycle(): Boolean {
        return false
    }
}
