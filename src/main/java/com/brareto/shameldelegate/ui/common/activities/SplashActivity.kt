/*
 * Splash screen that hides the system bars, plays a logo animation and a word fade-in, then opens
 * either the delegate main screen or the language picker, depending on the saved login status.
 * initializeComponents starts the sequence. The start of the logo animation triggers the word
 * fade-in. The end of that fade-in is the only place that leaves this screen and finishes it.
 */
package com.brareto.shameldelegate.ui.common.activities

import android.content.Intent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import com.brareto.shameldelegate.Base.ParentActivity
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.MyAnimations
import com.brareto.shameldelegate.ui.delegate.activities.MainDelegateActivity

class SplashActivity : ParentActivity() {
    override fun initializeComponents() {
        val decorView = window.decorView
        // The two flags are combined with a bitwise or, so the navigation bar and the status bar
        // are hidden together while the splash shows.
        val uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
        decorView.systemUiVisibility = uiOptions
        findViewById<TextView>(R.id.textView).visibility = View.GONE
        imageLogoMove()
    }

    private fun imageLogoMove() {
        val imageLogo = findViewById<ImageView>(R.id.imageLogo)
        imageLogo.visibility = View.VISIBLE
        val myAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_splash1)
        findViewById<ImageView>(R.id.imageLogo).startAnimation(myAnim)
        myAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                // The word fade-in starts when the logo animation starts, so the two animations
                // run together rather than one after the other.
                imageWordMove()
            }

            override fun onAnimationEnd(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
        })
    }

    private fun imageWordMove() {
        val imageWord = findViewById<ImageView>(R.id.imageWord)
        imageWord.visibility = View.VISIBLE
        val myAnim = AnimationUtils.loadAnimation(mContext, R.anim.fade_in)
        findViewById<ImageView>(R.id.imageWord).startAnimation(myAnim)
        myAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // A true login status skips language selection and goes straight to the delegate
                // main screen; otherwise the user starts at the language picker.
                if (mSharedPrefManager!!.loginStatus)  {
                    startActivity(Intent(mContext, MainDelegateActivity::class.java))
                    MyAnimations.animateDiagonal(mContext!!)
                } else {
                    startActivity(Intent(mContext, SelectLangActivity::class.java))
                    MyAnimations.animateCard(mContext!!)
                }
                // Finishing after either start keeps the splash off the back stack, so pressing
                // Back on the next screen does not return here.
                finish()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_splash
    }

    override fun isRecycle(): Boolean {
        return false
    }
}
