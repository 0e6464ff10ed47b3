/*
 * Gives fragments one creation path: onCreateView inflates the subclass layout, stores the host
 * activity as mContext, builds both preference managers, binds the shared list views when
 * isRecycle is true, and only then calls initializeComponents. Subclasses can therefore use these
 * fields inside initializeComponents, but not before onCreateView. It also offers show and hide
 * helpers for two kinds of progress dialog. It also has a logout flow that asks for confirmation,
 * calls the logout endpoint, and on success restarts the app at SelectLangActivity in a new task.
 */
package com.brareto.shameldelegate.Base

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.brareto.shameldelegate.Pereferences.LanguagePrefManager
import com.brareto.shameldelegate.Pereferences.SharedPrefManager
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.CommonUtil
import com.brareto.shameldelegate.Uitls.DialogUtil
import com.brareto.shameldelegate.Uitls.MyAnimations
import com.brareto.shameldelegate.models.BaseResponse
import com.brareto.shameldelegate.network.RetroWeb
import com.brareto.shameldelegate.ui.common.activities.SelectLangActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class BaseFragment : androidx.fragment.app.Fragment() {
    /**
     * Holds the host activity. It stays null until onCreateView, and the later !! uses depend on
     * that.
     */
    var mContext: Context? = null
        protected set

    /**
     * These list views are filled only when isRecycle returns true. Otherwise they stay null.
     */
    protected var rvRecycle: androidx.recyclerview.widget.RecyclerView? = null
    protected var swipeRefresh: SwipeRefreshLayout? = null
    protected var layNoInternet: RelativeLayout? = null
    protected var ivNoInternet: ImageView? = null
    protected var layNoItem: RelativeLayout? = null
    protected var tvNoContent: TextView? = null
    protected var ivNoItem: ImageView? = null
    protected var layProgress: RelativeLayout? = null

    var mSharedPrefManager: SharedPrefManager? = null
    protected var mLanguagePrefManager: LanguagePrefManager? = null

    /**
     * Each hide helper dismisses only the dialog held in its own field.
     */
    private var mDialog: Dialog? = null
    private var mProgressDialog: Dialog? = null
    /**
     * Kept so subclasses can read the restored state inside initializeComponents.
     */
    var mSavedInstanceState: Bundle? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(getLayoutResource(), container, false)
        mContext = activity
        mSharedPrefManager = SharedPrefManager(mContext!!)
        mLanguagePrefManager = LanguagePrefManager(mContext!!)
        mSavedInstanceState = savedInstanceState
        // This runs before initializeComponents, so subclasses already see rvRecycle, swipeRefresh
        // and the empty-state views.
        if (isRecycle())
            configRecycle(view)
        initializeComponents(view)
        return view
    }

    protected fun showMyProgressBar() {
        mDialog = DialogUtil.showMyProgressBar(mContext)
    }

    protected fun hideMyProgressBar() {
        if (mDialog != null) {
            mDialog!!.dismiss()
        }
    }

    protected fun showProgressDialog() {
        mProgressDialog = DialogUtil.showProgressDialog(activity)
    }

    protected fun hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog!!.dismiss()
        }
    }

    private fun configRecycle(view: View) {
        CommonUtil.printLogE("Initialize Views")
        swipeRefresh = view.findViewById(R.id.swipe_refresh)
        layNoInternet = view.findViewById(R.id.lay_no_internet)
        ivNoInternet = view.findViewById(R.id.iv_no_internet)
        layNoItem = view.findViewById(R.id.lay_no_item)
        ivNoItem = view.findViewById(R.id.iv_no_item)
        tvNoContent = view.findViewById(R.id.tv_no_content)
        rvRecycle = view.findViewById(R.id.rv_recycle)
        // swipeRefresh is null when the layout has no swipe_refresh view, and the safe call then
        // skips the colour set-up.
        swipeRefresh?.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorDarkGray)

    }

    fun logoutFromAccount(){
        val dialog = Dialog(mContext!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back presses and outside taps cannot close the dialog, so only the two buttons end it.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_card_exit_app)
        val window = dialog.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.attributes.windowAnimations = R.style.DialogAnimationFromUp
        dialog.show()
        val btn_refuse : Button = dialog.findViewById(R.id.btn_refuse) as Button
        val btn_ok : Button = dialog.findViewById(R.id.btn_ok) as Button
        btn_refuse.setOnClickListener( { v: View ->
            dialog.cancel()
        })
        btn_ok.setOnClickListener( { v: View ->
            dialog.dismiss()
            showMyProgressBar()
            // The stored token is sent with a "Bearer " prefix, along with the app language and
            // device id. The progress bar shown just before is hidden in both callbacks.
            RetroWeb.getClient.logout("Bearer " + mSharedPrefManager!!.userData.token ,
                mLanguagePrefManager!!.appLanguage!!, mSharedPrefManager!!.userDeviceId!!).enqueue(object : Callback<BaseResponse> {
                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                    hideMyProgressBar()
                    CommonUtil.handleException(mContext!!, t)
                    t.printStackTrace()
                }

                override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                    hideMyProgressBar()
                    // There are three outcomes. If HTTP succeeds and isValue is true, the session
                    // is cleared and the app restarts. If isValue is false, the server's msg is
                    // shown. Any non-success HTTP code shows the connection_error string.
                    if (response.isSuccessful) {
                        if (response.body()!!.isValue) {
                            // Local user data is cleared only after the server confirms the
                            // logout.
                            mSharedPrefManager!!.logout()
                            val intent = Intent(mContext!!, SelectLangActivity::class.java)
                            // CLEAR_TASK together with NEW_TASK empties the back stack, so Back
                            // cannot return to screens from the ended session.
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                            // Started from the activity, which still exists if the user has
                            // left this fragment before the reply.
                            mContext!!.startActivity(intent)
                            MyAnimations.animateSlideDown(mContext!!)
                        } else {
                            CommonUtil.makeToast(mContext!!, response.body()!!.msg!!)
                        }
                    } else {
                        CommonUtil.makeToast(mContext!!, mContext!!.getString(R.string.connection_error))
                    }
                }
            })
        })
    }

    /**
     * Layout that onCreateView inflates for the subclass.
     */
    protected abstract fun getLayoutResource(): Int

    /**
     * When true, the layout must supply the shared list and empty-state view ids.
     */
    protected abstract fun isRecycle(): Boolean

    /**
     * Called last in onCreateView, once every shared field is set.
     */
    protected abstract fun initializeComponents(view: View?)
}
