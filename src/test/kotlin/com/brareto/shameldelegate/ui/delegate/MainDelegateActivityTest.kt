/*
 * Robolectric tests for the main delegate screen, whose bottom tabs swap the fragment in
 * delegate_container. The availability label and toggle in the top bar are live only on the home
 * tab. Other tests cover the no-network layout with its reload button, and leaving only on a
 * second back press.
 */
package com.brareto.shameldelegate.ui.delegate

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.brareto.shameldelegate.AppTest
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.ui.common.activities.NotificationActivity
import com.brareto.shameldelegate.ui.delegate.activities.MainDelegateActivity
import com.brareto.shameldelegate.ui.delegate.fragments.AccountDelegateFragment
import com.brareto.shameldelegate.ui.delegate.fragments.HomeDelegateFragment
import com.brareto.shameldelegate.ui.delegate.fragments.OrdersDelegateFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainDelegateActivityTest : AppTest() {
    @Before
    fun signIn() {
        prefs.setUserData(signedIn().copy(avatar = "file:///avatar.png"))
        // granted up front: Dexter answers at once, no location is known, so home asks nothing
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * Idles the main looper after setup, so fragment transactions and posted work finish before
     * any check.
     */
    private fun start() = Robolectric.buildActivity(MainDelegateActivity::class.java).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }

    private fun MainDelegateActivity.shown() = supportFragmentManager.findFragmentById(R.id.delegate_container)

    @Test
    fun tabsSwitchScreensAndTheBellOpensNotifications() {
        val main = start()
        val nav = main.findViewById<BottomNavigationView>(R.id.navigationBottom)!!
        val label = main.findViewById<TextView>(R.id.tv_delegateState)!!
        val state = main.findViewById<View>(R.id.delegateState)!!
        val home = main.shown()
        assertTrue(home is HomeDelegateFragment)
        // Selecting the home tab while it is already shown keeps the same fragment instance.
        nav.selectedItemId = R.id.main
        assertSame(home, main.shown())

        // The orders tab loads /api/delegateOrders, answered here with an empty list; off home the
        // label is blank and the toggle cannot be clicked.
        answer("""{"key":"success","value":"1","msg":"","data":[]}""")
        nav.selectedItemId = R.id.order
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.shown() is OrdersDelegateFragment)
        assertEquals("/api/delegateOrders", request().path)
        assertEquals("", label.text.toString())
        assertFalse(state.isClickable)

        nav.selectedItemId = R.id.account
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.shown() is AccountDelegateFragment)
        assertEquals("", label.text.toString())

        // Going back home builds a new HomeDelegateFragment and makes the toggle clickable again.
        nav.selectedItemId = R.id.main
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.shown() is HomeDelegateFragment)
        assertNotSame(home, main.shown())
        assertEquals("Unavailable", label.text.toString())
        assertTrue(state.isClickable)

        main.findViewById<View>(R.id.imageNotification)!!.performClick()
        assertEquals(NotificationActivity::class.java.name, nextStarted()?.component?.className)
    }

    @Test
    fun withoutNetworkOnlyReloadShowsUntilTheNetworkIsBack() {
        // With the network off no fragment is attached, and reload keeps the notice until
        // networkBack is called; after that reload hides it and adds home.
        val networkBack = networkOff()
        val main = start()
        val noInternet = main.findViewById<View>(R.id.lay_no_internet)!!
        val reload = main.findViewById<View>(R.id.bt_reload)!!
        assertEquals(View.VISIBLE, noInternet.visibility)
        assertEquals(View.VISIBLE, reload.visibility)
        assertNull(main.shown())

        reload.performClick()
        assertEquals(View.VISIBLE, noInternet.visibility)
        networkBack()
        reload.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, noInternet.visibility)
        assertTrue(main.shown() is HomeDelegateFragment)
    }

    @Test
    fun backLeavesOnlyWhenPressedTwiceWithinTwoSeconds() {
        val main = start()
        // The first back press only shows a toast and does not finish the screen.
        main.onBackPressed()
        assertFalse(main.isFinishing)
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast())
        // 2100 ms is past the two-second window, so the next press counts as a first press again,
        // and only the press right after it finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        main.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
