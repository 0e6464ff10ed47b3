package com.brareto.shameldelegate.ui.delegate

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.brareto.shameldelegate.R
import okhttp3.mockwebserver.RecordedRequest
import com.brareto.shameldelegate.AppTest
import com.brareto.shameldelegate.models.BankModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Set-up and helpers of the wallet, bank account and dues tests. */
abstract class PaymentsTest : AppTest() {
    @Before
    fun setUp() {
        signedIn()
    }

    /** Taps [picker] and answers the image picker's ACTION_GET_CONTENT with a small file; returns the file's content. */
    fun pickImage(activity: Activity, picker: View): String {
        picker.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val asked = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, asked.action)
        val file = pngFile("receipt.png")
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

    /** Runs the main looper until [done] holds, and fails if it never does. */
    fun waitFor(done: () -> Boolean) {
        idleUntil(done)
        assertTrue(done())
    }

    val appBank = BankModel("Shamel", "1002", "SNB", "SA02", "2", "SNB", "file:///none.png")

    fun <T : Activity> open(screen: Class<T>, intent: Intent = Intent(app, screen)): T =
        Robolectric.buildActivity(screen, intent).setup().get()

    fun bankJson(id: String, name: String) = """{"id":"$id","name":"$name","bank_name":"$name","acc_name":"Shamel",
        "acc_number":"100$id","iban_number":"SA0$id","image":"file:///none.png"}"""

    /** The app's bank list [screen], opened from the last started intent: its two banks load for the delegate's
     *  country, and the second is tapped. */
    fun <T : Activity> pickSecondAppBank(screen: Class<T>): T {
        answer(ok(data = "[${bankJson("1", "Al Rajhi")},${bankJson("2", "SNB")}]"))
        val banks = open(screen, nextStarted()!!)
        assertEquals("1", request().form()["countryId"])
        val list = banks.v<RecyclerView>(R.id.rv_banks)
        idleUntil { list.adapter != null }
        list.row(1).performClick()
        return banks
    }
}
