/*
 * Shows the delegate's wallet balance fetched from the server, and offers a button to the
 * payment-type screen for charging the wallet. initializeComponents reads the fcm extra, then
 * reads walletValue, whose getter sends the request. The Retrofit callback later reveals the
 * balance or shows an error snackbar. onBackPressed uses the stored fcm flag to decide whether to
 * launch the main delegate screen first.
 */
package com.brareto.shameldelegate.ui.delegate.activities

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.brareto.shameldelegate.Base.ParentActivity
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.CommonUtil
import com.brareto.shameldelegate.Uitls.MyAnimations
import com.brareto.shameldelegate.models.WalletResponse
import com.brareto.shameldelegate.network.RetroWeb
import com.brareto.shameldelegate.ui.common.activities.PaymentTypeActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WalletDelegateActivity : ParentActivity() {
    /**
     * True only when the launching intent carried fcm=true, since false is the extra's default.
     */
    var fromFcm = false

    override fun onBackPressed() {
        // Opened from a notification: go back to the main screen
        if (fromFcm) {
            startActivity(Intent(mContext, MainDelegateActivity::class.java))
        }
        // Still called after starting the main screen, so this activity finishes either way.
        super.onBackPressed()
        MyAnimations.animateSlideDown(mContext)
    }

    override fun getLayoutResource(): Int = R.layout.activity_wallet_delegate

    override fun initializeComponents() {
        fromFcm = intent.getBooleanExtra("fcm", false)
        val title = getString(R.string.wallet)
        setTitle(title)
        // Reading the property runs its getter, which starts the balance request; the Unit value
        // is discarded.
        walletValue
        findViewById<Button>(R.id.bt_chargeDelegateWallet).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                val intent = Intent(mContext, PaymentTypeActivity::class.java)
                intent.putExtra("wallet", true)
                intent.putExtra("type", "charge")
                startActivity(intent)
                MyAnimations.animateSwipeRight(mContext)
            }

        })
    }

    private val walletValue: Unit
        get() {
            if (CommonUtil.isNetworkAvailable(mContext)) {
                // Hidden while loading and shown again only when the body's value is "1", so any
                // failed request leaves it hidden.
                findViewById<ConstraintLayout>(R.id.containerLayout).visibility = View.GONE
                showMyProgressBar()
                // The stored token goes out as a Bearer token; enqueue runs asynchronously, and
                // Retrofit delivers the callbacks on the main thread.
                RetroWeb.getClient.getWallet("Bearer " + mSharedPrefManager.userData.token)
                    .enqueue(object : Callback<WalletResponse?> {
                        override fun onResponse(
                            call: Call<WalletResponse?>,
                            response: Response<WalletResponse?>
                        ) {
                            hideMyProgressBar()
                            if (response.isSuccessful) {
                                // HTTP success is not enough: the body's value must be the string
                                // "1" before data becomes the balance text. Otherwise the same
                                // connection-error snackbar as for an HTTP error appears.
                                if (response.body()!!.value == "1") {
                                    findViewById<ConstraintLayout>(R.id.containerLayout).visibility =
                                        View.VISIBLE
                                    (findViewById<View>(R.id.tv_balance) as TextView).text =
                                        response.body()!!.data
                                } else {
                                    CommonUtil.showSnackBar(
                                        mContext,
                                        findViewById(R.id.mView),
                                        getString(R.string.connection_error),
                                        R.color.colorRed
                                    )
                                }
                            } else {
                                CommonUtil.showSnackBar(
                                    mContext,
                                    findViewById(R.id.mView),
                                    getString(R.string.connection_error),
                                    R.color.colorRed
                                )
                            }
                        }

                        // Transport failures end here; the progress bar is hidden and the
                        // throwable is passed to CommonUtil.handleException.
                        override fun onFailure(call: Call<WalletResponse?>, t: Throwable) {
                            hideMyProgressBar()
                            CommonUtil.handleException(mContext, t)
                            t.printStackTrace()
                        }
                    })
            } else {
                // Offline, no request is made and the progress bar is never shown; only the
                // no-internet layout and a snackbar appear.
                findViewById<RelativeLayout>(R.id.lay_no_internet).visibility = View.VISIBLE
                CommonUtil.showSnackBar(
                    mContext, findViewById(R.id.mView), getString(R.string.valid_network),
                    R.color.colorRed
                )
            }
        }

    override fun isRecycle(): Boolean = false
}
