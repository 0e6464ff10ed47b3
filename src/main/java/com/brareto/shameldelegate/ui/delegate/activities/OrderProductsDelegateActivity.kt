/*
 * Shows the products of one order as a list, taking both the items and a type value from the
 * launching intent. initializeComponents reads the extras and binds the items to a ProductAdapter
 * in "delegate" mode. Item clicks and option selections reach the empty listener methods and cause
 * no action.
 */
package com.brareto.shameldelegate.ui.delegate.activities

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.brareto.shameldelegate.Base.ParentActivity
import com.brareto.shameldelegate.Listeners.OnItemClickListener
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.MyAnimations
import com.brareto.shameldelegate.models.CartItemModel
import com.brareto.shameldelegate.models.OptionSelectedModel
import com.brareto.shameldelegate.ui.delegate.adapters.ProductAdapter
import kotlinx.android.synthetic.main.activity_order_products_delegate.*

class OrderProductsDelegateActivity : ParentActivity(), OnItemClickListener {

    lateinit var productAdapter: ProductAdapter
    var orderItems: ArrayList<CartItemModel> = ArrayList()
    var type = ""
    var orderId = ""
    var orderStatus = ""


    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super.onBackPressed() has finished the activity, so the exit plays a
        // slide-down transition.
        MyAnimations.animateSlideDown(mContext)
    }

    override fun initializeComponents() {
        title = getString(R.string.orders)
        // The "type" extra must be present; the !! throws if the launching intent leaves it out.
        type = intent.getStringExtra("type")!!
        // If "items" is missing, casting null to the non-null ArrayList type throws, so callers
        // must always pass this extra.
        orderItems = intent.getSerializableExtra("items") as ArrayList<CartItemModel>

        rv_products.layoutManager = LinearLayoutManager(mContext)
        rv_products.adapter =
            ProductAdapter(mContext, orderItems, "delegate")
        rv_products.visibility = View.VISIBLE


    }

    override fun getLayoutResource(): Int = R.layout.activity_order_products_delegate
    override fun isRecycle(): Boolean = false

    override fun onItemClick(myView: View?, position: Int) {
    }

    override fun selectOptions(option: OptionSelectedModel) {
    }
}
