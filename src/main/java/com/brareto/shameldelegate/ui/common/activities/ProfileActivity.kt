/*
 * Shows the signed-in user's saved profile and links to the edit-profile and change-password
 * screens. profileData runs on every onResume, so values changed on those screens appear on
 * return. It reads each field from the stored user data in mSharedPrefManager, not from a request,
 * and loads the avatar with Picasso. The data is shown only when a network is available. Otherwise
 * the no-internet layout and a reload button appear, and the button repeats the check.
 */
package com.brareto.shameldelegate.ui.common.activities

import android.content.Intent
import android.view.View

import com.brareto.shameldelegate.Base.ParentActivity
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.CommonUtil
import com.brareto.shameldelegate.Uitls.MyAnimations
import com.brareto.shameldelegate.ui.delegate.activities.ChangePasswordActivity
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_profile.*

class ProfileActivity : ParentActivity() {
    var reload: Boolean = false

    override fun getLayoutResource(): Int = R.layout.activity_profile

    override fun isRecycle(): Boolean = false

    override fun onBackPressed() {
        super.onBackPressed()
        MyAnimations.animateSlideDown(mContext)
    }

    // Refreshing here, not in initializeComponents, picks up edits made in EditProfileActivity
    // once it closes.
    override fun onResume() {
        super.onResume()
        profileData()
    }

    override fun initializeComponents() {
        title = getString(R.string.account_data)
        uiActions()
    }


    private fun uiActions() {
        // The avatar and the edit label both open the same edit screen.
        userImage.setOnClickListener {
            val intent = Intent(mContext, EditProfileActivity::class.java)
            startActivity(intent)
            MyAnimations.animateFade(mContext)
        }
        editeData.setOnClickListener {
            val intent = Intent(mContext, EditProfileActivity::class.java)
            startActivity(intent)
            MyAnimations.animateFade(mContext)
        }
        editPassword.setOnClickListener {
            startActivity(Intent(mContext, ChangePasswordActivity::class.java))
            MyAnimations.animateSlideUp(mContext)

        }

    }

    private fun profileData() {
        // The network check gates the whole display, even though only the avatar load needs the
        // network.
        if (CommonUtil.isNetworkAvailable(mContext)) {
            lay_no_internet.visibility = View.GONE
            nestedLayout.visibility = View.VISIBLE
            tv_userName.text = mSharedPrefManager.getUserData()!!.name
            ed_userName.text = mSharedPrefManager.getUserData()!!.name
            ed_userMail.text = mSharedPrefManager.getUserData()!!.email
            ed_userPhone.text = mSharedPrefManager.getUserData()!!.phone
            ed_userCountry.text = mSharedPrefManager.getUserData()!!.countryTitle
            ed_userCity.text = mSharedPrefManager.getUserData()!!.cityTitle
            Picasso.get().load(mSharedPrefManager.getUserData()!!.avatar).into(userImage)
        } else {
            lay_no_internet.visibility = View.VISIBLE
            CommonUtil.showSnackBar(mContext, mView, getString(R.string.valid_network), R.color.colorRed)
            bt_reload.visibility = View.VISIBLE
            // Reload calls profileData again; once a network is found, the success branch hides
            // the no-internet layout.
            bt_reload.setOnClickListener {
                profileData()
            }
        }
    }

}
