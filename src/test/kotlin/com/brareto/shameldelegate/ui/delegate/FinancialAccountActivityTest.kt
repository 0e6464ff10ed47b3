/*
 * Robolectric tests for the delegate's financial account screen and the payment screens it leads
 * to: the payment-type choice, the bank list and the bank details form. Each step gives the server
 * reply with answer before the action that sends the request, then reads the request back to check
 * its path and fields. A single order and the whole balance, paid by wallet or by bank, each go to
 * their own endpoint. The last test starts the payment screens directly with hand-built intents,
 * so it checks the single-bank and all-wallet routes without going through the list.
 */
package com.brareto.shameldelegate.ui.delegate

import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.ui.common.activities.PaymentTypeActivity
import com.brareto.shameldelegate.ui.delegate.activities.BankDetailsActivity
import com.brareto.shameldelegate.ui.delegate.activities.BanksPayIndebtednessActivity
import com.brareto.shameldelegate.ui.delegate.activities.FinancialAccountActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FinancialAccountActivityTest : PaymentsTest() {
    /**
     * Two order rows; commission is the display text with its currency, while commission_number is
     * the figure the tests expect to travel on as the payment amount, so order 6 gives amount
     * "14.8".
     */
    private val order5 = """{"id":"5","order_id":"1005","price":"118.5","commission":"11.85 SAR","commission_number":"11.85"}"""
    private val order6 = """{"id":"6","order_id":"1006","price":"148","commission":"14.8 SAR","commission_number":"14.8"}"""

    /**
     * Builds a successful financial reply in which total_orders_price is always "266.5" and owed
     * becomes total_outcome, the amount the screen shows as owed; with no orders joinToString
     * still writes the brackets, so the list is "[]".
     */
    private fun financial(owed: String, vararg orders: String) =
        ok(data = """{"total_orders_price":"266.5","total_outcome":"$owed","orders":${orders.joinToString(",", "[", "]")}}""")

    /**
     * Fills the three free-text bank fields with the values that the multipart checks below expect
     * to find in the request.
     */
    private fun BankDetailsActivity.fill() {
        type(R.id.tv_bankName2, "My Bank")
        type(R.id.tv_accountOwnerName, "Ali")
        type(R.id.tv_accountNumber, "555")
    }

    @Test
    fun showsTotalsAndOrdersAndPaysOneOrderFromTheWallet() {
        answer(financial("26.65", order5, order6))
        val screen = open(FinancialAccountActivity::class.java)
        assertEquals("/api/delegateFinancial", request().path)
        idleUntil { screen.text(R.id.tv_total) == "266.5" }
        assertEquals("26.65", screen.text(R.id.tv_amountPayed))
        // Row 1 is the second order, order6, so its cells must read 1006, 148 and 14.8 SAR.
        val row = screen.v<RecyclerView>(R.id.rv_financial).row(1)
        assertEquals(listOf("1006", "148", "14.8 SAR"), listOf(R.id.order_number, R.id.price, R.id.app_commission)
            .map { row.findViewById<TextView>(it).text.toString() })

        // Tapping a row's details closes the account screen and starts payment for that order
        // alone, carrying type deptSinglePayment, its id and its numeric commission.
        row.findViewById<View>(R.id.details).performClick()
        assertTrue(screen.isFinishing)
        val started = nextStarted()!!
        assertEquals(listOf("deptSinglePayment", "6", "14.8"),
            listOf("type", "id", "amount").map { started.getStringExtra(it) })
        // The started intent is opened by hand, because Robolectric records the next activity but
        // does not launch it.
        val payment = open(PaymentTypeActivity::class.java, started)
        assertTrue(payment.v<View>(R.id.radio_wallet).isShown)
        payment.v<RadioButton>(R.id.radio_wallet).isChecked = true
        // A refused wallet payment must show the server's message and leave the payment screen
        // open, so the same button can be pressed again below.
        answer(refused("Your wallet balance is not enough"))
        payment.click(R.id.bt_confirmPay)
        val sent = request()
        assertEquals("/api/paySingleFinancialWallet", sent.path)
        // The wallet request for one order sends its id, 6, and no amount.
        assertEquals(mapOf("orderId" to "6", "paymentType" to "wallet"), sent.form())
        waitFor { payment.snack() == "Your wallet balance is not enough" }
        assertFalse(payment.isFinishing)

        // The second attempt succeeds, so the screen finishes and the server's msg appears as a
        // toast.
        answer(ok(msg = "Paid from your wallet"))
        payment.click(R.id.bt_confirmPay)
        request()
        waitFor { payment.isFinishing }
        assertEquals("Paid from your wallet", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun paysAllByBankTransferWithReceiptAndShowsTheSettledAccountOnReturn() {
        answer(financial("26.65", order5, order6))
        // The controller is kept so the test can pause and resume this same screen later, which
        // makes it load again.
        val controller = Robolectric.buildActivity(FinancialAccountActivity::class.java).setup()
        val screen = controller.get()
        request()
        idleUntil { screen.text(R.id.tv_amountPayed) == "26.65" }
        // Settling everything starts the payment screen; the owed 26.65 is later expected on the
        // bank form as the amount.
        screen.click(R.id.bt_settlementAll)
        val payment = open(PaymentTypeActivity::class.java, nextStarted()!!)
        payment.v<RadioButton>(R.id.radio_bank).isChecked = true
        payment.click(R.id.bt_confirmPay)
        assertTrue(payment.isFinishing)

        // Choosing bank finishes the payment screen and leads to the bank list, where the second
        // bank is picked and the list closes.
        val banks = pickSecondAppBank(BanksPayIndebtednessActivity::class.java)
        assertTrue(banks.isFinishing)

        val details = open(BankDetailsActivity::class.java, nextStarted()!!)
        // The chosen bank's name and number, and the owed amount, fill the read-only part of the
        // form.
        assertEquals(listOf("SNB", "1002", "26.65"),
            listOf(R.id.tv_bankName, R.id.tv_bankNumber, R.id.tv_amount).map { details.text(it) })
        details.fill()
        details.click(R.id.bt_confirmPay)
        // Without a receipt image the form only shows the must_select_receipt_image message, and
        // the request count stays at the two already made.
        assertEquals(app.getString(R.string.must_select_receipt_image), details.snack())
        assertEquals(2, server.requestCount)

        val receipt = pickImage(details, details.v(R.id.tv_image))
        answer(ok(msg = "Bank transfer received"))
        details.click(R.id.bt_confirmPay)
        val sent = request()
        assertEquals("/api/payAllFinancialBank", sent.path)
        // The whole-balance bank transfer goes as multipart parts with amount in place of orderId,
        // and the image part must match the picked receipt.
        assertEquals(mapOf("paymentType" to "bank", "amount" to "26.65", "accountOwnerName" to "Ali",
            "bankName" to "My Bank", "accountNumber" to "555", "image" to receipt), sent.parts())
        waitFor { details.isFinishing }
        assertEquals("Bank transfer received", ShadowToast.getTextOfLatestToast())

        // The next reply owes nothing and has no orders; resuming the screen loads it again and
        // the list becomes empty.
        answer(financial("0"))
        controller.pause().resume()
        request()
        idleUntil { screen.text(R.id.tv_amountPayed) == "0" }
        assertEquals(0, screen.v<RecyclerView>(R.id.rv_financial).adapter!!.itemCount)
        // Drains every intent started by the earlier steps, so the final assertNull sees only what
        // this click starts.
        while (nextStarted() != null) continue
        // With nothing owed, settle-all shows the no_dept message instead of starting the payment
        // screen.
        screen.click(R.id.bt_settlementAll)
        assertEquals(app.getString(R.string.no_dept), screen.snack())
        assertNull(nextStarted())
    }

    @Test
    fun theOfflineNoticeGoesWhenTheAccountLoadsOnReturn() {
        // networkOff returns the function that brings the network back; while it is off the screen
        // shows its no-internet layout.
        val networkBack = networkOff()
        val controller = Robolectric.buildActivity(FinancialAccountActivity::class.java).setup()
        val screen = controller.get()
        assertEquals(View.VISIBLE, screen.v<View>(R.id.lay_no_internet).visibility)

        networkBack()
        answer(financial("26.65", order5))
        // Resuming after the network is back loads the account, and a successful load hides the
        // notice again.
        controller.pause().resume()
        request()
        idleUntil { screen.text(R.id.tv_amountPayed) == "26.65" }
        assertEquals(View.GONE, screen.v<View>(R.id.lay_no_internet).visibility)
    }

    @Test
    fun oneOrderByBankAndAllFromTheWalletSendTheirOwnRequests() {
        val details = open(BankDetailsActivity::class.java, Intent(app, BankDetailsActivity::class.java)
            .putExtra("bankModel", appBank).putExtra("type", "deptSinglePayment").putExtra("id", "6").putExtra("amount", "14.8"))
        details.fill()
        val receipt = pickImage(details, details.v(R.id.tv_image))
        answer(ok(msg = "Bank transfer received"))
        details.click(R.id.bt_confirmPay)
        val single = request()
        assertEquals("/api/paySingleFinancialBank", single.path)
        // The single-order bank transfer sends orderId and no amount, the reverse of the
        // whole-balance transfer above.
        assertEquals(mapOf("paymentType" to "bank", "orderId" to "6", "accountOwnerName" to "Ali",
            "bankName" to "My Bank", "accountNumber" to "555", "image" to receipt), single.parts())
        waitFor { details.isFinishing }

        val payment = open(PaymentTypeActivity::class.java, Intent(app, PaymentTypeActivity::class.java)
            .putExtra("wallet", false).putExtra("type", "deptAllPayment").putExtra("amount", "26.65"))
        payment.v<RadioButton>(R.id.radio_wallet).isChecked = true
        answer(ok(msg = "Paid from your wallet"))
        payment.click(R.id.bt_confirmPay)
        val all = request()
        assertEquals("/api/payAllFinancialWallet", all.path)
        // Paying the whole balance from the wallet sends only paymentType, with neither amount nor
        // orderId.
        assertEquals(mapOf("paymentType" to "wallet"), all.form())
        waitFor { payment.isFinishing }
    }
}
