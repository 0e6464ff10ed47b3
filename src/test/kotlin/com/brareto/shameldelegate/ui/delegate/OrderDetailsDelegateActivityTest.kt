/*
 * Robolectric tests for the order details screen and the product list and bill screens it opens.
 * open answers the details request with a chosen order_status, starts the screen with orderId 55,
 * waits for the content to show and checks the load request. step taps a button, waits for a
 * condition and returns the request it sent. The main test walks the order through accept, pick-up
 * and delivery, each at its own endpoint, while the same button's label changes between steps.
 */
package com.brareto.shameldelegate.ui.delegate

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brareto.shameldelegate.AppTest
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.ui.delegate.activities.BillDetailsActivity
import com.brareto.shameldelegate.ui.delegate.activities.MainDelegateActivity
import com.brareto.shameldelegate.ui.delegate.activities.OrderDetailsDelegateActivity
import com.brareto.shameldelegate.ui.delegate.activities.OrderProductsDelegateActivity
import com.brareto.shameldelegate.ui.delegate.adapters.BasketItemsAdapter
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrderDetailsDelegateActivityTest : AppTest() {
    /**
     * One product, priced 5 with count 2, with no options; the product list shows it as "Tea (
     * Large )".
     */
    private val item = """{"id":"1","image":"file:///tea.png","name":"Tea","group":"Large","price":"5","count":"2",
        "optionsTitle":"","options":[]}"""

    @Before
    fun signIn() {
        signedIn()
    }

    /**
     * The screen loads with orderId 55 from the intent, but the reply's id is 9, and every later
     * action must send 9; fcm marks a screen opened from a push message.
     */
    private fun open(status: String, fcm: Boolean = false, items: String = item): OrderDetailsDelegateActivity {
        answer("""{"key":"success","value":"1","msg":"","data":{"id":"9","order_id":"55","notes":"Ring twice",
        "status":"New","order_status":"$status","refused":"0",
        "seller":{"store_name":"Fresh Mart","phone":"0111","address":"King Rd","lat":"24.71","lng":"46.61"},
        "client":{"id":"3","name":"Sara","phone":"0222","address":"Olaya St","lat":"24.72","lng":"46.62",
        "date":"2024-01-02","time":"18:00","payment":"Cash","rate":"4.5","total_price":"120"},"items":[$items]}}""")
        val intent = Intent(app, OrderDetailsDelegateActivity::class.java).putExtra("orderId", "55").putExtra("fcm", fcm)
        val screen = Robolectric.buildActivity(OrderDetailsDelegateActivity::class.java, intent).setup().get()
        idleUntil { screen.v<View>(R.id.nestedLayout).visibility == View.VISIBLE }
        assertEquals(mapOf("orderId" to "55"), request().form())
        return screen
    }

    /**
     * Checks that the next started activity is the given screen and returns its intent, so its
     * extras can be read.
     */
    private fun opened(screen: Class<*>): Intent {
        val next = nextStarted()!!
        assertEquals(screen.name, next.component?.className)
        return next
    }

    /** Taps [button]; the server answers [json]; returns the request once the screen shows [done]. */
    private fun step(a: Activity, button: Int, json: String, done: () -> Boolean) = answer(json).let {
        a.v<View>(button).performClick()
        idleUntil(done)
        request()
    }

    @Test
    fun anOrderIsAcceptedPickedUpAndDelivered() {
        // With order_status "0" the screen shows the order's contact, payment and address details
        // and offers Accept.
        val a = open("0")
        assertEquals(listOf("0222", "120", "2024-01-02", "18:00", "Cash", "Olaya St", "Fresh Mart", "0111", "King Rd",
            "Ring twice"), listOf(R.id.tv_clientPhone, R.id.tv_orderPrice, R.id.tv_orderDate, R.id.tv_deliveryTime,
            R.id.tv_payType, R.id.tv_deliveryLocation, R.id.tv_storeName, R.id.tv_storePhone, R.id.tv_receiptLocation,
            R.id.tv_orderNotes).map { a.text(it) })

        // After accepting, the same button reads Received from seller and the refuse button
        // becomes Show receipt, which opens the bill.
        val accepted = step(a, R.id.bt_accept, ok(msg = "ok")) { a.text(R.id.bt_accept) == "Received from seller" }
        assertEquals("/api/delegateAccept", accepted.path)
        assertEquals(mapOf("orderId" to "9", "type" to "accept"), accepted.form())
        assertEquals("Show receipt", a.text(R.id.bt_refuse))
        a.v<View>(R.id.bt_refuse).performClick()
        assertEquals("9", opened(BillDetailsActivity::class.java).getStringExtra("orderId"))

        // The second tap on that button is the pick-up, which sends only orderId.
        val picked = step(a, R.id.bt_accept, ok(msg = "ok")) { a.text(R.id.bt_accept) == "Delivered to client" }
        assertEquals("/api/delegatePickOrder", picked.path)
        assertEquals(mapOf("orderId" to "9"), picked.form())

        // The third tap delivers: the action buttons, product link and notes are hidden, the
        // display button appears, the client's 4.5 rating shows and the product list is shown in
        // place.
        val delivered = step(a, R.id.bt_accept, ok(msg = "ok")) { a.v<View>(R.id.bt_display).visibility == View.VISIBLE }
        assertEquals("/api/delegateDeliveredOrder", delivered.path)
        assertEquals(mapOf("orderId" to "9"), delivered.form())
        for (gone in listOf(R.id.bt_accept, R.id.bt_refuse, R.id.tv_showProducts, R.id.tv_orderNotes))
            assertEquals(View.GONE, a.v<View>(gone).visibility)
        assertEquals(4.5f, a.v<RatingBar>(R.id.clientRate).rating)
        assertEquals(1, a.v<RecyclerView>(R.id.rv_orderProducts).rows().size)
        a.v<View>(R.id.bt_display).performClick()
        assertEquals("9", opened(BillDetailsActivity::class.java).getStringExtra("orderId"))
    }

    @Test
    fun aReusedProductRowShowsOnlyItsOwnOptions() {
        // The first item gets two options and the second keeps none; binding both rows into one
        // holder checks that the second bind clears the text the first one left.
        val withOptions = item.replace("\"options\":[]", """"options":[{"count":"1","id":"1","price":"1","title":"Sugar",
            "name":"Sugar"},{"count":"1","id":"2","price":"1","title":"Milk","name":"Milk"}]""")
        val rv = open("4", items = "$withOptions,$item").v<RecyclerView>(R.id.rv_orderProducts)
        val adapter = rv.adapter as BasketItemsAdapter
        val holder = adapter.createViewHolder(rv, adapter.getItemViewType(0))
        val options = holder.itemView.findViewById<TextView>(R.id.tv_productOption)
        adapter.bindViewHolder(holder, 0)
        // The option names are joined with " - ".
        assertEquals("Sugar - Milk", options.text.toString())
        adapter.bindViewHolder(holder, 1)
        assertEquals("", options.text.toString())
    }

    @Test
    fun aRefusalClosesTheScreenAndTheServersRefusalIsShown() {
        val a = open("0")
        val snackbar = com.google.android.material.R.id.snackbar_text
        // A refused accept shows the server's msg in a Snackbar and leaves the button at Accept;
        // the wait ends when the snackbar view exists.
        step(a, R.id.bt_accept, refused("Taken by another delegate")) { a.findViewById<View>(snackbar) != null }
        assertEquals("Taken by another delegate", a.text(snackbar))
        assertEquals("Accept", a.text(R.id.bt_accept))

        // A successful refusal sends type refused and closes the screen.
        val refused = step(a, R.id.bt_refuse, ok(msg = "ok")) { a.isFinishing }
        assertEquals(mapOf("orderId" to "9", "type" to "refused"), refused.form())
        assertTrue(a.isFinishing)
    }

    @Test
    fun phonesDialAndAddressesGiveDirections() {
        // Each tap starts an intent whose data is checked: the phones as tel URIs, and the
        // addresses as map directions to lat,lng with the address URL-encoded, so a space becomes
        // %20.
        val a = open("1")
        val places = listOf(R.id.tv_clientPhone, R.id.tv_storePhone, R.id.tv_deliveryLocation, R.id.tv_receiptLocation)
        assertEquals(listOf("tel:0222", "tel:0111", "https://maps.google.com/maps?daddr=24.72,46.62(Olaya%20St)",
            "https://maps.google.com/maps?daddr=24.71,46.61(King%20Rd)"),
            places.map { a.v<View>(it).performClick(); nextStarted()!!.data.toString() })
    }

    @Test
    fun theProductsOpenTheirList() {
        // The product list shows the name with its group in parentheses, the price followed by
        // SAR, and the count.
        open("1").v<View>(R.id.tv_showProducts).performClick()
        val intent = opened(OrderProductsDelegateActivity::class.java)
        val products = Robolectric.buildActivity(OrderProductsDelegateActivity::class.java, intent).setup().get()
        val rows = products.v<RecyclerView>(R.id.rv_products).rows()
        assertEquals(listOf("Tea ( Large )", "5 SAR", "2"), listOf(R.id.tv_productName, R.id.tv_productPrice,
            R.id.tv_productQuantity).map { rows.single().findViewById<TextView>(it)!!.text.toString() })
    }

    @Test
    fun theBillShowsItsProductsAndSums() {
        // total_price is 100 but total_amount is 125, and the bill must show 125 as its total
        // cost: shipping 10 plus shopping 100 plus tax 15.
        answer("""{"key":"success","value":"1","msg":"","data":{"bill_number":"B-55","bill_date":"2024-01-02",
            "order_time":"17:40","delivery_time":"18:00","item_count":"1","payment_type":"Cash","shipping_price":"10",
            "shopping_value":"100","tax":"15","tax_number":"300","total_price":"100","total_amount":"125",
            "seller":{"id":"4","store_name":"Fresh Mart","logo":"","name":"Fresh Mart","rate":"4","count":"1",
            "phone":"0111","title":"","branch":"North"},"items":[$item]}}""")
        val intent = Intent(app, BillDetailsActivity::class.java).putExtra("orderId", "9")
        val bill = Robolectric.buildActivity(BillDetailsActivity::class.java, intent).setup().get()
        idleUntil { bill.v<View>(R.id.nestedLayout).visibility == View.VISIBLE }
        val sent = request()
        assertEquals("/api/orderBill", sent.path)
        assertEquals(mapOf("orderId" to "9"), sent.form())
        // The unified number line shows the seller's phone, and the branch line shows the seller's
        // branch.
        assertEquals(listOf("Unified number: 0111", "Branch name: North", "Bill number: B-55", "Number of products: 1",
            "Payment method: Cash", "10", "100", "15", "125", "Tax number: 300"),
            listOf(R.id.tv_unifiedNumber, R.id.tv_branchName, R.id.tv_billNumber, R.id.tv_productNumber,
                R.id.tv_paymentWay, R.id.tv_deliveryCost, R.id.tv_shoppingCost, R.id.tv_valueAdded, R.id.tv_totalCost,
                R.id.tv_taxNumber).map { bill.text(it) })
        assertEquals(1, bill.v<RecyclerView>(R.id.rv_billOrders).rows().size)
    }

    @Test
    fun backFromAPushMessageReturnsToTheMainScreen() {
        // Opened from a push message, back also starts the main screen.
        val fromPush = open("1", fcm = true)
        fromPush.onBackPressed()
        assertTrue(fromPush.isFinishing)
        opened(MainDelegateActivity::class.java)

        // Opened from the list, back just finishes and starts nothing.
        val fromList = open("1")
        fromList.onBackPressed()
        assertTrue(fromList.isFinishing)
        assertNull(nextStarted())
    }
}
