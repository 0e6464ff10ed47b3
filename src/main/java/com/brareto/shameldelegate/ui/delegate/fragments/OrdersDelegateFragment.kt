/*
 * Shows a delegate's orders in two tabs, current and finished, and fetches them from the server
 * every time the fragment resumes. The base class supplies the layout from getLayoutResource and
 * passes the inflated view to initializeComponents, which attaches one adapter and wires the two
 * tab labels. getDelegateOrder requests the orders with the stored token and app language, sorts
 * the reply into currentList and finishedList, and then shows whichever list matches type, or the
 * empty-state layout if that list is empty. The tab listeners change type and reuse the lists
 * already sorted, without calling the server again, so both lists and type are state shared by the
 * network callback and the click handlers.
 */
package com.brareto.shameldelegate.ui.delegate.fragments

import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.brareto.shameldelegate.Base.BaseFragment
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.CommonUtil
import com.brareto.shameldelegate.models.delegate.DelegateOrderModel
import com.brareto.shameldelegate.models.delegate.DelegateOrderResponse
import com.brareto.shameldelegate.network.RetroWeb
import com.brareto.shameldelegate.ui.delegate.adapters.DelegateOrderAdapter

import kotlinx.android.synthetic.main.fragment_orders_delegate.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrdersDelegateFragment : BaseFragment() {
    /**
     * Created in initializeComponents; both the response handler and the tab listeners call
     * updateAll on it, so it has to exist before a response arrives.
     */
    lateinit var orderAdapter: DelegateOrderAdapter
    /**
     * Stays true after the first request, so the progress bar appears only on the first load and
     * later refreshes on resume run without it.
     */
    var reload = false
    /**
     * Only handed to the adapter when it is built; afterwards the shown rows come from updateAll
     * with one of the two lists below.
     */
    var list= ArrayList<DelegateOrderModel>()
    /**
     * Cleared and rebuilt by each successful response that has isValue set.
     */
    var finishedList= ArrayList<DelegateOrderModel>()
    var currentList= ArrayList<DelegateOrderModel>()

    /**
     * Either "current" or "finished"; the response handler reads it to pick which sorted list to
     * display after a refresh.
     */
    var type = "current"
    override fun onResume() {
        super.onResume()
        getDelegateOrder(view)
    }
    override fun getLayoutResource(): Int {
        return R.layout.fragment_orders_delegate
    }

    override fun initializeComponents(rootView: View?) {
        orderAdapter = DelegateOrderAdapter(mContext!!,list)
        rootView!!.rv_delegateOrders.adapter=orderAdapter
        // Acts only when switching away from the finished tab; tapping the tab that is already
        // selected does nothing.
        rootView.tv_current.setOnClickListener {
            if (type =="finished"){
                change(rootView.tv_current,rootView.tv_finished)
                type = "current"
                if(currentList.isEmpty()){
                    rootView.rv_delegateOrders.visibility=View.GONE
                    rootView.layoutNoOrders.visibility=View.VISIBLE

                }else {
                    Log.e("HERE","hhhhhhhhhh")
                    rootView.rv_delegateOrders.visibility=View.VISIBLE
                    rootView.layoutNoOrders.visibility=View.GONE
                    orderAdapter.updateAll(currentList)
                    // Current slides in from the right and finished from the left, giving each tab
                    // direction its own animation.
                    rootView.rv_delegateOrders.layoutAnimation = AnimationUtils.loadLayoutAnimation(
                            mContext,
                            R.anim.layout_animation_slide_right
                    )
                }
            }
        }
        rootView.tv_finished.setOnClickListener {
            if (type =="current"){
                change(rootView.tv_finished,rootView.tv_current)
                type = "finished"
                if(finishedList.isEmpty()){
                    rootView.rv_delegateOrders.visibility=View.GONE
                    rootView.layoutNoOrders.visibility=View.VISIBLE
                }else {
                    rootView.layoutNoOrders.visibility=View.GONE
                    rootView.rv_delegateOrders.visibility=View.VISIBLE
                    orderAdapter.updateAll(finishedList)
                    rootView.rv_delegateOrders.layoutAnimation = AnimationUtils.loadLayoutAnimation(
                            mContext,
                            R.anim.layout_animation_slide_left
                    )
                }
            }
        }

    }
    /**
     * Marks textView as selected with accent text and the bordered background, and clears
     * textView2 back to dark text with no background.
     */
    private fun change(textView: TextView,textView2: TextView){
        textView.setTextColor(
            ContextCompat.getColor(
                mContext!!,
                R.color.colorAccent
            )
        )
        textView.background= ContextCompat.getDrawable(mContext!!,R.drawable.border_primary_20)
        textView2.setTextColor(
            ContextCompat.getColor(
                mContext!!,
                R.color.colorPrimaryDark
            )
        )
        textView2.background= null
    }
    private fun getDelegateOrder(rootView: View?) {
        if (!reload){
            showMyProgressBar()
            reload= true
        }
        // The empty-state layout stays hidden while the request is in flight and is shown again
        // only if the chosen list comes back empty.
        rootView!!.layoutNoOrders.visibility =View.GONE
        RetroWeb.getClient.delegateOrders("Bearer " + mSharedPrefManager!!.userData.token,
            mLanguagePrefManager!!.appLanguage!!)
            .enqueue(object : Callback<DelegateOrderResponse> {
                override fun onResponse(
                    call: Call<DelegateOrderResponse>,
                    response: Response<DelegateOrderResponse>
                ) {
                    hideMyProgressBar()
                    if (response.isSuccessful) {
                        // A successful HTTP reply with isValue false is a refusal from the server,
                        // and its msg is shown in a red snackbar instead.
                        if (response.body()!!.isValue) {
                            currentList.clear()
                            finishedList.clear()
                            // Kept hidden until the sorting below decides which list, if any, has
                            // rows to show.
                            rootView.rv_delegateOrders.visibility =View.GONE

                            // status "4" goes to the finished tab, everything else is current
                            for (item in response.body()!!.data) {
                                // For example, statuses "1", "4" and "2" put one order in
                                // finishedList and two in currentList.
                                if (item.orderStatus == "4")
                                    finishedList.add(item)
                                else
                                    currentList.add(item)
                            }
                            if (type =="current"){
                                Log.e("CurrentList =",currentList.toString())
                                if(currentList.isEmpty()){
                                    rootView.layoutNoOrders.visibility =View.VISIBLE
                                    rootView.rv_delegateOrders.visibility =View.GONE
                                }else {
                                    rootView.layoutNoOrders.visibility =View.GONE
                                    rootView.rv_delegateOrders.visibility =View.VISIBLE
                                    orderAdapter.updateAll(currentList)
                                }

                            }
                            else{
                                Log.e("FinishedList =",finishedList.toString())
                                if(finishedList.isEmpty()){
                                    rootView.rv_delegateOrders.visibility =View.GONE
                                    rootView.layoutNoOrders.visibility =View.VISIBLE
                                }else{
                                    rootView.layoutNoOrders.visibility =View.GONE
                                    rootView.rv_delegateOrders.visibility =View.VISIBLE
                                    orderAdapter.updateAll((finishedList))
                                }
                            }

                        } else {
                            CommonUtil.showSnackBar(
                                    mContext!!,
                                    rootView.mView,
                                    response.body()!!.msg!!,
                                    R.color.colorRed
                            )
                        }
                    } else {
                        // A non-2xx HTTP status gets the generic connection error message rather
                        // than the server's own text.
                        CommonUtil.showSnackBar(
                                mContext!!,
                                rootView.mView,
                                mContext!!.getString(R.string.connection_error),
                                R.color.colorRed
                        )
                    }
                }

                // On a network or parsing failure both lists keep their previous contents, so the
                // tab that is showing still holds the last loaded orders.
                override fun onFailure(call: Call<DelegateOrderResponse>, t: Throwable) {
                    hideMyProgressBar()
                    CommonUtil.handleException(mContext!!, t)
                    t.printStackTrace()

                }
            })
    }

    override fun isRecycle(): Boolean {
        return false
    }
}
