/*
 * Lists the delegate's own bank accounts and lets them add new ones. The header button opens
 * AddBankDelegateActivity in "add" mode. Because getBanks runs from onResume, coming back from
 * that screen fetches the list again. The reload flag shows the progress bar only on the first
 * fetch, though every response still calls hideMyProgressBar. Each successful response builds a
 * new BanksAdapter and toggles the empty-state layout.
 */
package com.brareto.shameldelegate.ui.delegate.activities

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.brareto.shameldelegate.Base.ParentActivity
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.CommonUtil
import com.brareto.shameldelegate.Uitls.MyAnimations
import com.brareto.shameldelegate.models.BankResponse
import com.brareto.shameldelegate.network.RetroWeb
import com.brareto.shameldelegate.ui.delegate.adapters.BanksAdapter
import kotlinx.android.synthetic.main.activity_bank_accounts_delegate.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BankAccountsDelegateActivity : ParentActivity() {

    /**
     * False until the first getBanks call and true for the rest of this activity's life.
     */
    var reload = false
    override fun onBackPressed() {
        super.onBackPressed()
        MyAnimations.animateSlideDown(mContext)
    }

    /**
     * Every resume fires a fresh request, including the first display and each return from the add
     * screen.
     */
    override fun onResume() {
        super.onResume()
        getBanks()
    }

    override fun initializeComponents() {
        setTitle(getString(R.string.financial_banks))
        // The header's cancel text is repurposed as an Add button.
        text_cancel.visibility = View.VISIBLE
        text_cancel.text = getString(R.string.add)
        text_cancel.setOnClickListener {
            val intent = Intent(mContext, AddBankDelegateActivity::class.java)
            intent.putExtra("type", "add")
            startActivity(intent)
            MyAnimations.animateSlideUp(mContext)
        }
        // The layout manager is set once here, while the adapter is replaced on every load.
        rv_banks.layoutManager = LinearLayoutManager(mContext)

    }

    private fun getBanks() {

        // only the first load shows the progress bar
        if (!reload) {
            showMyProgressBar()
            reload = true
        }
        // Authenticated by the stored user's token as a Bearer header, so the result is the
        // delegate's own accounts rather than a country list.
        RetroWeb.getClient.delegateBanks("Bearer " + mSharedPrefManager.userData.token, mLanguagePrefManager.appLanguage!!)
                .enqueue(object : Callback<BankResponse> {
                    override fun onResponse(call: Call<BankResponse>, response: Response<BankResponse>) {
                        hideMyProgressBar()
                        if (response.isSuccessful) {
                            if (response.body()!!.isValue) {
                                // data!! throws if a valid response carries no data.
                                if (response.body()!!.data!!.isEmpty())
                                    layoutNoBanks.visibility = View.VISIBLE
                                else
                                    layoutNoBanks.visibility = View.GONE

                                rv_banks.adapter = BanksAdapter(mContext, response.body()!!.data!!)
                                rv_banks.visibility = View.VISIBLE

                            }

                        }
                    }

                    // Also hides the progress bar here, so a failed first load does not leave it
                    // showing.
                    override fun onFailure(call: Call<BankResponse>, t: Throwable) {

                        hideMyProgressBar()
                        CommonUtil.handleException(mContext, t)
                        t.printStackTrace()

                    }


                })
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_bank_accounts_delegate
    }

    override fun isRecycle(): Boolean {
        return false
    }
}
