package com.brareto.shameldelegate.ui.delegate

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import okhttp3.mockwebserver.RecordedRequest
import com.brareto.shameldelegate.AppTest
import com.squareup.picasso.PicassoProvider
import com.brareto.shameldelegate.models.BankModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Set-up and helpers of the wallet, bank account and dues tests. */
abstract class PaymentsTest : AppTest() {
    /** Signed in; Robolectric reads only the app's own manifest, so Picasso's provider is installed by hand. */
    @Before
    fun setUp() {
        signedIn()
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    /** Taps [picker] and answers the image picker's ACTION_GET_CONTENT with a small file; returns the file's content. */
    fun pickImage(activity: Activity, picker: View): String {
        picker.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val asked = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, asked.action)
        val file = File.createTempFile("receipt", ".png", activity.cacheDir)
        file.writeBytes(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1, 2, 3))
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        shadowOf(Looper.getMainLooper()).idle()
        return String(file.readBytes(), Charsets.ISO_8859_1)
    }

    /** The parts of a multipart request by form name: text, or a file's bytes as Latin-1. */
    fun RecordedRequest.parts(): Map<String, String> {
        val boundary = getHeader("Content-Type")!!.substringAfter("boundary=")
        return body.readString(Charsets.ISO_8859_1).split("--$boundary").drop(1).dropLast(1).associate {
            Regex("name=\"([^\"]+)\"").find(it.substringBefore("\r\n\r\n"))!!.groupValues[1] to
                it.substringAfter("\r\n\r\n").removeSuffix("\r\n")
        }
    }

    /** The text of the snackbar on screen, if any (after the one it replaces has slid away). */
    fun Activity.snack(): String? {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        return findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
    }

    /** Runs the main looper until [done] holds, and fails if it never does. */
    fun waitFor(done: () -> Boolean) {
        idleUntil(done)
        assertTrue(done())
    }

    val appBank = BankModel("Shamel", "1002", "SNB", "SA02", "2", "SNB", "file:///none.png")

    fun <T : Activity> open(screen: Class<T>, intent: Intent = Intent(app, screen)): T =
        Robolectric.buildActivity(screen, intent).setup().get()

    fun <V : View> Activity.v(id: Int): V = findViewById<V>(id)!!
    fun Activity.type(id: Int, text: String) = v<EditText>(id).setText(text)
    fun Activity.click(id: Int) = v<View>(id).performClick()
    fun Activity.text(id: Int) = v<TextView>(id).text.toString()

    fun ok(msg: String = "done", data: String = "null") = """{"key":"success","value":"1","msg":"$msg","data":$data}"""
    fun refused(msg: String) = """{"key":"fail","value":"0","msg":"$msg"}"""
    fun bankJson(id: String, name: String) = """{"id":"$id","name":"$name","bank_name":"$name","acc_name":"Shamel",
        "acc_number":"100$id","iban_number":"SA0$id","image":"file:///none.png"}"""

    /** Row [i] of the list, laid out so it exists. */
    fun RecyclerView.row(i: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }
}
