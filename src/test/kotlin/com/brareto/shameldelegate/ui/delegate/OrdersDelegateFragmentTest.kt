package com.brareto.shameldelegate.ui.delegate

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brareto.shameldelegate.AppTest
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.ui.delegate.activities.MainDelegateActivity
import com.brareto.shameldelegate.ui.delegate.activities.OrderDetailsDelegateActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OrdersDelegateFragmentTest : AppTest() {
    private fun order(id: String, status: String) = """{"date":"2024-01-02","id":"$id","ord_id":"$id",
        "order_id":"10$id","order_status":"$status","status":"State $status","totalPrice":"5$id"}"""

    /** The orders tab of the main screen, showing the server's answer [orders]. */
    private fun ordersTab(vararg orders: String): View {
        signedIn()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val main = Robolectric.buildActivity(MainDelegateActivity::class.java).setup().get()
        answer("""{"key":"success","value":"1","msg":"","data":[${orders.joinToString(",")}]}""")
        main.findViewById<BottomNavigationView>(R.id.navigationBottom)!!.selectedItemId = R.id.order
        shadowOf(Looper.getMainLooper()).idle()
        val list = main.findViewById<RecyclerView>(R.id.rv_delegateOrders)!!
        val empty = main.findViewById<View>(R.id.layoutNoOrders)!!
        idleUntil { list.visibility == View.VISIBLE || empty.visibility == View.VISIBLE }
        assertEquals("Bearer tok", request().getHeader("Authorization"))
        return main.findViewById(R.id.delegate_container)!!
    }

    private fun View.rows(): List<View> {
        shadowOf(Looper.getMainLooper()).idle()
        return findViewById<RecyclerView>(R.id.rv_delegateOrders)!!.rows()
    }

    private fun View.visible(id: Int) = findViewById<View>(id)!!.visibility == View.VISIBLE

    @Test
    fun ordersSplitIntoCurrentAndFinishedAndARowOpensItsOrder() {
        val tab = ordersTab(order("1", "0"), order("2", "3"), order("3", "4"))
        assertEquals(listOf("Order ID: 101", "Order ID: 102"),
            tab.rows().map { it.findViewById<TextView>(R.id.tv_orderId)!!.text.toString() })
        assertEquals("State 0", tab.rows()[0].findViewById<TextView>(R.id.tv_orderState)!!.text.toString())

        tab.findViewById<View>(R.id.tv_finished)!!.performClick()
        val finished = tab.rows()
        assertEquals(1, finished.size)
        finished[0].performClick()
        val opened = nextStarted()!!
        assertEquals(OrderDetailsDelegateActivity::class.java.name, opened.component?.className)
        assertEquals("103", opened.getStringExtra("orderId"))
    }

    @Test
    fun aTabWithoutOrdersShowsTheEmptyState() {
        val tab = ordersTab(order("3", "4"))
        assertEquals(true, tab.visible(R.id.layoutNoOrders))
        assertEquals(false, tab.visible(R.id.rv_delegateOrders))
        tab.findViewById<View>(R.id.tv_finished)!!.performClick()
        assertEquals(false, tab.visible(R.id.layoutNoOrders))
        assertEquals(1, tab.rows().size)
        tab.findViewById<View>(R.id.tv_current)!!.performClick()
        assertEquals(true, tab.visible(R.id.layoutNoOrders))
        assertEquals(false, tab.visible(R.id.rv_delegateOrders))
    }
}
