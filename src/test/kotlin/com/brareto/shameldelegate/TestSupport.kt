package com.brareto.shameldelegate

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brareto.shameldelegate.Pereferences.LanguagePrefManager
import com.brareto.shameldelegate.Pereferences.SharedPrefManager
import com.brareto.shameldelegate.models.UserModel
import com.brareto.shameldelegate.network.RetroWeb
import com.brareto.shameldelegate.ui.delegate.activities.LoginDelegateActivity
import com.squareup.picasso.PicassoProvider
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URLDecoder
import java.time.Duration
import java.util.Base64
import java.util.concurrent.TimeUnit

/** Shared set-up and helpers of the app's tests: the app's requests go to this test's own server, in English. */
abstract class AppTest {
    lateinit var server: MockWebServer
    val app: Application get() = RuntimeEnvironment.getApplication()
    val prefs get() = SharedPrefManager(app)

    @Before
    fun startServer() {
        // Each test gets a new server, so queued answers and recorded requests never carry over
        // from another test.
        server = MockWebServer()
        server.start()
        // This must be set before any screen reaches RetroWeb.getClient. The changed URL makes it
        // build a service for this server. The "/api/" path ends in "/", as Retrofit requires.
        RetroWeb.baseUrl = server.url("/api/").toString()
        // Requests then carry lang "en", and the app's texts, such as "No cities", come out in
        // English.
        LanguagePrefManager(app).setAppLanguage("en")
        // The built app's merged manifest would install Picasso's provider; Robolectric reads only the app's own.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // Material's SnackbarManager is a JVM-wide singleton: a snackbar an earlier test left current must first be
        // dismissed (its exit animation run) before this test's one shows; one of those runs once never ended.
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
    }

    @After
    fun stopServer() = server.shutdown()

    /** Queues the server's next answer. */
    fun answer(json: String) = server.enqueue(MockResponse().setBody(json))

    /** The next request the app sent, and its form fields. */
    fun request(): RecordedRequest = server.takeRequest(5, TimeUnit.SECONDS)!!

    /**
     * This reads a url-encoded body, e.g. "title=Late+payment&phone=0500000001" gives {title=Late
     * payment, phone=0500000001}. It consumes the body buffer, so a second call on the same
     * request gives an empty map. With duplicate keys the last one wins. A field without "=" maps
     * to itself. Keys are not decoded.
     */
    fun RecordedRequest.form(): Map<String, String> = body.readUtf8().split("&").filter { it.isNotEmpty() }
        .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    /** Runs the main looper with its clock moving (layout, posted work, answers from OkHttp's thread) until [done]
     *  holds, at most 5 s. */
    fun idleUntil(done: () -> Boolean = { true }) {
        // The deadline is wall-clock time because answers arrive on OkHttp's thread in real time.
        // Looper time alone would never wait for them.
        val end = System.currentTimeMillis() + 5000
        while (true) {
            // [done] is checked only after at least one pass, so the default { true } idles once
            // and returns.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // On timeout this returns quietly, and the caller's own assertion reports the failure.
            if (done() || System.currentTimeMillis() > end) return
            // The real sleep gives OkHttp's thread time to deliver before the next pass.
            Thread.sleep(10)
        }
    }

    /** Runs the main looper through a few frames (layout, selection callbacks). */
    fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    fun signedIn(): UserModel {
        // The token "tok" is what tests expect in "Bearer tok" headers and still stored after a
        // server reply.
        val user = UserModel("7", "Ali", "0500000001", "ali@mail.com", "24.7", "46.6", "1", "Saudi Arabia",
            "2", "Riyadh", "en", "", 1, "tok")
        prefs.setUserData(user)
        prefs.setLoginStatus(true)
        prefs.setUserDeviceId("device-1")
        return user
    }

    /**
     * This throws if the screen has no view with that id.
     */
    fun <V : View> Activity.v(id: Int): V = findViewById<V>(id)!!
    fun Activity.type(id: Int, text: String) = v<EditText>(id).setText(text)
    fun Activity.click(id: Int) = v<View>(id).performClick()
    fun Activity.text(id: Int) = v<TextView>(id).text.toString()
    fun TextView.err(): String? = error?.toString()

