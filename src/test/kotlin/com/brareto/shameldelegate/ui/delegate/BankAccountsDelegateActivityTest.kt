/*
 * Checks the delegate's own bank accounts: listing them, the empty state, adding one with an
 * image, editing with or without a new image, and deleting after a confirm dialog. A list load is
 * always checked against /api/delegateBanks. Adds and image edits are sent as multipart parts, and
 * plain edits and deletes as forms. Replies are queued before each action that sends a request,
 * and each request is consumed in order.
 */
package com.brareto.shameldelegate.ui.delegate

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.ui.delegate.activities.AddBankDelegateActivity
import com.brareto.shameldelegate.ui.delegate.activities.BankAccountsDelegateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BankAccountsDelegateActivityTest : PaymentsTest() {
    private fun AddBankDelegateActivity.fill(name: String) {
        type(R.id.ed_bankName, name)
        type(R.id.ed_accountNumber, "777")
        type(R.id.ed_ibanNumber, "SA77")
    }

    /** The list of own banks, loaded from [banks] (JSON objects). */
    private fun openList(vararg banks: String): Pair<BankAccountsDelegateActivity, RecyclerView> {
        // Wraps the given objects in a JSON array as the list reply's data.
        answer(ok(data = banks.joinToString(",", "[", "]")))
        val screen = open(BankAccountsDelegateActivity::class.java)
        assertEquals("/api/delegateBanks", request().path)
        val list = screen.v<RecyclerView>(R.id.rv_banks)
        idleUntil { list.adapter != null }
        return screen to list
    }

    @Test
    fun emptyListThenAddingOneWithItsImageShowsItOnReturn() {
        answer(ok(data = "[]"))
        // The controller is kept so that the screen can be paused and resumed later, which
        // triggers a reload.
        val controller = Robolectric.buildActivity(BankAccountsDelegateActivity::class.java).setup()
        val screen = controller.get()
        assertEquals("Bearer tok", request().getHeader("Authorization"))
        waitFor { screen.v<View>(R.id.layoutNoBanks).isShown }

        // On the empty state, text_cancel opens the add screen.
        screen.click(R.id.text_cancel)
        val add = open(AddBankDelegateActivity::class.java, nextStarted()!!)
        add.fill("New Bank")
        val image = pickImage(add, add.v(R.id.tv_userAddress))
        answer(ok(msg = "Bank account added"))
        add.click(R.id.bt_addBank)
        val sent = request()
        assertEquals("/api/addBankAccount", sent.path)
        // The add request is multipart, and its image part must match what pickImage returned.
        assertEquals(mapOf("bankName" to "New Bank", "accNumber" to "777", "ibanNumber" to "SA77", "image" to image),
            sent.parts())
        waitFor { add.isFinishing }

        answer(ok(data = "[${bankJson("9", "New Bank")}]"))
        // Pausing and resuming makes the screen fetch the list again. That second reply holds the
        // new bank, so one row appears and the empty state hides.
        controller.pause().resume()
        request()
        val list = screen.v<RecyclerView>(R.id.rv_banks)
        idleUntil { list.adapter?.itemCount == 1 }
        assertEquals("New Bank", list.row(0).findViewById<TextView>(R.id.tv_bankName).text.toString())
        assertFalse(screen.v<View>(R.id.layoutNoBanks).isShown)
    }

    @Test
    fun addingNeedsEveryFieldAndTheImage() {
        val add = open(AddBankDelegateActivity::class.java,
            Intent(app, AddBankDelegateActivity::class.java).putExtra("type", "add"))
        // Each pass fills all three fields and then blanks one, so only that field gets the
        // required-field error.
        for (field in listOf(R.id.ed_bankName, R.id.ed_accountNumber, R.id.ed_ibanNumber)) {
            add.fill("New Bank")
            add.type(field, "")
            add.click(R.id.bt_addBank)
            assertEquals(app.getString(R.string.required_field_error), add.v<EditText>(field).error)
        }
        add.fill("New Bank")
        add.click(R.id.bt_addBank)
        // With all fields filled but no image picked, a snackbar asks for the image, and no
        // request or finish follows.
        assertEquals(app.getString(R.string.must_bank_image), add.snack())
        assertEquals(0, server.requestCount)
        assertFalse(add.isFinishing)
    }

    @Test
    fun editingSendsTheFieldsAndANewImageOnlyWhenOneIsPicked() {
        // bankJson("4", ...) yields account 1004 and IBAN SA04. The edit screen pre-fills them and
        // sends them back unchanged.
        val (_, list) = openList(bankJson("4", "Old Bank"))
        list.row(0).findViewById<View>(R.id.imageEditBank).performClick()
        val editIntent = nextStarted()!!
        // The edit intent is kept and opened twice, once for a plain edit and once with a new
        // image.
        val edit = open(AddBankDelegateActivity::class.java, editIntent)
        assertEquals("Old Bank", edit.text(R.id.ed_bankName))
        assertEquals(app.getString(R.string.edit), edit.text(R.id.bt_addBank))
        edit.type(R.id.ed_bankName, "Renamed")
        answer(ok(msg = "Bank account updated"))
        edit.click(R.id.bt_addBank)
        val plain = request()
        // Without a new image, the edit goes to /api/editBank as a form, and the button reads as
        // edit.
        assertEquals("/api/editBank", plain.path)
        assertEquals(mapOf("bankId" to "4", "bankName" to "Renamed", "accNumber" to "1004", "ibanNumber" to "SA04"),
            plain.form())
        waitFor { edit.isFinishing }

        val withImage = open(AddBankDelegateActivity::class.java, editIntent)
        val image = pickImage(withImage, withImage.v(R.id.tv_userAddress))
        answer(ok(msg = "Bank account updated"))
        withImage.click(R.id.bt_addBank)
        val sent = request()
        // Picking an image switches the edit to /api/editBankWithImage, sent as multipart with the
        // image part.
        assertEquals("/api/editBankWithImage", sent.path)
        assertEquals(mapOf("bankId" to "4", "bankName" to "Old Bank", "accNumber" to "1004", "ibanNumber" to "SA04",
            "image" to image), sent.parts())
        waitFor { withImage.isFinishing }
    }

    @Test
    fun deleteAsksFirstThenRemovesTheRowOrShowsTheRefusal() {
        val (screen, list) = openList(bankJson("1", "Al Rajhi"), bankJson("2", "SNB"))
        list.row(0).findViewById<View>(R.id.imageDeleteBank).performClick()
        var dialog = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.sure_delete_bank), dialog.findViewById<TextView>(R.id.text).text.toString())
        dialog.findViewById<View>(R.id.btn_refuse).performClick()
        assertFalse(dialog.isShowing)
        // Refusing the confirm sends nothing: the only request so far is the list load.
        assertEquals(1, server.requestCount)

        list.row(0).findViewById<View>(R.id.imageDeleteBank).performClick()
        dialog = ShadowDialog.getLatestDialog()
        answer(refused("Bank account in use"))
        dialog.findViewById<View>(R.id.btn_ok).performClick()
        assertEquals(mapOf("bankId" to "1"), request().form())
        idleUntil { !dialog.isShowing }
        // A refused delete closes the dialog and shows the server message, and both rows stay.
        assertEquals("Bank account in use", screen.snack())
        assertEquals(2, list.adapter!!.itemCount)

        list.row(0).findViewById<View>(R.id.imageDeleteBank).performClick()
        answer(ok(msg = "Bank account deleted"))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        assertEquals(mapOf("bankId" to "1"), request().form())
        // An accepted delete removes the first row, leaving SNB on top.
        idleUntil { list.adapter!!.itemCount == 1 }
        assertEquals("SNB", list.row(0).findViewById<TextView>(R.id.tv_bankName).text.toString())
    }
}
