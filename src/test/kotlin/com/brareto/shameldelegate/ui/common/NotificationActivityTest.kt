/*
 * Checks the notification screen: it loads the signed-in delegate's notifications with a bearer
 * token, lists them, opens the order behind an order notification and shows an empty-state layout
 * when the list is empty. Replies are queued with answer() before the activity is built, because
 * building it sends the request, and the list is read only after idleUntil sees the adapter set.
 */
package com.brareto.shameldelegate.ui.common

import android.view.View
import android.widget.TextView
import com.brareto.shameldelegate.AppTest
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.ui.common.activities.NotificationActivity
import com.brareto.shameldelegate.ui.delegate.activities.OrderDetailsDelegateActivity
import kotlinx.android.synthetic.main.activity_notification.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationActivityTest : AppTest() {
    /**
     * Builds one notification object as JSON text. content and orderId are inserted into string
     * literals as they are, so callers pass plain text without quotes.
     */
    private fun note(id: Int, content: String, orderId: String) = """{"id":$id,"name":"Shamel","avatar":"",
        "content":"$content","created_at":"2024-06-01","order_id":"$orderId","type":"order"}"""

    @Test
    fun notificationsAreListedAndAnOrdersOneOpensTheOrder() {
        signedIn()
        // Two notifications: one tied to order 55 and one plain welcome note.
        answer(ok("[${note(1, "New order 55", "55")},${note(2, "Welcome", "")}]"))
        val screen = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        val sent = request()
        assertEquals("/api/notifications", sent.path)
        assertEquals("Bearer tok", sent.getHeader("Authorization"))
        // The reply is handled asynchronously, so the rows exist only after the adapter has been
        // attached.
        idleUntil { screen.rv_notifications.adapter != null }
        val shown = screen.rv_notifications.rows()
        assertEquals(listOf("New order 55", "Welcome"),
            shown.map { it.findViewById<TextView>(R.id.tv_notification).text.toString() })
        assertEquals(View.GONE, screen.layoutNoNotifications.visibility)

        // The welcome row starts no screen. The order row opens OrderDetailsDelegateActivity and
        // passes "55" as the orderId extra.
        shown[1].performClick()
        assertNull(nextStarted())
        shown[0].performClick()
        val order = nextStarted()!!
        assertEquals(OrderDetailsDelegateActivity::class.java.name, order.component!!.className)
        assertEquals("55", order.getStringExtra("orderId"))
    }

    @Test
    fun noNotificationsShowsTheEmptyState() {
        signedIn()
        answer(ok("[]"))
        val screen = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        // An empty array hides no rows and makes layoutNoNotifications visible once the reply is
        // handled.
        idleUntil { screen.layoutNoNotifications.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, screen.layoutNoNotifications.visibility)
    }
}
