/*
 * Robolectric tests for the delegate's home map inside the main screen. Setup signs in, makes the
 * ad eligible through the static showAd flag and gives the GPS provider a known last location.
 * Each test then answers /api/delegateHome and checks the map markers, the availability toggle,
 * the ad dialog, and a reply that arrives after the user has left. Markers are read from the map's
 * private markers list, so the main looper has to be idled before each read.
 */
package com.brareto.shameldelegate.ui.delegate

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.brareto.shameldelegate.AppTest
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.ui.delegate.activities.MainDelegateActivity
import com.brareto.shameldelegate.ui.delegate.activities.OrderDetailsDelegateActivity
import com.brareto.shameldelegate.ui.delegate.fragments.HomeDelegateFragment
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.Marker
import com.karumi.dexter.DexterActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeDelegateFragmentTest : AppTest() {
    @Before
    fun atHome() {
        signedIn()
        // showAd is static and outlives each test, so it is set again before every run; one test
        // checks that it is still true after a late reply.
        HomeDelegateFragment.showAd = true
        val gps = LocationManager.GPS_PROVIDER
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(gps, true)
        // Placing the delegate at 24.7, 46.6 puts order 501, at 24.703, 0.003 degrees north of the
        // map's centre.
        locations.setLastKnownLocation(gps, Location(gps).apply { latitude = 24.7; longitude = 46.6 })
    }

    /**
     * Order 501 has coordinates and 502 has blank ones, so only 501 gets a marker; the tests pair
     * notify 1 with Available and notify 0 with Unavailable.
     */
    private fun home(notify: Int, image: String) = """{"key":"success","value":"1","msg":"","data":{
        "orders":[{"lat":"24.703","lng":"46.6","order_id":"501"},{"lat":"","lng":"","order_id":"502"}],
        "commercial":{"image":"$image","text":"Half price"},"notifications":"0","notify":$notify}}"""

    /**
     * getMapAsync hands the map over through a callback on the main looper, so the looper is idled
     * before map is read; the private markers field is then read by reflection and each marker's
     * snippet is returned in order, which is why the unchecked cast is suppressed.
     */
    @Suppress("UNCHECKED_CAST")
    private fun MapView.snippets(): List<String?> {
        var map: GoogleMap? = null
        getMapAsync { map = it }
        shadowOf(Looper.getMainLooper()).idle()
        val markers = GoogleMap::class.java.getDeclaredField("markers").apply { isAccessible = true }.get(map)
        return (markers as List<Marker>).map { it.snippet }
    }

    @Test
    fun homeLocatesTheDelegateShowsOrdersTogglesAndOpensAnOrder() {
        val adImage = pngFile("ad.png")
        answer(home(1, adImage.toURI().toString()))
        val controller = Robolectric.buildActivity(MainDelegateActivity::class.java).setup()
        val main = controller.get()
        shadowOf(Looper.getMainLooper()).idle()
        // Location permission is not granted yet, so the home screen first starts Dexter's
        // activity; granting the permission and then creating that activity lets the request
        // complete.
        val asked = nextStarted()!!
        assertEquals(DexterActivity::class.java.name, asked.component?.className)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        Robolectric.buildActivity(DexterActivity::class.java, asked).setup()

        val label = main.findViewById<TextView>(R.id.tv_delegateState)!!
        val icon = main.findViewById<ImageView>(R.id.imageDelegateState)!!
        val map = main.findViewById<MapView>(R.id.map)!!
        idleUntil { label.text == "Available" }
        val sent = request()
        assertEquals("/api/delegateHome", sent.path)
        // The home request carries the signed-in session's token as a Bearer header.
        assertEquals("Bearer tok", sent.getHeader("Authorization"))
        assertEquals(R.drawable.avaialble, shadowOf(icon.drawable).createdFromResId)
        // the delegate's own marker, then the orders that have a place
        assertEquals(listOf(null, "501"), map.snippets())

        // The ad appears as a dialog fragment tagged adDialog, showing the commercial text and
        // image from the reply.
        val ad = main.supportFragmentManager.findFragmentByTag("adDialog") as AdDialog
        assertEquals("Half price", ad.requireView().findViewById<TextView>(R.id.tv_addText)!!.text.toString())
        val adView = ad.requireView().findViewById<ImageView>(R.id.imageAd)!!
        // Picasso hands its results over on a delayed message: the clock has to move
        idleUntil { adView.drawable != null }
        assertNotNull(adView.drawable)
        ad.requireView().findViewById<View>(R.id.imageCancel)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // coming back reloads the orders, but the ad is not shown again
        val fragment = main.supportFragmentManager.findFragmentById(R.id.delegate_container) as HomeDelegateFragment
        // ordersList is replaced on each load, so the identity check below tells when the reload
        // has finished.
        val before = fragment.ordersList
        answer(home(1, adImage.toURI().toString()))
        controller.pause().resume()
        idleUntil { fragment.ordersList !== before }
        assertEquals("/api/delegateHome", request().path)
        assertNull(main.supportFragmentManager.findFragmentByTag("adDialog"))

        // A data of 0 from changeDelegateStatus turns the delegate Unavailable; the icon changes
        // and every marker is cleared, the delegate's own included.
        answer("""{"key":"success","value":"1","msg":"","data":0}""")
        main.findViewById<View>(R.id.delegateState)!!.performClick()
        idleUntil { label.text == "Unavailable" }
        assertEquals("/api/changeDelegateStatus", request().path)
        assertEquals(R.drawable.available_, shadowOf(icon.drawable).createdFromResId)
        assertEquals(emptyList<String>(), map.snippets())

        // A data of 1 switches back, and the delegate's marker and order 501 return.
        answer("""{"key":"success","value":"1","msg":"","data":1}""")
        main.findViewById<View>(R.id.delegateState)!!.performClick()
        idleUntil { label.text == "Available" }
        assertEquals(listOf(null, "501"), map.snippets())

        // the camera is on the delegate; order 501 lies 0.003 degrees (30 px) north of it
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, map.width / 2f, map.height / 2f - 30, 0))
        val opened = nextStarted()!!
        assertEquals(OrderDetailsDelegateActivity::class.java.name, opened.component?.className)
        assertEquals("501", opened.getStringExtra("orderId"))
        // A tap on the centre hits the delegate's own marker, which opens nothing.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, map.width / 2f, map.height / 2f, 0))
        assertNull(nextStarted())
    }

    @Test
    fun ordersArrivingAfterTheUserLeftAreDropped() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        answer(home(1, ""))
        val controller = Robolectric.buildActivity(MainDelegateActivity::class.java).setup()
        val home = controller.get().supportFragmentManager.findFragmentById(R.id.delegate_container) as HomeDelegateFragment
        // The first load is waited for and its request taken, so that the next request read is the
        // reload.
        idleUntil { home.ordersList.isNotEmpty() }
        request()
        controller.pause().resume()
        // the reload waits for its reply, which carries an ad, until the user has left
        assertEquals("/api/delegateHome", request().path)
        // The screen is destroyed before the reload's reply is given, so the reply, which carries
        // an ad, arrives with nobody left to show it.
        controller.pause().stop().destroy()
        answer(home(1, pngFile("ad.png").toURI().toString()))
        // Half a second of wall-clock time lets the late reply arrive and be handled; showAd
        // staying true shows the ad was not used up.
        val until = System.currentTimeMillis() + 500
        idleUntil { System.currentTimeMillis() > until }
        assertTrue(HomeDelegateFragment.showAd)
    }

    @Test
    fun unavailableDelegateSeesNoOrdersAndNoAdWithoutImage() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        answer(home(0, ""))
        val main = Robolectric.buildActivity(MainDelegateActivity::class.java).setup().get()
        val home = main.supportFragmentManager.findFragmentById(R.id.delegate_container) as HomeDelegateFragment
        // The orders load even when unavailable, but with notify 0 the map shows no marker at all,
        // not even the delegate's own.
        idleUntil { home.ordersList.isNotEmpty() }
        assertEquals("Unavailable", main.findViewById<TextView>(R.id.tv_delegateState)!!.text.toString())
        assertEquals(emptyList<String>(), main.findViewById<MapView>(R.id.map)!!.snippets())
        assertNull(main.supportFragmentManager.findFragmentByTag("adDialog"))
    }
}
