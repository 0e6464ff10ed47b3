/*
 * A screen that lists the signed-in user's notifications, fetched with an authenticated request
 * each time it resumes. The reload flag limits the progress bar to the first fetch, so later
 * refreshes update the list without it. The fcm intent extra marks a launch from a push
 * notification. In that case, going back starts MainDelegateActivity before this screen closes.
 */
package com.brareto.shameldelegate.ui.common.activities

import android.content.Intent
import android.view.View

import com.brareto.shameldelegate.Base.ParentActivity
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.CommonUtil
import com.brareto.shameldelegate.Uitls.MyAnimations
import com.brareto.shameldelegate.models.NotificationResponse
import com.brareto.shameldelegate.network.RetroWeb
import com.brareto.shameldelegate.ui.common.adapters.NotificationAdapter
import com.brareto.shameldelegate.ui.delegate.activities.MainDelegateActivity

import kotlinx.android.synthetic.main.activity_notification.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationActivity  : ParentActivity() {

    /**
     * Read from the "fcm" extra in initializeComponents, defaulting to false when the extra is
     * absent.
     */
    var fromFcm = false
    /**
     * Set to true after the first fetch so later resumes skip the progress bar.
     */
    var reload = false

    override fun onBackPressed() {
        if (fromFcm)
            startActivity(Intent(mContext,MainDelegateActivity::class.java))
        super.onBackPressed()
        MyAnimations.animateSlideDown(mContext)
    }


    /**
     * Refetching on every resume keeps the list current after returning from another screen.
     */
    override fun onResume() {
        super.onResume()
        getNotification()
    }
    override fun getLayoutResource(): Int {
        return R.layout.activity_notification
    }

    override fun isRecycle(): Boolean {
        return false
    }

    override fun initializeComponents() {
        title = getString(R.string.notification)
        fromFcm = intent.getBooleanExtra("fcm", false)

    }

    private fun getNotification() {
        // The empty-state view is hidden before each request, so a result from an earlier load
        // does not linger. It is shown again only when the new list is empty.
        layoutNoNotifications.visibility = View.GONE
        // The progress bar is only shown on the first load, not on later refreshes
        if (!reload){
            showMyProgressBar()
            reload = true
        }
        // The stored user token is sent as a Bearer authorization value.
        RetroWeb.getClient.notifications("Bearer ${mSharedPrefManager.userData.token}", mLanguagePrefManager.appLanguage!!)
            .enqueue(object : Callback<NotificationResponse> {
                override fun onResponse(call: Call<NotificationResponse>, response: Response<NotificationResponse>) {
                    hideMyProgressBar()
                    if (response.isSuccessful)
                        if (response.body()!!.isValue){
                            // A new adapter replaces the old one on every successful fetch.
                            rv_notifications.adapter = NotificationAdapter(mContext, response.body()!!.data)
                            rv_notifications.visibility = View.VISIBLE
                            // With an empty list the RecyclerView stays visible but holds no rows,
                            // and the empty-state layout is shown.
                            if (response.body()!!.data.isEmpty())
                                layoutNoNotifications.visibility = View.VISIBLE
                        }else CommonUtil.showSnackBar(mContext, mView,
                            response.body()!!.msg!!, R.color.colorRed)
                    else CommonUtil.showSnackBar(mContext, mView, getString(R.string.connection_error),
                        R.color.colorRed)
                }

                // A transport failure also hides the progress bar, then passes the error to
                // CommonUtil.handleException.
                override fun onFailure(call: Call<NotificationResponse>, t: Throwable) {
                    hideMyProgressBar()
                    CommonUtil.handleException(mContext, t)
                    t.printStackTrace()
                }

            })
    }

}
