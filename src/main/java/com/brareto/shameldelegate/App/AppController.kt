/*
 * Keeps the running Application object in a companion field when it is created, so other code can
 * reach it through getInstance, and installs MultiDex as soon as the base context is attached.
 */
package com.brareto.shameldelegate.App

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

class AppController : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this

        mContext = this
    }


    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs in attachBaseContext, before onCreate, so the extra dex files are loaded before any
        // other app code needs them.
        MultiDex.install(this)
    }

    companion object {
        //Shared Instance
        @Synchronized
        fun getInstance():AppController?{
            // Null until onCreate has run.
            return instance
        }

        private var instance:AppController? = null
        private var mContext: Context? = null
        val TAG: String = AppController::class.java.simpleName

        private fun setInstance(appControllerInstance: AppController)
        {
            instance = appControllerInstance
        }
    }
}
