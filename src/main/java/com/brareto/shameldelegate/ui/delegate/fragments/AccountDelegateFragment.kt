/*
 * Builds the delegate's account screen. It fills a header with the stored name, phone and avatar,
 * turns each menu row into a launcher for another screen, and fetches social links to bind to
 * icons. initializeComponents wires the menu rows and starts the one social-links request.
 * onResume rereads the header from mSharedPrefManager every time the fragment comes back to the
 * foreground. Both paths rely on mContext and mSharedPrefManager, which the base class provides,
 * being non-null, and on the fragment's root view already existing.
 */
package com.brareto.shameldelegate.ui.delegate.fragments

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.brareto.shameldelegate.Base.BaseFragment
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.CommonUtil
import com.brareto.shameldelegate.Uitls.MyAnimations
import com.brareto.shameldelegate.models.ContactUsResponse
import com.brareto.shameldelegate.network.RetroWeb
import com.brareto.shameldelegate.ui.common.activities.CallUsActivity
import com.brareto.shameldelegate.ui.common.activities.ChangeLangActivity
import com.brareto.shameldelegate.ui.common.activities.ComplaintsAndSuggestionsActivity
import com.brareto.shameldelegate.ui.common.activities.ProfileActivity
import com.brareto.shameldelegate.ui.common.activities.UsagePolicyActivity
import com.brareto.shameldelegate.ui.delegate.activities.BankAccountsDelegateActivity
import com.brareto.shameldelegate.ui.delegate.activities.DelegateIncomActivity
import com.brareto.shameldelegate.ui.delegate.activities.FinancialAccountActivity
import com.brareto.shameldelegate.ui.delegate.activities.WalletDelegateActivity
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Account tab for a delegate user: a header, a grid of navigation rows, and an optional row of
 * social icons that stays hidden unless the contact-us call succeeds.
 */
class AccountDelegateFragment : BaseFragment() {

    /**************************************************
     * just for initialize the application layout
     **************************************************/
    override fun getLayoutResource(): Int {
        // The layout must contain every id looked up below, because each lookup is dereferenced
        // without a null check and a missing id would crash.
        return R.layout.fragment_account_delegate
    }



    /**************************************************
     * initialize the application components
     * @param view the root view*
     **************************************************/
    override fun initializeComponents(view: View?) {
        // Listeners are attached before the request starts, so the menu works even when the
        // network call fails or never returns; the social links are fetched once here rather than
        // on every resume.
        uiActions(view)
        getContactUsData(view)
    }

    override fun onResume() {
        super.onResume()
        // The header is rebuilt on each resume, not at initialization, so values written to shared
        // preferences while another screen was open show up on return; getView() must be non-null
        // here or the !! in getDelegateData throws.
        getDelegateData(view)
    }


    /**************************************************
     * show the stored delegate's name, id and avatar
     * @param view the root view*
     **************************************************/
    private fun getDelegateData(view: View?) {
        view!!.findViewById<TextView>(R.id.tv_delegateName).text = mSharedPrefManager!!.userData.name
        // The id label is the localized delegate_id text, one space, then the stored phone, e.g. a
        // label "ID" and phone 0500 give "ID 0500".
        view.findViewById<TextView>(R.id.tv_delegateId).text = mContext!!.getString(R.string.delegate_id) + " " + mSharedPrefManager!!.userData.phone
        // Picasso loads the avatar asynchronously, so the circle image may stay blank briefly
        // after the text fields are already set.
        Picasso.get().load(mSharedPrefManager!!.userData.avatar).into(view.findViewById<CircleImageView>(R.id.delegateImage))
    }

