/*
 * Collects a delegate's sign-up details, checks them on the device and then with the server, and
 * passes them to SignUpCompleteActivity. Loading countries at start fills the country spinner.
 * Picking a country loads its cities, and picking a city loads that city's sellers into a
 * horizontal list, where taps toggle seller ids in selectedSellerId. The address and coordinates
 * come back from AddressMapActivity through onActivityResult under request code 100. countryId and
 * cityId use "0" for "nothing chosen", and validateInfo refuses to go on while either is "0".
 */
package com.brareto.shameldelegate.ui.delegate.activities

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import com.brareto.shameldelegate.Base.ParentActivity
import com.brareto.shameldelegate.Listeners.OnItemClickListener
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.CommonUtil
import com.brareto.shameldelegate.Uitls.MyAnimations
import com.brareto.shameldelegate.Uitls.Validation
import com.brareto.shameldelegate.models.BaseResponse
import com.brareto.shameldelegate.models.CitiesResponse
import com.brareto.shameldelegate.models.OptionSelectedModel
import com.brareto.shameldelegate.models.SellerModel
import com.brareto.shameldelegate.models.SellerResponse
import com.brareto.shameldelegate.network.RetroWeb
import com.brareto.shameldelegate.ui.common.activities.AgreementsActivity
import com.brareto.shameldelegate.ui.delegate.adapters.SelectedSellerAdapter
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_sign_up_delegate.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The class implements OnItemClickListener so that SelectedSellerAdapter can report taps on seller
 * rows to onItemClick.
 */
class SignUpDelegateActivity : ParentActivity(), OnItemClickListener {

    override fun getLayoutResource() = R.layout.activity_sign_up_delegate

    override fun isRecycle(): Boolean = false

    /**
     * The slide-down transition runs after the default back handling has finished the activity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        MyAnimations.animateSlideDown(mContext)
    }


    /**
     * These stay 0.0 until the map screen returns a result, and they are sent on as strings, so no
     * chosen address reaches the next screen as "0.0".
     */
    private var userLat: Double = 0.0
    private var userLng: Double = 0.0

    /**
     * The name and id lists run side by side: spinner row i shows cityNameList[i] and stands for
     * cityIdList[i]. Both are rebuilt on every successful cities response.
     */
    private var cityNameList = ArrayList<String>()
    private var cityIdList = ArrayList<String>()
    private var cityId = "0"

    /**
     * These lists are filled by getCountries and indexed by the country spinner's position in the
     * same way as the city lists.
     */
    private var countryNameList = ArrayList<String>()
    private var countryIdList = ArrayList<String>()
    private var countryId = "0"

    /**
     * Each successful sellers response replaces sellerList, and onItemClick indexes into it with
     * adapter positions, so it must match the list the current adapter was built from.
     */
    private var sellerList: ArrayList<SellerModel> = ArrayList()
    /**
     * This holds the ids of the tapped sellers and is cleared when a different city is picked.
     */
    private var selectedSellerId: ArrayList<String> = ArrayList()


