package com.brareto.shameldelegate.ui.delegate

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.ui.common.activities.PaymentTypeActivity
import com.brareto.shameldelegate.ui.delegate.activities.BankAccountsActivity
import com.brareto.shameldelegate.ui.delegate.activities.RechargWalletWithBankActivity
import com.brareto.shameldelegate.ui.delegate.activities.WalletDelegateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WalletDelegateActivityTest : PaymentsTest() {
    private fun RechargWalletWithBankActivity.fill() {
        type(R.id.tv_bankName2, "My Bank")
        type(R.id.tv_accountOwnerName, "Ali")
        type(R.id.tv_accountNumber, "555")
        type(R.id.tv_amount, "100")
    }

    @Test
    fun rechargeGoesThroughAppBanksAndSendsTransferWithReceipt() {
        answer("""{"key":"success","value":"1","data":"25.5"}""")
        val wallet = open(WalletDelegateActivity::class.java)
        waitFor { wallet.text(R.id.tv_balance) == "25.5" }
        assertTrue(wallet.v<View>(R.id.containerLayout).isShown)
        assertEquals("Bearer tok", request().getHeader("Authorization"))

        wallet.click(R.id.bt_chargeDelegateWallet)
        val payment = open(PaymentTypeActivity::class.java, nextStarted()!!)
        assertFalse(payment.v<View>(R.id.radio_wallet).isShown)
        payment.v<RadioButton>(R.id.radio_bank).isChecked = true
        payment.click(R.id.bt_confirmPay)
        assertTrue(payment.isFinishing)

        pickSecondAppBank(BankAccountsActivity::class.java)

        val recharge = open(RechargWalletWithBankActivity::class.java, nextStarted()!!)
        assertEquals("SNB", recharge.text(R.id.tv_bankName))
        val receipt = pickImage(recharge, recharge.v(R.id.tv_image))
        assertTrue(recharge.v<View>(R.id.card).isShown)
        recharge.fill()
        answer(ok(msg = "Your wallet has been charged"))
        recharge.click(R.id.bt_confirmPay)
        val sent = request()
        assertEquals("/api/chargeWallet", sent.path)
        assertEquals("en", sent.getHeader("lang"))
        assertEquals(mapOf("bankName" to "My Bank", "accountOwnerName" to "Ali", "accountNumber" to "555",
            "amount" to "100", "image" to receipt), sent.parts())
        waitFor { recharge.isFinishing }
        assertEquals("Your wallet has been charged", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun rechargeNeedsReceiptAndEveryFieldAndShowsServerRefusal() {
        val recharge = open(RechargWalletWithBankActivity::class.java,
            Intent(app, RechargWalletWithBankActivity::class.java).putExtra("bankModel", appBank))
        recharge.fill()
        recharge.click(R.id.bt_confirmPay)
        assertEquals(app.getString(R.string.must_select_receipt_image), recharge.snack())

        pickImage(recharge, recharge.v(R.id.tv_image))
        for (field in listOf(R.id.tv_bankName2, R.id.tv_accountOwnerName, R.id.tv_accountNumber, R.id.tv_amount)) {
            recharge.fill()
            recharge.type(field, " ")
            recharge.click(R.id.bt_confirmPay)
            assertEquals(app.getString(R.string.required_field_error), recharge.v<EditText>(field).error)
        }
        assertEquals(0, server.requestCount)

        recharge.fill()
        answer(refused("Transfer number already used"))
        recharge.click(R.id.bt_confirmPay)
        request()
        waitFor { recharge.snack() == "Transfer number already used" }
        assertFalse(recharge.isFinishing)
    }
}
