/*
 * Shows one delegate order fetched by id and moves it through its status steps from two action
 * buttons. initializeComponents reads the intent extras, then getOrderDetails requests the order.
 * Its callback stores orderStatus, acceptOrderId, orderItems, clientModel and seller, which the
 * click handlers read later. checkOrderStatus rewires bt_accept and bt_refuse for status codes "0"
 * to "4". acceptOrder, pickOrder and deliveredOrder each post one action for acceptOrderId and, on
 * success, call checkOrderStatus with the next code locally rather than fetching the order again.
 */
package com.brareto.shameldelegate.ui.delegate.activities

import android.content.Intent
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.brareto.shameldelegate.Base.ParentActivity
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.CommonUtil
import com.brareto.shameldelegate.Uitls.MyAnimations
import com.brareto.shameldelegate.models.BaseResponse
import com.brareto.shameldelegate.models.CartItemModel
import com.brareto.shameldelegate.models.delegate.DelegateOrderClientModel
import com.brareto.shameldelegate.models.delegate.DelegateOrderDetailResponse
import com.brareto.shameldelegate.models.delegate.DelegateOrderSellerModel
import com.brareto.shameldelegate.network.RetroWeb
import com.brareto.shameldelegate.ui.delegate.adapters.BasketItemsAdapter

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_order_details_delegate.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrderDetailsDelegateActivity : ParentActivity() {
    /**
     * Set from the "fcm" extra. When true, pressing back first starts MainDelegateActivity and
     * then lets this screen finish.
     */
    var fromFcm = false

    /**
     * orderId comes from the intent and is used only to fetch details. acceptOrderId is the id
     * returned in the response, and every action call and bill screen uses it instead.
     */
    private var orderId = ""
    private var acceptOrderId = ""
    /**
     * Holds the status from the details response. Only the uiActions refuse listener reads it, and
     * checkOrderStatus never updates it, so after a local status change it still holds the fetched
     * value.
     */
    private var orderStatus = ""
    /**
     * Starts empty and is replaced wholesale by the response list, so tapping show products before
     * the response arrives passes an empty list.
     */
    private var orderItems = ArrayList<CartItemModel>()
    private var clientModel: DelegateOrderClientModel? = null
    private var seller: DelegateOrderSellerModel? = null

    /**
     * The main screen is started before super.onBackPressed so that, when opened from a
     * notification, the user lands on it rather than leaving the app.
     */
    override fun onBackPressed() {
        if (fromFcm)
            startActivity(Intent(mContext, MainDelegateActivity::class.java))
        super.onBackPressed()
        MyAnimations.animateSlideDown(mContext)
    }

    override fun initializeComponents() {
        // Defaults to false when the extra is absent.
        fromFcm = intent.getBooleanExtra("fcm",false)
        val mTitle = getString(R.string.order_details)
        setTitle(mTitle)
        // Callers must put an "orderId" string extra; without it the !! throws here.
        orderId = intent.getStringExtra("orderId")!!
        Log.e("orderId",orderId)
        //---------request order details---------
        getOrderDetails()
        //---------actions on click views---------
        uiActions()
    }

    /**
     * Installs the first listeners. For statuses "0" to "3", checkOrderStatus later replaces the
     * bt_refuse listener, so the one set here only stays for other codes or until the response
     * arrives.
     */
    private fun uiActions() {
        //---------open order products screen---------
        tv_showProducts.setOnClickListener {
            val intent = Intent(mContext, OrderProductsDelegateActivity::class.java)
            intent.putExtra("items", orderItems)
            intent.putExtra("type", "delegate")
            startActivity(intent)
            MyAnimations.animateSwipeRight(mContext)
        }

        bt_refuse.setOnClickListener {
            // Status "1" refuses the order; any other value opens the bill screen. Before the
            // response, orderStatus is "" and acceptOrderId is "", so a tap then opens the bill
            // screen with an empty id.
            if (orderStatus == "1") {
                acceptOrder("refused")
            } else {
                val intent = Intent(mContext, BillDetailsActivity::class.java)
                intent.putExtra("orderId", acceptOrderId)
                startActivity(intent)
                MyAnimations.animateSlideUp(mContext)
            }
        }

        tv_clientPhone.setOnClickListener {
            // The empty check skips dialing until the response has filled the number.
            if (tv_clientPhone.text.toString().isNotEmpty())
                CommonUtil.phoneCall(mContext, tv_clientPhone.text.toString())
        }

        tv_storePhone.setOnClickListener {
            if (tv_storePhone.text.toString().isNotEmpty())
                CommonUtil.phoneCall(mContext, tv_storePhone.text.toString())
        }

        tv_deliveryLocation.setOnClickListener {
            if (tv_deliveryLocation.text.toString().isNotEmpty())
                CommonUtil.goToGoogleMap(
                    mContext,
                    clientModel!!.lat.toDouble(),
                    clientModel!!.lng.toDouble(),
                    clientModel!!.address
                )
        }

        tv_receiptLocation.setOnClickListener {
            if (tv_receiptLocation.text.toString().isNotEmpty())
                CommonUtil.goToGoogleMap(
                    mContext,
                    seller!!.lat.toDouble(),
                    seller!!.lng.toDouble(),
                    seller!!.address
                )
        }
    }


    /**
     * Hides the content and shows the progress bar. The content is only revealed, with a fade,
     * when the body reports isValue true.
     */
    private fun getOrderDetails() {
        nestedLayout.visibility = View.GONE
        showMyProgressBar()
        RetroWeb.getClient.delegateOrderDetails(
            "Bearer " + mSharedPrefManager.userData.token,
            mLanguagePrefManager.appLanguage!!, orderId
        ).enqueue(object : Callback<DelegateOrderDetailResponse> {
            override fun onResponse(
                call: Call<DelegateOrderDetailResponse>,
                response: Response<DelegateOrderDetailResponse>
            ) {
                hideMyProgressBar()
                if (response.isSuccessful) {
                    // An HTTP success can still carry isValue false; then the server's msg is
                    // shown in red and the content stays hidden.
                    if (response.body()!!.isValue) {
                        nestedLayout.visibility = View.VISIBLE
                        nestedLayout.startAnimation(
                            AnimationUtils.loadAnimation(
                                mContext,
                                R.anim.fade_in
                            )
                        )
                        // All three fields are stored before any view is filled, because the click
                        // listeners read them later.
                        orderStatus = response.body()!!.data.order_status
                        acceptOrderId = response.body()!!.data.id
                        orderItems = response.body()!!.data.items
                        //---------display order info---------
                        clientModel = response.body()!!.data.client
                        tv_clientPhone.text = clientModel!!.phone
                        tv_orderPrice.text = clientModel!!.totalPrice
                        tv_orderDate.text = clientModel!!.date
                        tv_deliveryTime.text = clientModel!!.time
                        tv_payType.text = clientModel!!.payment
                        tv_deliveryLocation.text = clientModel!!.address
                        CommonUtil.scrollTextInTextView(tv_deliveryLocation)
                        seller = response.body()!!.data.seller
                        tv_storeName.text = seller!!.storeName
                        tv_storePhone.text = seller!!.phone
                        tv_receiptLocation.text = seller!!.address
                        CommonUtil.scrollTextInTextView(tv_receiptLocation)

                        // Notes replace the layout's text only when non-empty; otherwise
                        // tv_orderNotes keeps whatever text it already has.
                        if (response.body()!!.data.notes != "")
                            tv_orderNotes.text = response.body()!!.data.notes

                        // checkOrderStatus runs before the refused check, so a refused order
                        // overrides it. For example, status "4" with refused "1" first gives
                        // bt_display a click listener, which makes it clickable, and then
                        // isClickable = false disables it again.
                        checkOrderStatus(response.body()!!.data.order_status)
                        // Any refused value other than "0", not only "1", hides both action
                        // buttons.
                        if (response.body()!!.data.refused != "0") {
                            bt_refuse.visibility = View.GONE
                            bt_accept.visibility = View.GONE
                            bt_display.visibility = View.VISIBLE
                            bt_display.text = getString(R.string.refused_order)
                            bt_display.isClickable = false
                        }
                    } else {
                        CommonUtil.showSnackBar(
                            mContext,
                            mView,
                            response.body()!!.msg!!,
                            R.color.colorRed
                        )
                    }
                } else {
                    // A non-2xx HTTP reply shows the generic connection error rather than any
                    // server message.
                    CommonUtil.showSnackBar(
                        mContext,
                        mView,
                        getString(R.string.connection_error),
                        R.color.colorRed
                    )
                }
            }

            // Called on transport or conversion failures. The progress bar is hidden first so the
            // screen does not stay blocked.
            override fun onFailure(call: Call<DelegateOrderDetailResponse>, t: Throwable) {
                hideMyProgressBar()
                CommonUtil.handleException(mContext, t)
                t.printStackTrace()
            }

        })
    }

    /**
     * Maps a status code to button labels and listeners. It is called with the server status and
     * again with "1", "3" or "4" after successful actions. Codes outside "0" to "4" change
     * nothing.
     */
    private fun checkOrderStatus(orderStatus: String) {
        when (orderStatus) {
            "0" -> {
                // "0" is the untaken order: accept and refuse both go through acceptOrder with
                // different type strings.
                bt_accept.setOnClickListener {
                    acceptOrder("accept")
                }

                bt_refuse.setOnClickListener {
                    acceptOrder("refused")
                }
            }

            "1", "2" -> {
                // Statuses "1" and "2" share this branch. The refuse button is restyled into a
                // receipt button opening BillDetailsActivity.
                bt_refuse.text = getString(R.string.display_receipt)
                bt_refuse.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                bt_refuse.background = getDrawable(R.drawable.border_primary_null_background)
                bt_refuse.setOnClickListener {
                    val intent = Intent(mContext, BillDetailsActivity::class.java)
                    intent.putExtra("orderId", acceptOrderId)
                    startActivity(intent)
                    MyAnimations.animateSlideUp(mContext)
                }

                bt_accept.text = getString(R.string.receive_from_seller)
                // The accept button now calls pickOrder, which moves the UI to "3" on success.
                bt_accept.setOnClickListener {
                    pickOrder()
                }
            }

            "3" -> {
                //---------display receipt button---------
                bt_refuse.text = getString(R.string.display_receipt)
                bt_refuse.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                bt_refuse.background = getDrawable(R.drawable.border_primary_null_background)
                bt_refuse.setOnClickListener {
                    val intent = Intent(mContext, BillDetailsActivity::class.java)
                    intent.putExtra("orderId", acceptOrderId)
                    startActivity(intent)
                    MyAnimations.animateSlideUp(mContext)
                }

                //---------change accept to delivered button---------
                bt_accept.text = getString(R.string.delivered_to_client)
                // Delivering moves the UI to "4" on success.
                bt_accept.setOnClickListener {
                    deliveredOrder()
                }
            }

            "4" -> {
                // Final state: the action buttons and notes link are hidden, and the items are
                // listed inline from orderItems. bt_display becomes the only way to reach the
                // bill.
                tv_showProducts.visibility = View.GONE
                tv_orderNotes.visibility = View.GONE
                bt_refuse.visibility = View.GONE
                bt_accept.visibility = View.GONE
                bt_display.visibility = View.VISIBLE
                evaluate.text = getString(R.string.client_evaluate)
                rv_orderProducts.layoutManager = LinearLayoutManager(mContext)
                rv_orderProducts.adapter = BasketItemsAdapter(mContext, orderItems)
                rv_orderProducts.visibility = View.VISIBLE
                clientRate.visibility = View.VISIBLE
                // An empty rate leaves the rating bar untouched; any other value must parse with
                // toFloat or it throws.
                if (clientModel!!.rate != "")
                    clientRate.rating = clientModel!!.rate.toFloat()
                bt_display.setOnClickListener {
                    val intent = Intent(mContext, BillDetailsActivity::class.java)
                    intent.putExtra("orderId", acceptOrderId)
                    startActivity(intent)
                    MyAnimations.animateSlideUp(mContext)
                }
            }
        }
    }

    /**
     * type is "accept" or "refused", as passed by the listeners. It is sent with acceptOrderId to
     * delegateAccept.
     */
    private fun acceptOrder(type: String) {
        showMyProgressBar()
        RetroWeb.getClient.delegateAccept(
            "Bearer " + mSharedPrefManager.userData.token,
            mLanguagePrefManager.appLanguage!!, acceptOrderId, type
        ).enqueue(object : Callback<BaseResponse> {
            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                hideMyProgressBar()
                if (response.isSuccessful) {
                    // This reply is judged by the body's isSuccessful field, while the other two
                    // actions read isValue.
                    if (response.body()!!.isSuccessful) {
                        // A refusal closes the screen. An accept switches the buttons to the "1"
                        // layout without refetching, so orderStatus still holds "0".
                        if (type == "refused")
                            finish()
                        else
                            checkOrderStatus("1")
                    } else {
                        CommonUtil.showSnackBar(
                            mContext,
                            mView,
                            response.body()!!.msg!!,
                            R.color.colorRed
                        )
                    }
                } else {
                    CommonUtil.showSnackBar(
                        mContext,
                        mView,
                        getString(R.string.connection_error),
                        R.color.colorRed
                    )
                }
            }

            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                hideMyProgressBar()
                CommonUtil.handleException(mContext, t)
                t.printStackTrace()
            }

        })
    }

    /**
     * Marks the order as picked up from the seller. On isValue true the UI moves to "3" and the
     * server msg shows in green; otherwise the msg shows in red and the buttons stay as they were.
     */
    private fun pickOrder() {
        showMyProgressBar()
        RetroWeb.getClient.delegatePickOrder(
            "Bearer " + mSharedPrefManager.userData.token,
            mLanguagePrefManager.appLanguage!!, acceptOrderId
        ).enqueue(object : Callback<BaseResponse> {
            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                hideMyProgressBar()
                if (response.isSuccessful) {
                    if (response.body()!!.isValue) {
                        checkOrderStatus("3")
                        CommonUtil.showSnackBar(
                            mContext,
                            mView,
                            response.body()!!.msg!!,
                            R.color.colorGreen
                        )
                    } else
                        CommonUtil.showSnackBar(
                            mContext,
                            mView,
                            response.body()!!.msg!!,
                            R.color.colorRed
                        )
                } else {
                    CommonUtil.showSnackBar(
                        mContext,
                        mView,
                        getString(R.string.connection_error),
                        R.color.colorRed
                    )
                }
            }

            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                hideMyProgressBar()
                CommonUtil.handleException(mContext, t)
                t.printStackTrace()
            }

        })
    }

    /**
     * Marks the order as delivered. On isValue true the UI moves to "4", showing the item list and
     * rating; otherwise the server msg shows in red.
     */
    private fun deliveredOrder() {
        showMyProgressBar()
        RetroWeb.getClient.delegateDeliveredOrder(
            "Bearer " + mSharedPrefManager.userData.token,
            mLanguagePrefManager.appLanguage!!, acceptOrderId
        ).enqueue(object : Callback<BaseResponse> {
            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                hideMyProgressBar()
                if (response.isSuccessful) {
                    if (response.body()!!.isValue) {
                        checkOrderStatus("4")
                        CommonUtil.showSnackBar(
                            mContext,
                            mView,
                            response.body()!!.msg!!,
                            R.color.colorGreen
                        )
                    } else
                        CommonUtil.showSnackBar(
                            mContext,
                            mView,
                            response.body()!!.msg!!,
                            R.color.colorRed
                        )
                } else {
                    CommonUtil.showSnackBar(
                        mContext,
                        mView,
                        getString(R.string.connection_error),
                        R.color.colorRed
                    )
                }
            }

            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                hideMyProgressBar()
                CommonUtil.handleException(mContext, t)
                t.printStackTrace()
            }
        })
    }

    /**
     * Supplies the layout whose views the synthetic imports above refer to.
     */
    override fun getLayoutResource(): Int {
        return R.layout.activity_order_details_delegate
    }

    override fun isRecycle(): Boolean {
        return false
    }
}
