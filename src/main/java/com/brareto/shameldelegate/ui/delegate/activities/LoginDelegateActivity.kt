/*
 * Signs a delegate in with phone and password. Setup requests the Firebase instance token into
 * deviceId, asks for fine-location permission and wires the register, login and forgot-password
 * actions. deviceId is shared state: both token listeners write it, and validInfo reads it and
 * sends it to the server. The login button first checks for network, fetches the token if it is
 * still missing, then calls validInfo. validInfo checks the fields, calls the sign-in endpoint,
 * and uses the response's value to open the main screen, open activation, or show the server's
 * message.
 */
package com.brareto.shameldelegate.ui.delegate.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.util.Log
import com.brareto.shameldelegate.Base.ParentActivity
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.CommonUtil
import com.brareto.shameldelegate.Uitls.MyAnimations
import com.brareto.shameldelegate.Uitls.PermissionUtils
import com.brareto.shameldelegate.Uitls.Validation
import com.brareto.shameldelegate.models.RegisterResponse
import com.brareto.shameldelegate.network.RetroWeb
import com.google.firebase.iid.FirebaseInstanceId
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import kotlinx.android.synthetic.main.activity_login_delegate.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginDelegateActivity : ParentActivity() {
    /**
     * Stays null until an asynchronous token request succeeds; it is sent with the sign-in request
     * and saved to preferences on the activation and signed-in paths.
     */
    var deviceId: String? = null
    override fun onBackPressed() {
        super.onBackPressed()
        MyAnimations.animateSlideDown(mContext)
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_login_delegate
    }

    override fun isRecycle(): Boolean {
        return false
    }

    override fun initializeComponents() {
        // The token arrives asynchronously, so check() and uiActions() run before deviceId is set.
        // The login click handles the case where it is still null.
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener { instanceIdResult -> deviceId = instanceIdResult.token
            Log.e("firebase_token", "" + deviceId)
        }
        check()
        uiActions()
    }



    private fun uiActions() {
        tv_register.setOnClickListener {
            startActivity(Intent(mContext, SignUpDelegateActivity::class.java))
            MyAnimations.animateCard(mContext)
        }
        bt_login.setOnClickListener {
            if (CommonUtil.isNetworkAvailable(mContext)) {
                // When the login tap comes before the startup token, the token is requested again
                // and validation runs only in its success listener. On failure the error is
                // reported and no sign-in is sent.
                if (deviceId == null) {
                    FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener { instanceIdResult -> deviceId = instanceIdResult.token
                        Log.e("firebase_token", "" + deviceId)
                        validInfo()
                    }.addOnFailureListener { CommonUtil.handleException(mContext, it) }
                } else {
                    validInfo()
                }

            } else {
                // Offline taps send nothing and only show a red snackbar.
                CommonUtil.showSnackBar(mContext, mView, getString(R.string.error_in_internet), R.color.colorRed)

            }


        }

        tv_forgetPassword.setOnClickListener {
            val intent = Intent(Intent(mContext, ForgetPasswordActivity::class.java))
            intent.putExtra("accountType", "delegate")
            startActivity(intent)
            MyAnimations.animateSlideUp(mContext)
        }
    }
    private fun check() {
        // Asks for ACCESS_FINE_LOCATION through Dexter; the listener below decides what happens
        // for each outcome.
        Dexter.withActivity(this)
            .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            .withListener(object : PermissionListener {
                override fun onPermissionGranted(permission: PermissionGrantedResponse?) {
                    // Permission alone is not enough: if device location is off, the settings
                    // request is shown, and onActivityResult re-shows it when cancelled.
                    if (!PermissionUtils.isLocationEnabled(mContext))
                        PermissionUtils.displayLocationSettingsRequest(mContext, mActivity)

                }

                override fun onPermissionDenied(permission: PermissionDeniedResponse?) {
                    // Denial shows a toast and closes the login screen, so it cannot be used
                    // without location permission.
                    mToaster!!.makeToast(getString(R.string.must_accept))
                    finish()
                }

                override fun onPermissionRationaleShouldBeShown(
                    permission: PermissionRequest?,
                    token: PermissionToken?
                ) {
                    // Continues the request without showing any rationale UI.
                    token!!.continuePermissionRequest()
                }
            }).check()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // If the user cancels the location-settings dialog, it is shown again, so the screen
        // keeps asking until location is enabled.
        if (requestCode == PermissionUtils.LOCATION_SETTINGS_REQUEST && data != null && resultCode == Activity.RESULT_CANCELED)
            PermissionUtils.displayLocationSettingsRequest(mContext, mActivity)
    }


    internal fun validInfo() {
        // A true result from either check stops here, before the progress bar or any network call;
        // the phone is checked before the password.
        if (Validation.checkEditTextError(ed_phone)) return
        if (Validation.checkEditTextError(ed_password)) return
        showMyProgressBar()
        // The arguments are the app language, the typed phone and password, the fixed value 4, the
        // device token and the platform "android".
        RetroWeb.getClient.signIn(
            mLanguagePrefManager.appLanguage!!,
            ed_phone.text.toString(), ed_password.text.toString(),
            4, deviceId!!, "android"
        )
            .enqueue(object : Callback<RegisterResponse> {
                override fun onFailure(call: Call<RegisterResponse>, t: Throwable) {
                    // Both the failure and response callbacks hide the progress bar first, so the
                    // screen is not left blocked.
                    hideMyProgressBar()
                    CommonUtil.handleException(mContext, t)
                    t.printStackTrace()

                }

                override fun onResponse(
                    call: Call<RegisterResponse>,
                    response: Response<RegisterResponse>
                ) {
                    hideMyProgressBar()
                    if (response.isSuccessful) {
                        // Only key "success" reaches the value switch; any other key shows the
                        // body's msg. A success value other than "1", "2" or "4" just hides the
                        // progress bar.
                        if (response.body()!!.key == "success") {
                            // "1": signed in, "2": account needs activation, "4": error message
                            when(response.body()!!.value){
                                "2" -> {
                                    // On the activation path only the device id is saved, not user
                                    // data or login status. The typed phone is passed to the
                                    // activation screen, and this screen stays open.
                                    mSharedPrefManager.setUserDeviceId(deviceId)
                                    CommonUtil.makeToast(mContext, response.body()!!.msg)
                                    val intent =
                                        Intent(mContext, ActivationCodeActivity::class.java)
                                    intent.putExtra("phone", ed_phone.text.toString())
                                    startActivity(intent)
                                    MyAnimations.animateSplit(mContext)
                                }
                                "1" -> {
                                    // User data, the login flag and the device id are all stored
                                    // before navigating.
                                    mSharedPrefManager.setUserData(response.body()!!.data)
                                    mSharedPrefManager.setLoginStatus(true)
                                    mSharedPrefManager.setUserDeviceId(deviceId)
                                    startActivity(
                                        Intent(
                                            mContext,
                                            MainDelegateActivity::class.java
                                        )
                                    )
                                    // finishAffinity closes this activity and those below it in
                                    // the task, so Back from the main screen does not return to
                                    // login.
                                    finishAffinity()
                                    MyAnimations.animateSplit(mContext)
                                }
                                "4" -> {
                                    CommonUtil.showSnackBar(
                                        mContext,
                                        mView,
                                        response.body()!!.msg,
                                        R.color.colorRed
                                    )
                                }
                            }

                        } else {
                            CommonUtil.showSnackBar(
                                mContext,
                                mView,
                                response.body()!!.msg,
                                R.color.colorRed
                            )
                        }
                    } else {
                        // A non-2xx HTTP response shows the generic connection error instead of
                        // reading the body.
                        CommonUtil.showSnackBar(
                            mContext,
                            mView,
                            getString(R.string.connection_error),
                            R.color.colorRed
                        )
                    }
                }
            })

    }
}