    /**************************************************
     * load the social links and bind the social icons
     * @param view the root view*
     **************************************************/
    private fun getContactUsData(view: View?) {
        // Without a connection no request is made and the social layout is never switched to
        // visible by this method.
        if (CommonUtil.isNetworkAvailable(mContext!!)) {
            RetroWeb.getClient.contactUs().enqueue(object : Callback<ContactUsResponse?> {
                // On transport failure the error goes to CommonUtil for the user-facing handling
                // and is also printed; the icons stay unbound.
                override fun onFailure(call: Call<ContactUsResponse?>, t: Throwable) {
                    CommonUtil.handleException(mContext!!, t)
                    t.printStackTrace()
                }

                override fun onResponse(call: Call<ContactUsResponse?>, response: Response<ContactUsResponse?>) {
                    // Icons are bound only for a 2xx reply whose body reports isValue true; a 2xx
                    // reply with a null body would throw at the !! on the next line.
                    if (response.isSuccessful) {
                        if (response.body()!!.isValue) {
                            // This is the only place the social row becomes visible, so it appears
                            // only after a valid response.
                            view!!.findViewById<LinearLayout>(R.id.socialLayout).visibility = View.VISIBLE
                            view.findViewById<ImageView>(R.id.imageInsta)
                                    .setOnClickListener(object : View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            // Each click rereads the captured response at click
                                            // time; an empty link shows the not_available toast
                                            // instead of opening a browser, and the same rule
                                            // repeats for every icon below.
                                            if (response.body()!!.data.instagram != "")
                                                CommonUtil.goToWebsite(mContext!!, response.body()!!.data.instagram)
                                            else CommonUtil.makeToast(mContext, getString(R.string.not_available))
                                        }
                                    })
                            view.findViewById<ImageView>(R.id.imageFace)
                                    .setOnClickListener(object : View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            // Same empty-string check as Instagram, applied to the
                                            // facebook field.
                                            if (response.body()!!.data.facebook != "")
                                                CommonUtil.goToWebsite(mContext!!, response.body()!!.data.facebook)
                                            else CommonUtil.makeToast(mContext, getString(R.string.not_available))
                                        }
                                    })
                            view.findViewById<ImageView>(R.id.imageTwitter)
                                    .setOnClickListener(object : View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            // Same empty-string check, applied to the twitter
                                            // field.
                                            if (response.body()!!.data.twitter != "")
                                                CommonUtil.goToWebsite(mContext!!, response.body()!!.data.twitter)
                                            else CommonUtil.makeToast(mContext, getString(R.string.not_available))
                                        }
                                    })
                            view.findViewById<ImageView>(R.id.imageLiked)
                                    .setOnClickListener(object : View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            // Same empty-string check; this icon id maps to the
                                            // linkedin field.
                                            if (response.body()!!.data.linkedin != "")
                                                CommonUtil.goToWebsite(mContext!!, response.body()!!.data.linkedin)
                                            else CommonUtil.makeToast(mContext, getString(R.string.not_available))
                                        }
                                    })
                        }
                    }
                }
            })
        }
    }

    private fun uiActions(view: View?) {
        // Every row opens its screen with startActivity and then calls a MyAnimations transition
        // on the fragment's context. Profile, wallet, financial accounts, banks and language use
        // the slide-up animation. Call us, usage policy, suggestions and income use slide-right.
        view!!.findViewById<RelativeLayout>(R.id.profile)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        startActivity(Intent(mContext, ProfileActivity::class.java))
                        MyAnimations.animateSlideUp(mContext!!)
                    }
                })
        view.findViewById<RelativeLayout>(R.id.wallet)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Opens the wallet screen with the slide-up transition.
                        startActivity(Intent(mContext, WalletDelegateActivity::class.java))
                        MyAnimations.animateSlideUp(mContext!!)
                    }
                })
        view.findViewById<RelativeLayout>(R.id.financialAccounts)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        startActivity(Intent(mContext, FinancialAccountActivity::class.java))
                        MyAnimations.animateSlideUp(mContext!!)
                    }
                })
        view.findViewById<RelativeLayout>(R.id.financialBanks)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The financialBanks row opens the bank accounts screen, separate from the
                        // financialAccounts row above.
                        startActivity(Intent(mContext, BankAccountsDelegateActivity::class.java))
                        MyAnimations.animateSlideUp(mContext!!)
                    }
                })
        view.findViewById<RelativeLayout>(R.id.callUs)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        startActivity(Intent(mContext, CallUsActivity::class.java))
                        // From here through the income row the transition switches to slide-right.
                        MyAnimations.animateSlideRight(mContext!!)
                    }
                })
        view.findViewById<RelativeLayout>(R.id.usagePolicy)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        startActivity(Intent(mContext, UsagePolicyActivity::class.java))
                        MyAnimations.animateSlideRight(mContext!!)
                    }
                })
        view.findViewById<RelativeLayout>(R.id.suggestionsDelegate)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        startActivity(Intent(mContext, ComplaintsAndSuggestionsActivity::class.java))
                        MyAnimations.animateSlideRight(mContext!!)
                    }
                })

        view.findViewById<RelativeLayout>(R.id.income)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The income row is grouped with the slide-right rows even though it sits
                        // after the suggestions row in the code.
                        startActivity(Intent(mContext, DelegateIncomActivity::class.java))
                        MyAnimations.animateSlideRight(mContext!!)
                    }
                })
        view.findViewById<RelativeLayout>(R.id.lang)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Language change uses slide-up like the profile-related rows.
                        startActivity(Intent(mContext, ChangeLangActivity::class.java))
                        MyAnimations.animateSlideUp(mContext!!)
                    }
                })
        view.findViewById<RelativeLayout>(R.id.shareApp)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Sharing needs no new activity from this fragment and no transition call,
                        // so it only passes the context to CommonUtil.
                        CommonUtil.shareApp(mContext!!)
                    }
                })
        view.findViewById<RelativeLayout>(R.id.logOut)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // logoutFromAccount is not defined in this class, so the logout behaviour
                        // comes from the base fragment.
                        logoutFromAccount()
                    }
                })

    }

    override fun isRecycle(): Boolean {
        return false
    }
}