    /** The text of the snackbar on screen, if any. */
    fun Activity.snackText(): String? =
        window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    /** The snackbar's text after the one it replaces has slid away. */
    fun Activity.snack(): String? {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        return snackText()
    }

    /** Checks that a snackbar with [text] shows on [activity]. */
    fun assertSnack(activity: Activity, text: String) {
        // The assertEquals after the wait makes a timeout fail with expected and actual text, not
        // just false.
        idleUntil { activity.snackText() == text }
        assertEquals(text, activity.snackText())
    }

    /** Lays the list out on a phone-sized screen and returns its row views. */
    fun RecyclerView.rows(): List<View> {
        // A RecyclerView creates no rows until it is measured and laid out. An exact 1080x1920 box
        // gives it a fixed screen.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        // Only rows that fit in 1920 px exist as children.
        return (0 until childCount).map { getChildAt(it) }
    }

    /** Row [i] of the list, laid out so it exists. */
    fun RecyclerView.row(i: Int): View = rows().let { findViewHolderForAdapterPosition(i)!!.itemView }

    /** A 1x1 PNG on disk, for avatars and picked images. */
    fun pngFile(name: String = "avatar.png"): File = File.createTempFile("image", "_$name").apply {
        writeBytes(Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="))
    }

    /**
     * [data] is inserted raw as JSON, so a string must come with its quotes. Success has value
     * "1". A refusal has value "0" and no data.
     */
    fun ok(data: String = "null", msg: String = "done") = """{"key":"success","value":"1","msg":"$msg","data":$data}"""
    fun refused(msg: String, key: String = "fail") = """{"key":"$key","value":"0","msg":"$msg"}"""

    /**
     * instagram is empty, and the contact test expects its icon to open nothing.
     */
    val contactJson = ok("""{"email":"a@b.com","phone":"0111","whatsapp":"0222","facebook":"https://fb.example/s",
        "instagram":"","twitter":"https://tw.example/s","linkedin":"https://li.example/s"}""")

    /**
     * The token "server-tok" differs from the signed-in "tok", so tests can tell which one was
     * kept. City 4 is Jeddah.
     */
    fun userJson(name: String, phone: String) = """{"id":"7","name":"$name","phone":"$phone",
        "email":"new@mail.com","lat":"24.7","lng":"46.6","country_id":"1","country_title":"Saudi Arabia","city_id":"4",
        "city_title":"Jeddah","lang":"en","avatar":"http://localhost/a.png","online":1,"token":"server-tok"}"""

    fun locationOn(on: Boolean) {
        val manager = shadowOf(app.getSystemService(LocationManager::class.java))
        // Both the location switch and the GPS provider follow [on].
        manager.setLocationEnabled(on)
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, on)
    }

    /** Takes the network away; the returned call gives it back. */
    fun networkOff(): () -> Unit {
        val manager = app.getSystemService(ConnectivityManager::class.java)
        // The current network is kept before removal so the returned call can put it back.
        val network = manager.activeNetworkInfo
        shadowOf(manager).setActiveNetworkInfo(null)
        return { shadowOf(manager).setActiveNetworkInfo(network) }
    }

    /** Starts the sign-in screen from [intent]; a denied permission is refused on Dexter's own screen. */
    fun startLogin(intent: Intent, granted: Boolean = true, location: Boolean = true): LoginDelegateActivity {
        locationOn(location)
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val login = Robolectric.buildActivity(LoginDelegateActivity::class.java, intent).setup().get()
        if (!granted) {
            // Without the grant, Dexter starts its own activity to ask. It is run here and
            // answered with -1, which is PERMISSION_DENIED.
            val asked = shadowOf(app).nextStartedActivity!!
            @Suppress("UNCHECKED_CAST")
            val dexter = Class.forName(asked.component!!.className) as Class<Activity>
            val screen = Robolectric.buildActivity(dexter, asked).setup().get()
            val request = shadowOf(screen).lastRequestedPermission
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
        }
        // This runs one looper pass, so the screen's reaction to the permission answer is
        // processed before returning.
        idleUntil()
        return login
    }
}
