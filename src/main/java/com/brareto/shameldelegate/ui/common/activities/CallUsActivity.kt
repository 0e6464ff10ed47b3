/*
 * Shows the app's contact details (email, phone, WhatsApp and social links) that it fetches from
 * the server through `RetroWeb`. `initializeComponents` starts the request. The Retrofit callback
 * fills the labels and stores the four social links in fields. Only after a valid response does it
 * call `uiActions`, which attaches the icon click handlers that read those labels and fields. The
 * content layout stays hidden until that valid response arrives.
 */
package com.brareto.shameldelegate.ui.common.activities

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.brareto.shameldelegate.Base.ParentActivity
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.CommonUtil
import com.brareto.shameldelegate.Uitls.MyAnimations
import com.brareto.shameldelegate.models.ContactUsResponse
import com.brareto.shameldelegate.network.RetroWeb
import kotlinx.android.synthetic.main.activity_call_us.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CallUsActivity : ParentActivity() {
    /**
     * The four social links are filled from the response and read by the icon listeners in
     * `uiActions`. An empty string means no link, and a tap on that icon then does nothing.
     */
    var face = ""
    var insta = ""
    var twitter = ""
    var linkedIn = ""
    /**
     * The slide-down animation runs after `super.onBackPressed()` so that it applies to the
     * closing transition.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        MyAnimations.animateSlideDown(mContext)
    }

    override fun initializeComponents() {
        title = getString(R.string.call_us)

        getContactUsData()
    }

    /**
     * Without a network, this shows the no-internet layout and a snackbar and sends no request.
     * With a network, it hides the content, shows the progress bar and fetches the data
     * asynchronously.
     */
    private fun getContactUsData() {
        if (CommonUtil.isNetworkAvailable(mContext)) {
            val nestedLayout = findViewById<ConstraintLayout>(R.id.nestedLayout)
            // The content stays hidden until a response with `isValue` true arrives, so any
            // failure or rejected response leaves it hidden.
            nestedLayout.visibility = View.GONE
            showMyProgressBar()
            // Retrofit's `enqueue` runs the call off the main thread and delivers both callbacks
            // on the Android main thread. That is why the callbacks can touch views directly.
            RetroWeb.getClient!!.contactUs()
                .enqueue(object : Callback<ContactUsResponse> {
                    override fun onFailure(call: Call<ContactUsResponse>, t: Throwable) {
                        hideMyProgressBar()

                        // The progress bar is hidden before the error is reported, so a failed
                        // call never leaves the spinner showing.
                        CommonUtil.handleException(mContext, t)
                        t.printStackTrace()
                    }

                    override fun onResponse(
                        call: Call<ContactUsResponse>,
                        response: Response<ContactUsResponse>
                    ) {
                        hideMyProgressBar()

                        if (response.isSuccessful) {

                            // When `isValue` is false, the server's `msg` is shown in a red
                            // snackbar instead of the content.
                            if (response.body()!!.isValue) {
                                val nestedLayout = findViewById<ConstraintLayout>(R.id.nestedLayout)
                                nestedLayout.visibility = View.VISIBLE

                                // Each contact label is set and made clickable only when its value
                                // is non-empty. An empty value leaves the label with its layout
                                // text and no click handler.
                                if (response.body()!!.data.email != "") {
                                    tv_mail.text = response.body()!!.data.email
                                    tv_mail.setOnClickListener {
                                        val i = Intent(Intent.ACTION_SEND)
                                        i.type = "plain/text"
                                        i.putExtra(Intent.EXTRA_EMAIL, arrayOf(tv_mail.text.toString()))
                                        i.putExtra(Intent.EXTRA_SUBJECT, "subject")
                                        i.putExtra(Intent.EXTRA_TEXT, "mail body")
                                        this@CallUsActivity.startActivity(
                                            Intent.createChooser(
                                                i,
                                                ""
                                            )
                                        )
                                    }
                                }
                                if (response.body()!!.data.phone != "") {
                                    tv_phone.text = response.body()!!.data.phone
                                    // The number is captured once here. For example, a phone value
                                    // "0500" makes every later tap dial `tel:0500`.
                                    val phone = tv_phone.text.toString()
                                    tv_phone.setOnClickListener {
                                        var phoneUri = "tel:" + phone
                                        val intent = Intent(
                                            Intent.ACTION_DIAL,
                                            Uri.parse(phoneUri)
                                        )
                                        startActivity(intent)
                                    }
                                }
                                if (response.body()!!.data.whatsapp != "") {
                                    tv_whats.text = response.body()!!.data.whatsapp
                                    tv_whats.setOnClickListener {
                                        CommonUtil.openWhatsAppContact(
                                            this@CallUsActivity,
                                            tv_whats.text.toString()
                                        )
                                    }
                                }
                                // The social links are copied even when empty. The icon handlers
                                // then ignore the empty ones.
                                face = response.body()!!.data.facebook
                                insta = response.body()!!.data.instagram
                                twitter = response.body()!!.data.twitter
                                linkedIn = response.body()!!.data.linkedin
                                // The icon listeners are attached only here, so the icons do not
                                // respond until a valid response has arrived.
                                uiActions()
                            } else {
                                CommonUtil.showSnackBar(
                                    mContext, mView,
                                    response.body()!!.msg!!, R.color.colorRed
                                )
                            }
                        } else {
                            // A non-2xx HTTP response shows a generic connection error rather than
                            // a server message.
                            CommonUtil.showSnackBar(
                                mContext, mView,
                                getString(R.string.connection_error), R.color.colorRed
                            )
                        }
                    }
                })
        } else {

            lay_no_internet.visibility = View.VISIBLE
            CommonUtil.showSnackBar(
                mContext,
                mView,
                getString(R.string.valid_network),
                R.color.colorRed
            )
        }
    }

    /**
     * Each icon repeats its label's action, but reads the label's current text at tap time instead
     * of the value captured when the response arrived. Only the phone icon reports a missing
     * value, with a "not available" snackbar. The other icons silently do nothing when their value
     * is empty.
     */
    fun uiActions() {
        imageMail.setOnClickListener {
            if(tv_mail.text.toString() != "") {
                val i = Intent(Intent.ACTION_SEND)
                i.type = "plain/text"
                i.putExtra(Intent.EXTRA_EMAIL, arrayOf(tv_mail.text.toString()))
                i.putExtra(Intent.EXTRA_SUBJECT, "subject")
                i.putExtra(Intent.EXTRA_TEXT, "mail body")
                this@CallUsActivity.startActivity(
                    Intent.createChooser(
                        i,
                        ""
                    )
                )
            }
        }
        imagePhone.setOnClickListener {
            val phone = tv_phone.text.toString()
            if (phone != "") {
                var phoneUri = "tel:" + phone
                val intent = Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse(phoneUri)
                )
                startActivity(intent)
            } else {
                CommonUtil.showSnackBar(
                    mContext,
                    mView,
                    getString(R.string.not_available),
                    R.color.colorRed
                )
            }
        }
        imageWhats.setOnClickListener {
            if(tv_whats.text.toString() != "") {
                CommonUtil.openWhatsAppContact(
                    mActivity,
                    tv_whats.text.toString()
                )
            }
        }
        // Each social icon opens its stored link through `CommonUtil.goToWebsite` only when that
        // link is non-empty.
        imageInsta.setOnClickListener {
            if(insta != ""){
                CommonUtil.goToWebsite(mContext , insta)
            }
        }
        imageFace.setOnClickListener {
            if(face != ""){
                CommonUtil.goToWebsite(mContext , face)
            }
        }
        imageTwitter.setOnClickListener {
            if(twitter != ""){
                CommonUtil.goToWebsite(mContext , twitter)
            }
        }
        imageLiked.setOnClickListener {
            if(linkedIn != ""){
                CommonUtil.goToWebsite(mContext , linkedIn)
            }
        }

    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_call_us
    }

    override fun isRecycle(): Boolean {
        return false
    }
}
