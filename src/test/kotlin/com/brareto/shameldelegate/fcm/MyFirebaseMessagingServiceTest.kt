/*
 * Tests the push handler by passing it RemoteMessages built from type, order_id and content data,
 * then reading back what the shadowed NotificationManager, MediaPlayer and application recorded.
 * Each MediaPlayer shadow is collected as it is created, so a test can check the playback state or
 * that no player was made. posted() requires exactly one notification and unwraps the
 * PendingIntent to the Intent it opens. Most tests call AppTest.signedIn() first; the last one
 * pushes once signed out and once with notifications turned off.
 */
package com.brareto.shameldelegate.fcm

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.brareto.shameldelegate.AppTest
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.ui.common.activities.NotificationActivity
import com.brareto.shameldelegate.ui.delegate.activities.LoginDelegateActivity
import com.brareto.shameldelegate.ui.delegate.activities.OrderDetailsDelegateActivity
import com.brareto.shameldelegate.ui.delegate.activities.WalletDelegateActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest : AppTest() {
    /**
     * Filled by the create listener, one entry for each MediaPlayer the service creates during the
     * test.
     */
    private val players = mutableListOf<ShadowMediaPlayer>()
    private val manager get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Before
    fun listenForPlayers() {
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        // The shadow plays only sources it knows: the app's notification sound.
        val sound = DataSource.toDataSource("android.resource://${app.packageName}/${R.raw.shamil_notify}")
        // Without this entry for the notification sound's resource URI, the shadow would not
        // accept it as a data source.
        ShadowMediaPlayer.addMediaInfo(sound, ShadowMediaPlayer.MediaInfo())
    }

    /** Hands the service a push with these data keys, as the push host would. */
    private fun push(type: String, orderId: String = "15", content: String = "Hello") {
        // A new service instance for each push, so nothing held by the service carries over
        // between pushes in one test.
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        // Only the data map matters here; each push carries all three keys, with "15" and "Hello"
        // as defaults.
        service.onMessageReceived(RemoteMessage.Builder("x@gcm.googleapis.com")
            .addData("type", type).addData("order_id", orderId).addData("content", content).build())
    }

    /** The only notification posted, and the intent it opens. */
    private fun posted(): Pair<Notification, Intent> {
        val all = shadowOf(manager).allNotifications
        // Fails unless exactly one notification is on record, so a test that pushes several times
        // must cancel in between, as eachTypeOpensItsScreen does.
        assertEquals(1, all.size)
        // savedIntent is the Intent the PendingIntent was built from, carrying the target
        // component and its extras.
        return all[0] to shadowOf(all[0].contentIntent).savedIntent
    }

    @Test
    fun newOrderPushPlaysSoundAndOpensTheOrder() {
        signedIn()
        push("new_delegate_order", "15", "A new order is waiting")

        // single() also fails if more than one player was created for this one push.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.single().state)
        val (notification, intent) = posted()
        assertEquals("A new order is waiting", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(OrderDetailsDelegateActivity::class.java.name, intent.component!!.className)
        assertEquals("15", intent.getStringExtra("orderId"))
        assertTrue(intent.getBooleanExtra("fcm", false))

        // A second order push must post its own notification with order id "16" rather than reuse
        // the first one's intent; since two are now posted, first{} picks it by its text.
        push("new_delegate_order", "16", "Another order")
        val second = shadowOf(manager).allNotifications.first { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() == "Another order" }
        assertEquals("16", shadowOf(second.contentIntent).savedIntent.getStringExtra("orderId"))
    }

    @Test
    fun eachTypeOpensItsScreen() {
        signedIn()
        val screens = mapOf(
            "management" to NotificationActivity::class.java, "cancel_order" to NotificationActivity::class.java,
            "rate_order" to OrderDetailsDelegateActivity::class.java, "hand_order" to OrderDetailsDelegateActivity::class.java,
            "order_prepaired" to OrderDetailsDelegateActivity::class.java,
            "transfer_accepted" to WalletDelegateActivity::class.java)
        for ((type, screen) in screens) {
            // Clears the previous round's notification so that posted() finds exactly one.
            manager.cancelAll()
            push(type)
            assertEquals(type, screen.name, posted().second.component!!.className)
        }
    }

    @Test
    fun blockSignsOutAndOpensSignIn() {
        signedIn()
        push("block")

        // A block push clears the login flag, starts sign-in in a new cleared task, and still
        // posts a notification leading to sign-in.
        assertFalse(prefs.loginStatus)
        val started = nextStarted()!!
        assertEquals(LoginDelegateActivity::class.java.name, started.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, started.flags)
        assertEquals(LoginDelegateActivity::class.java.name, posted().second.component!!.className)
    }

    @Test
    fun signedOutOrNotificationsOffShowNothingButBlockStillSignsOut() {
        // Pushed before signedIn(), so this one arrives while signed out.
        push("new_delegate_order")
        signedIn()
        // The second push arrives signed in, but with notifications turned off.
        prefs.setNotificationStatus(false)
        push("new_delegate_order")

        // Neither push signs out, starts a screen, plays a sound or posts a notification.
        assertTrue(prefs.loginStatus)
        assertNull(nextStarted())
        assertTrue(players.isEmpty())
        assertTrue(shadowOf(manager).allNotifications.isEmpty())

        // block is still acted on while notifications are off.
        push("block")
        assertFalse(prefs.loginStatus)
    }
}
