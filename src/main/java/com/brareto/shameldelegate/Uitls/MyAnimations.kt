/*
 * Ten helpers, one per transition style, each casting the given context to an Activity and handing
 * a matching enter and exit animation pair to overridePendingTransition. They share no state and
 * differ only in the resource pair, so a new style is one more function naming its own two anim
 * files.
 */
package com.brareto.shameldelegate.Uitls

import android.app.Activity
import android.content.Context

import com.brareto.shameldelegate.R

/**
 * Screen transitions: each call, made right after startActivity or finish, sets its own enter and
 * exit animation (res/anim/my_*_enter.xml, my_*_exit.xml) on the given activity.
 */
class MyAnimations {
    companion object {
        /**
         * A context that is not an Activity, such as the application context, fails this cast with
         * ClassCastException before any animation is set; the same holds for every helper below.
         */
        fun animateCard(context: Context) {
            (context as Activity).overridePendingTransition(R.anim.my_card_enter, R.anim.my_card_exit)
        }

        fun animateDiagonal(context: Context) {
            (context as Activity).overridePendingTransition(R.anim.my_diagonal_enter, R.anim.my_diagonal_exit)
        }

        fun animateFade(context: Context) {
            (context as Activity).overridePendingTransition(R.anim.my_fade_enter, R.anim.my_fade_exit)
        }

        fun animateSlideDown(context: Context) {
            (context as Activity).overridePendingTransition(R.anim.my_slide_down_enter, R.anim.my_slide_down_exit)
        }

        /**
         * Left and right slides use separate resource pairs, so a screen pairs one direction when
         * opening and the other when going back.
         */
        fun animateSlideLeft(context: Context) {
            (context as Activity).overridePendingTransition(R.anim.my_slide_left_enter, R.anim.my_slide_left_exit)
        }

        fun animateSlideRight(context: Context) {
            (context as Activity).overridePendingTransition(R.anim.my_slide_right_enter, R.anim.my_slide_right_exit)
        }

        fun animateSlideUp(context: Context) {
            (context as Activity).overridePendingTransition(R.anim.my_slide_up_enter, R.anim.my_slide_up_exit)
        }

        fun animateSplit(context: Context) {
            (context as Activity).overridePendingTransition(R.anim.my_split_enter, R.anim.my_split_exit)
        }

        fun animateSwipeRight(context: Context) {
            (context as Activity).overridePendingTransition(R.anim.my_swipe_right_enter, R.anim.my_swipe_right_exit)
        }

        fun animateZoom(context: Context) {
            (context as Activity).overridePendingTransition(R.anim.my_zoom_enter, R.anim.my_zoom_exit)
        }
    }
}
