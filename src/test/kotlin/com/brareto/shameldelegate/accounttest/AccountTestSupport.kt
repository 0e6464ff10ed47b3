package com.brareto.shameldelegate.accounttest

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.Base64

/** The built app's merged manifest would install Picasso's provider; Robolectric reads only the app's own. */
fun installPicasso() {
    Robolectric.setupContentProvider(PicassoProvider::class.java)
}

/** A 1x1 PNG on disk, as a file:// address, for avatars and picked images. */
fun pngFile(name: String = "avatar.png"): File = File.createTempFile("image", "_$name").apply {
    writeBytes(Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="))
}

/** Runs the main looper, frames included, until [done] holds (at most 5 s); answers are posted to it. */
fun settle(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(10)
    }
}

/** Runs the main looper through a few frames (layout, selection callbacks). */
fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

/** Checks that a snackbar with [text] shows on [activity]. */
fun assertSnack(activity: Activity, text: String) {
    val shown = { activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString() }
    settle { shown() == text }
    assertEquals(text, shown())
}

/** Lays [list] out on a phone-sized screen and returns its row views. */
fun rows(list: RecyclerView): List<View> {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 1920)
    return (0 until list.childCount).map { list.getChildAt(it) }
}

fun ok(data: String = "null", msg: String = "done") = """{"key":"success","value":"1","msg":"$msg","data":$data}"""
fun refused(msg: String, key: String = "fail") = """{"key":"$key","value":"0","msg":"$msg"}"""

val contactJson = ok("""{"email":"a@b.com","phone":"0111","whatsapp":"0222","facebook":"https://fb.example/s",
    "instagram":"","twitter":"https://tw.example/s","linkedin":"https://li.example/s"}""")

fun userJson(name: String, phone: String) = """{"id":"7","name":"$name","phone":"$phone",
    "email":"new@mail.com","lat":"24.7","lng":"46.6","country_id":"1","country_title":"Saudi Arabia","city_id":"4",
    "city_title":"Jeddah","lang":"en","avatar":"http://localhost/a.png","online":1,"token":"server-tok"}"""
