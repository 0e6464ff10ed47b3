/*
 * Hosts the delegate's main screen with bottom-navigation tabs. If the network is available, setup
 * loads the home fragment and wires the tabs and the notification icon. Otherwise it shows a
 * no-internet layout whose reload button runs setup again. Each tab swaps fragments through
 * loadFragment. The home tab rebuilds the availability label from the state image, and the other
 * tabs clear that label and disable clicks on it. Back exits only on a second press within two
 * seconds, tracked by doubleClickToExit.
 */
package com.brareto.shameldelegate.ui.delegate.activities

import android.content.Intent
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.brareto.shameldelegate.Base.ParentActivity
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.CommonUtil
import com.brareto.shameldelegate.Uitls.MyAnimations
import com.brareto.shameldelegate.ui.common.activities.NotificationActivity
import com.brareto.shameldelegate.ui.delegate.fragments.AccountDelegateFragment
import com.brareto.shameldelegate.ui.delegate.fragments.HomeDelegateFragment
import com.brareto.shameldelegate.ui.delegate.fragments.OrdersDelegateFragment
import kotlinx.android.synthetic.main.activity_main_delegate.*

class MainDelegateActivity : ParentActivity() {
    override fun onBackPressed() {
        // A second press inside the two-second window uses the default Back behaviour.
        if (doubleClickToExit) {
            super.onBackPressed()
            return
        }

        this.doubleClickToExit = true
        CommonUtil.makeToast(mContext, getString(R.string.click_back_again))
        // a second back press within two seconds exits
        Handler().postDelayed(object : Runnable {
            override fun run() {
                // Clearing the flag after 2000 ms makes a later single press show the toast again
                // instead of exiting.
                doubleClickToExit = false
            }
        }, 2000)
    }

    private var doubleClickToExit: Boolean = false
    override fun getLayoutResource(): Int {
        return R.layout.activity_main_delegate
    }

    override fun isRecycle(): Boolean {
        return false
    }

    override fun initializeComponents() {
        if (CommonUtil.isNetworkAvailable(mContext)) {
            Log.e("deviceId",""+mSharedPrefManager.userDeviceId)
            lay_no_internet.visibility = View.GONE
            loadFragment(HomeDelegateFragment())
            myNavigation()
            imageNotification.setOnClickListener {
                startActivity(Intent(mContext,NotificationActivity::class.java))
                MyAnimations.animateSlideLeft(mContext)
            }
        } else {
            lay_no_internet.visibility = View.VISIBLE
            bt_reload.visibility = View.VISIBLE
            bt_reload.setOnClickListener {
                // Retry reruns the whole setup; if still offline, the same layout and listener are
                // set again.
                initializeComponents()
            }
        }
    }
    private fun myNavigation() {
        navigationBottom.setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.main -> {
                    // selectedItemId still holds the previous tab here. Example: on Orders,
                    // tapping Home sees order ≠ main, loads home and returns true. Reselecting the
                    // current tab returns false and reloads nothing.
                    if (navigationBottom.selectedItemId != R.id.main) {
                        loadFragment(HomeDelegateFragment())
                        // Picks the label by comparing the image's current drawable state with the
                        // "avaialble" resource, so the text matches whichever state image is
                        // shown.
                        if (imageDelegateState.drawable.constantState ==
                                ContextCompat.getDrawable(
                                    mContext,
                                    R.drawable.avaialble
                                )?.constantState
                        )
                            tv_delegateState.text = getString(R.string.available)
                        else
                            tv_delegateState.text = getString(R.string.unavaliable)
                        // Only the home tab makes delegateState clickable; Orders and Account
                        // disable it.
                        delegateState.isClickable = true

                        true
                    } else {
                        false
                    }
                }
                R.id.order -> {
                    if (navigationBottom.selectedItemId != R.id.order) {
                        loadFragment(OrdersDelegateFragment())
                        tv_delegateState.text = ""
                        delegateState.isClickable = false
                        true
                    } else {
                        false
                    }
                }

                R.id.account -> {
                    if (navigationBottom.selectedItemId != R.id.account) {
                        loadFragment(AccountDelegateFragment())
                        tv_delegateState.text = ""
                        delegateState.isClickable = false
                        true
                    } else {
                        false
                    }
                }

                else -> false
            }
        }
    }
    private fun loadFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        // Popping the whole back stack (null name, INCLUSIVE) keeps tab switches from building
        // history, and the replace is not added to the back stack.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        transaction.replace(R.id.delegate_container, fragment).commit()
    }
}
