package com.brareto.shameldelegate.Base

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.brareto.shameldelegate.Pereferences.LanguagePrefManager
import com.brareto.shameldelegate.Pereferences.SharedPrefManager
import com.brareto.shameldelegate.Uitls.CommonUtil
import com.brareto.shameldelegate.Uitls.DialogUtil
import com.brareto.shameldelegate.Uitls.Toaster

/**
 * Base of every screen, the activity twin of BaseFragment: sets the layout, the shared context and
 * managers, then hands over to initializeComponents. Titles set with `title = ...` show in the
 * theme's action bar.
 */
abstract class ParentActivity : AppCompatActivity() {
    /**
     * mContext and mActivity both point to this activity; they are set in onCreate, so reading
     * them before super.onCreate returns throws UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context
        protected set

    lateinit var mActivity: Activity
        protected set

    lateinit var mSharedPrefManager: SharedPrefManager
    protected lateinit var mLanguagePrefManager: LanguagePrefManager

    protected var mToaster: Toaster? = null

    private var mDialog: Dialog? = null
    var mSavedInstanceState: Bundle? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        mActivity = this
        // Both managers are built before the locale call below, which needs the stored language.
        mSharedPrefManager = SharedPrefManager(mContext)
        mLanguagePrefManager = LanguagePrefManager(mContext)
        // The saved language applies before the layout inflates, also after the app restarts.
        CommonUtil.setConfig(mLanguagePrefManager.appLanguage, mContext)
        // The layout inflates after setConfig, so its strings resolve in the saved language.
        setContentView(getLayoutResource())
        mToaster = Toaster(mContext)
        // Null on a first launch; set before initializeComponents so subclasses can restore state
        // there.
        mSavedInstanceState = savedInstanceState
        // Subclasses run after the layout and managers are set, so they can use them straight
        // away.
        initializeComponents()
    }

    protected fun showMyProgressBar() {
        // A dialog still showing is closed first, so hideMyProgressBar always dismisses the one
        // on screen.
        mDialog?.dismiss()
        mDialog = DialogUtil.showMyProgressBar(mContext)
    }

    /**
     * The reference is kept after dismissing, and a second dismiss of the same dialog does
     * nothing.
     */
    protected fun hideMyProgressBar() {
        if (mDialog != null) {
            mDialog!!.dismiss()
        }
    }

    protected abstract fun getLayoutResource(): Int

    protected open fun isRecycle(): Boolean {
        return false
    }

    protected abstract fun initializeComponents()
}