    /**
     * The countries request starts here, so the country spinner has rows before the user can
     * interact with it.
     */
    override fun initializeComponents() {
        getCountries()
        bt_next.setOnClickListener {
            validateInfo()
        }
        // Request code 100 must match the check in onActivityResult, or the picked address is
        // ignored.
        tv_userAddress.setOnClickListener {
            startActivityForResult(
            Intent(mContext, AddressMapActivity::class.java), 100)
            MyAnimations.animateSlideUp(mContext)
        }
        tv_terms.setOnClickListener {
            startActivity(Intent(mContext, AgreementsActivity::class.java))
            MyAnimations.animateSlideRight(mContext)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code and a non-null Intent are checked here. Backing out of the map
        // screen gives null data and leaves the previous address and coordinates in place.
        if (requestCode == 100 && null != data) {
            tv_userAddress.text = data.getStringExtra("address")
            userLat = data.getDoubleExtra("lat", 0.0)
            userLng = data.getDoubleExtra("lng", 0.0)
            Log.e("user lat & lng", "$userLat ----- $userLng")
        }
    }

    /**
     * Checks run in the order written, and the first one that returns true ends validation. For
     * example, with an empty name and a short password, only the name check runs. The country and
     * city checks compare against "0", the "nothing chosen" value.
     */
    private fun validateInfo() {
        when {
            Validation.checkEditTextError(ed_userName) -> return
            Validation.checkPhoneLength(ed_phone) -> return
            Validation.validateEmail(ed_userMail) -> return
            Validation.checkTextViewError(tv_userAddress) -> return
            Validation.checkPasswordLength(ed_password) -> return
            Validation.checkMatch(ed_password, ed_confirmPassword) -> return
            Validation.checkStringText(mContext, countryId, "0",
                getString(R.string.select_country)) -> return
            Validation.checkStringText(mContext, cityId, "0",
                getString(R.string.select_city)) -> return
            else -> {
                // This is reached only when every local check has passed. The phone and email are
                // then checked by the server before moving on.
                validPhoneAndMail()
            }
        }
    }


    private fun getSellers(selectedCountryId: String, selectedCityId: String) {
        // The layout manager is set again on each call, so each new city's sellers show in a fresh
        // horizontal list.
        rv_seller.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        showMyProgressBar()
        RetroWeb.getClient.getRelatedSeller(
            mLanguagePrefManager.appLanguage!!, selectedCountryId, selectedCityId)
            .enqueue(object : Callback<SellerResponse> {
                override fun onFailure(call: Call<SellerResponse>, t: Throwable) {
                    hideMyProgressBar()
                    Log.e("Error Sellers", getString(R.string.connection_error))
                    // The previous city's sellers are hidden, so none of them can be picked.
                    layoutSellers.visibility = View.GONE
                    CommonUtil.handleException(mContext, t)
                }

                override fun onResponse(call: Call<SellerResponse>, response: Response<SellerResponse>) {
                    hideMyProgressBar()
                    // On an HTTP error or an isValue of false, only the progress bar is hidden,
                    // and the seller list from the previous city stays on screen.
                    if (response.isSuccessful) {
                        if (response.body()!!.isValue!!) {
                            sellerList = response.body()!!.data
                            if (sellerList.isNotEmpty()) {
                                val adapter = SelectedSellerAdapter(mContext, sellerList)
                                adapter.setOnItemClickListener(this@SignUpDelegateActivity)
                                rv_seller.adapter = adapter
                                // A replaced adapter might otherwise keep the old scroll offset,
                                // so the list is moved back to its first seller.
                                rv_seller.scrollToPosition(0)
                                tv_address.text = getString(R.string.related_to)
                                layoutSellers.visibility = View.VISIBLE
                            } else {
                                tv_address.text = getString(R.string.no_sellers_city)
                                layoutSellers.visibility = View.GONE
                            }
                        }
                    }
                }
            })
    }


    private val spinnerSelectedCountry: AdapterView.OnItemSelectedListener =
        object :
            AdapterView.OnItemSelectedListener {
            // Position i indexes countryIdList because the adapter was built from the matching
            // countryNameList. A Spinner normally reports its first row once an adapter is
            // attached, so the first country's cities load without a tap.
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                countryId = countryIdList[i]
                Log.e("<<<countryId", countryId)
                // Every country selection refetches cities, and that response resets cityId to
                // "0".
                getCitiesOfCountry(countryId)

            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }


    private val spinnerSelectedCity: AdapterView.OnItemSelectedListener =
        object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                // The "0" id comes only from the "no city" placeholder row, so picking it clears
                // the selection and does not fetch sellers for a city that does not exist. Sellers
                // picked for the previous city are dropped.
                if (cityIdList[i] != "0") {
                    // A different city id clears the picked sellers, and choosing the same id
                    // keeps them. For example, going from city "5" to "7" clears them, and "5"
                    // chosen again does not.
                    if (cityIdList[i] != cityId) selectedSellerId.clear()
                    cityId = cityIdList[i]
                    Log.e("<<<cityId", cityId)
                    getSellers(countryId, cityId)
                } else {
                    // Only cityId is reset here, which is enough for validateInfo to stop at the
                    // city check.
                    cityId = "0"
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }

    private fun getCountries() {
        showMyProgressBar()
        RetroWeb.getClient.getCountries(mLanguagePrefManager.appLanguage!!).enqueue(object :
            Callback<CitiesResponse> {
            override fun onResponse(call: Call<CitiesResponse>,
                                    response: Response<CitiesResponse>) {
                hideMyProgressBar()
                if (response.isSuccessful) {
                    if (response.body()!!.isValue!!) {
                        // The title and id of each country are asserted non-null, and their
                        // positions match in both lists.
                        for (i in response.body()!!.data) {
                            countryNameList.add(i.title!!)
                            countryIdList.add(i.id!!)
                        }
                        val spinnerArrayAdapter = ArrayAdapter(mContext, R.layout.spinner_item,
                            countryNameList)
                        spinnerArrayAdapter.setDropDownViewResource(
                            android.R.layout.simple_dropdown_item_1line)
                        countrySpinner.adapter = spinnerArrayAdapter
                        // The listener is attached after the adapter, so the spinner's first
                        // selection report goes to spinnerSelectedCountry.
                        countrySpinner.onItemSelectedListener = spinnerSelectedCountry
                    }
                }
            }

            override fun onFailure(call: Call<CitiesResponse>, t: Throwable) {
                hideMyProgressBar()
                CommonUtil.handleException(mContext, t)
                t.printStackTrace()
            }
        })
    }

    private fun getCitiesOfCountry(countryId: String) {
        showMyProgressBar()
        RetroWeb.getClient.getCityOfCountries(mLanguagePrefManager.appLanguage!!, countryId).enqueue(object :
            Callback<CitiesResponse> {
            override fun onResponse(call: Call<CitiesResponse>,
                                    response: Response<CitiesResponse>) {
                hideMyProgressBar()
                if (response.isSuccessful) {
                    if (response.body()!!.isValue!!) {
                        // The old country's cities and choice are cleared first, so a city from
                        // the previous country cannot stay selected.
                        cityNameList.clear()
                        cityIdList.clear()
                        cityId = "0"
                        if (response.body()!!.data.isNotEmpty()) {
                            for (i in response.body()!!.data) {
                                cityNameList.add(i.title!!)
                                cityIdList.add(i.id!!)
                            }
                        } else {
                            // With no cities, a single placeholder row with id "0" keeps the
                            // spinner from being empty, and spinnerSelectedCity treats that row as
                            // "no city".
                            cityNameList.add(0, getString(R.string.no_city))
                            cityIdList.add(0, "0")
                        }
                        val spinnerArrayAdapter = ArrayAdapter(mContext, R.layout.spinner_item,
                            cityNameList)
                        spinnerArrayAdapter.setDropDownViewResource(
                            android.R.layout.simple_dropdown_item_1line)
                        citySpinner.adapter = spinnerArrayAdapter
                        citySpinner.onItemSelectedListener = spinnerSelectedCity
                    }
                }
            }

            override fun onFailure(call: Call<CitiesResponse>, t: Throwable) {
                hideMyProgressBar()
                CommonUtil.handleException(mContext, t)
                t.printStackTrace()
            }
        })
    }


    /**
     * A tap toggles the seller's id: the first tap on seller "12" adds it, and a second tap
     * removes it. Adding happens only when the id is absent, so the list never holds duplicates.
     */
    override fun onItemClick(myView: View?, position: Int) {
        if (selectedSellerId.contains(sellerList[position].id)) {
            selectedSellerId.remove(sellerList[position].id!!)
        } else {
            selectedSellerId.add(sellerList[position].id!!)
        }
        Log.e("<<<selectedCategoriesId", selectedSellerId.toString())
    }


    private fun validPhoneAndMail() {
        showMyProgressBar()
        RetroWeb.getClient.validRegister(
            mLanguagePrefManager.appLanguage!!,
            ed_phone.text.toString(),
            ed_userMail.text.toString()
        ).enqueue(object : Callback<BaseResponse> {
                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                    hideMyProgressBar()
                    CommonUtil.handleException(mContext, t)
                    t.printStackTrace()
                }

                override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                    hideMyProgressBar()
                    if (response.isSuccessful) {
                        if (response.body()!!.isValue) {

                            // The JSON form is only logged, and the Intent carries the list
                            // itself.
                            val list: String = Gson().toJson(selectedSellerId)
                            Log.e("LIST_GSON", list)

                            val intent = Intent(mContext, SignUpCompleteActivity::class.java)
                            intent.putExtra("userName", ed_userName.text.toString())
                            intent.putExtra("userPhone", ed_phone.text.toString())
                            intent.putExtra("userMail", ed_userMail.text.toString())
                            intent.putExtra("userAddress", tv_userAddress.text.toString())
                            intent.putExtra("userPassword", ed_password.text.toString())

                            intent.putExtra("countryId", countryId)
                            intent.putExtra("cityId", cityId)

                            // An ArrayList<String> resolves to the Serializable overload of
                            // putExtra, so the receiving screen reads it as a Serializable extra.
                            intent.putExtra("seller", selectedSellerId)
                            intent.putExtra("lat", userLat.toString())
                            intent.putExtra("lng", userLng.toString())
                            startActivity(intent)
                            MyAnimations.animateCard(mContext)
                        } else {
                            // A successful response with isValue false means the phone or email
                            // was refused, and the server's message is shown instead of moving on.
                            CommonUtil.showSnackBar(mContext, mView, response.body()!!.msg!!,
                                R.color.colorRed)
                        }
                    } else {
                        CommonUtil.showSnackBar(mContext, mView, getString(R.string.connection_error),
                            R.color.colorRed)
                    }
                }
            })
    }

    /**
     * This override is required by the base class, and option selections do nothing on this
     * screen.
     */
    override fun selectOptions(option: OptionSelectedModel) {
    }
}
