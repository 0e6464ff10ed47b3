package com.brareto.shameldelegate

import android.app.Application
import android.content.Intent
import android.os.Looper
import com.brareto.shameldelegate.Pereferences.LanguagePrefManager
import com.brareto.shameldelegate.Pereferences.SharedPrefManager
import com.brareto.shameldelegate.models.UserModel
import com.brareto.shameldelegate.network.RetroWeb
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URLDecoder
import java.util.concurrent.TimeUnit

/** Shared set-up of the app's tests: the app's requests go to this test's own server, in English. */
abstract class AppTest {
    lateinit var server: MockWebServer
    val app: Application get() = RuntimeEnvironment.getApplication()
    val prefs get() = SharedPrefManager(app)

    @Before
    fun startServer() {
        server = MockWebServer()
        server.start()
        RetroWeb.baseUrl = server.url("/api/").toString()
        LanguagePrefManager(app).setAppLanguage("en")
    }

    @After
    fun stopServer() = server.shutdown()

    /** Queues the server's next answer. */
    fun answer(json: String) = server.enqueue(MockResponse().setBody(json))

    /** The next request the app sent, and its form fields. */
    fun request(): RecordedRequest = server.takeRequest(5, TimeUnit.SECONDS)!!

    fun RecordedRequest.form(): Map<String, String> = body.readUtf8().split("&").filter { it.isNotEmpty() }
        .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    /** Runs the main looper until [done] holds (answers arrive from OkHttp's thread), at most 5 s. */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done() || System.currentTimeMillis() > end) return
            Thread.sleep(10)
        }
    }

    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    fun signedIn(): UserModel {
        val user = UserModel("7", "Ali", "0500000001", "ali@mail.com", "24.7", "46.6", "1", "Saudi Arabia",
            "2", "Riyadh", "en", "", 1, "tok")
        prefs.setUserData(user)
        prefs.setLoginStatus(true)
        prefs.setUserDeviceId("device-1")
        return user
    }
}
