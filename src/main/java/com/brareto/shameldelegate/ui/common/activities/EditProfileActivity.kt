/*
 * Lets the signed-in user edit their name, email, phone, country, city and avatar, and send the
 * changes to the server. On start, the form is filled from the stored user data and the country
 * list is loaded. Each country selection reloads the city list, which resets the chosen city id.
 * Saving validates the phone, requires a city, and picks the avatar or no-avatar request depending
 * on whether an image was picked. On success the returned profile replaces the stored user while
 * keeping the old token. The name and id lists are shared between the network callbacks and the
 * spinner listeners, which read them by position.
 */
package com.brareto.shameldelegate.ui.common.activities

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import com.brareto.shameldelegate.Base.ParentActivity
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.CommonUtil
import com.brareto.shameldelegate.Uitls.MyAnimations
import com.brareto.shameldelegate.Uitls.Validation
import com.brareto.shameldelegate.models.CitiesResponse
import com.brareto.shameldelegate.models.ProfileResponse
import com.brareto.shameldelegate.models.UserModel
import com.brareto.shameldelegate.network.RetroWeb
import com.squareup.picasso.Picasso

import gun0912.tedimagepicker.builder.TedImagePicker

import java.io.File

import kotlinx.android.synthetic.main.activity_edit_profile.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditProfileActivity : ParentActivity() {

    /**
     * Multipart avatar part, built only when the user picks an image, and sent only by the
     * with-avatar request.
     */
    private var imagePart: MultipartBody.Part? = null

    /**
     * Parallel lists: the spinner shows the name at position i, and the listener reads the id at
     * the same index, so entries must always be added and removed in pairs.
     */
    private var cityNameList = ArrayList<String>()
    private var cityIdList = ArrayList<String>()
    /**
     * "0" means no city is chosen; editProfile refuses to send while it holds this value, and
     * every successful city reload resets it.
     */
    private var cityId = "0"


    /**
     * Parallel country lists whose first entry is the user's saved country, followed by the
     * server's other countries.
     */
    private var countryNameList = ArrayList<String>()
    private var countryIdList = ArrayList<String>()
    /**
     * Stays "0" until the country spinner reports a selection.
     */
    private var countryId = "0"

    /**
     * An empty string means no new image was picked, and editProfile uses that to choose the
     * request without an avatar.
     */
    var realPROFILEImagePath = ""

    /**
     * Plays the slide-down animation after the default back handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        MyAnimations.animateSlideDown(mContext)

    }

    /**
     * setProfile fills the fields and starts the country load, and the click listeners are
     * attached afterwards.
     */
    override fun initializeComponents() {
        setTitle(getString(R.string.account_data))
        setProfile()



        imageView2.setOnClickListener {

            Log.e("hhhh", "jjjjjjjjjjjjj")

            // Opens the gallery picker without a camera tile, and the result callback below runs
            // once per picked image.
            TedImagePicker.with(this@EditProfileActivity)
                    .title(getString(R.string.personal_image))
                    .backButton(R.drawable.close)
                    .showCameraTile(false)
                    .buttonBackground(R.drawable.border_primary_20)
                    .buttonTextColor(R.color.white)
                    .buttonText(getString(R.string.select))
                    .errorListener { message ->
                        Log.d("ted", "message: $message")
                    }
                    .start { uri ->
                        realPROFILEImagePath = CommonUtil.getPathFromUri(this@EditProfileActivity, uri)!!

                        val file = File(realPROFILEImagePath)
                        val requestBody = RequestBody.create(MediaType.parse("image/*"), file)
                        imagePart = MultipartBody.Part.createFormData("avatar", file.name, requestBody)

                        Log.e("realPROFILEImagePath", realPROFILEImagePath)

                        // The preview loads the URI directly and is resized to 70x70, while the
                        // upload uses the resolved file.
                        Picasso.get()
                                .load(uri)
                                .resize(70, 70)
                                .into(userImage)
                    }



        }

        bt_saveEdit.setOnClickListener {
            editProfile()
        }
    }

    /**
     * Every field is filled from the stored user data, and the stored avatar URL is loaded at
     * 80x80.
     */
    private fun setProfile() {
        tv_userName.setText(mSharedPrefManager.userData.name)
        ed_userName.setText(mSharedPrefManager.userData.name)
        ed_userMail.setText(mSharedPrefManager.userData.email)
        ed_userPhone.setText(mSharedPrefManager.userData.phone)

        Picasso.get()
                .load(mSharedPrefManager.userData.avatar)
                .resize(80, 80)
                .into(userImage)

        // Called once from here; getCountries appends to its lists without clearing them first.
        getCountries()

    }

    /**
     * Proceeds only when both phone checks return false, then blocks sending while cityId is "0".
     * For example, a country with no cities leaves only the "no city" entry with id "0", so saving
     * shows the must-select-city snackbar.
     */
    private fun editProfile() {
        if (!Validation.checkEditTextError(ed_userPhone) && !Validation.checkPhoneLength(ed_userPhone)) {

            if (cityId == "0") {
                CommonUtil.showSnackBar(mContext, mView, getString(R.string.must_select_city), R.color.colorRed)
            } else {
                showMyProgressBar()
                // Without a new image the request carries only the text fields and ids; otherwise
                // imagePart, set in the same picker callback, is added.
                if (realPROFILEImagePath == "") {

                    RetroWeb.getClient.updateProfileWithoutAvatar(
                            "Bearer " + mSharedPrefManager.userData.token,
                            mLanguagePrefManager.appLanguage!!,
                            ed_userName.text.toString(),
                            ed_userMail.text.toString(),
                            ed_userPhone.text.toString(),
                            countryId,
                            cityId).enqueue(object : Callback<ProfileResponse> {
                        override fun onFailure(call: Call<ProfileResponse>, t: Throwable) {
                            hideMyProgressBar()
                            CommonUtil.handleException(mContext, t)
                            t.printStackTrace()
                        }

                        // For a 2xx body with isSuccessful: isValue true saves the returned
                        // profile, and false opens ActivationChangePhoneActivity with the server
                        // message. Both paths then finish. A body that is not successful shows the
                        // server message, and a non-2xx reply shows the generic connection error.
                        override fun onResponse(call: Call<ProfileResponse>, response: Response<ProfileResponse>) {
                            hideMyProgressBar()
                            if (response.isSuccessful) {
                                if (response.body()!!.isSuccessful) {
                                    if (response.body()!!.isValue) {
                                        Log.e("name", response.body()!!.data.name)
                                        // The stored token is passed along so that saveProfileData
                                        // keeps it instead of any token in the response.
                                        saveProfileData(response.body()!!.data, mSharedPrefManager.userData.token)
                                    } else {
                                        startActivity(Intent(mContext, ActivationChangePhoneActivity::class.java))
                                        mToaster!!.makeToast(response.body()!!.msg!!)
                                    }
                                    finish()
                                } else {
                                    CommonUtil.showSnackBar(mContext, mView, response.body()!!.msg!!, R.color.colorRed)
                                }
                            } else {
                                CommonUtil.showSnackBar(mContext, mView, getString(R.string.connection_error), R.color.colorRed)
                            }
                        }
                    })
                } else {

                    // Same request plus the avatar part, which is non-null here because
                    // realPROFILEImagePath is only non-empty after the picker built it.
                    RetroWeb.getClient.updateProfileWithAvatar(
                            "Bearer " + mSharedPrefManager.userData.token,
                            mLanguagePrefManager.appLanguage!!,
                            ed_userName.text.toString(),
                            ed_userMail.text.toString(),
                            ed_userPhone.text.toString(),
                            imagePart!!,
                            countryId,
                            cityId).enqueue(object : Callback<ProfileResponse> {
                        override fun onFailure(call: Call<ProfileResponse>, t: Throwable) {
                            hideMyProgressBar()
                            CommonUtil.handleException(mContext, t)
                            t.printStackTrace()
                        }

                        // Handles the response exactly like the no-avatar branch.
                        override fun onResponse(call: Call<ProfileResponse>, response: Response<ProfileResponse>) {
                            hideMyProgressBar()
                            if (response.isSuccessful) {
                                if (response.body()!!.isSuccessful) {
                                    if (response.body()!!.isValue) {
                                        Log.e("name", response.body()!!.data.name)
                                        saveProfileData(response.body()!!.data, mSharedPrefManager.userData.token)
                                    } else {
                                        startActivity(Intent(mContext, ActivationChangePhoneActivity::class.java))
                                        mToaster!!.makeToast(response.body()!!.msg!!)
                                    }
                                    finish()
                                } else {
                                    CommonUtil.showSnackBar(mContext, mView, response.body()!!.msg!!, R.color.colorRed)
                                }
                            } else {
                                CommonUtil.showSnackBar(mContext, mView, getString(R.string.connection_error), R.color.colorRed)
                            }
                        }
                    })
                }
            }
        }
    }

    /**
     * Copies every field of the returned model into a new stored user, except that the token comes
     * from the caller.
     */
    private fun saveProfileData(userModel: UserModel, token: String) {
        mSharedPrefManager.userData = UserModel(
                userModel.id, userModel.name, userModel.phone,
                userModel.email, userModel.lat, userModel.lng, userModel.countryId, userModel.countryTitle,
                userModel.cityId, userModel.cityTitle, userModel.lang, userModel.avatar, userModel.online, token)
    }

    /**
     * Reads the id at the selected position from countryIdList and reloads that country's cities
     * on every selection.
     */
    private val spinnerSelectedCountry = object : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>?) {}

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            countryId = countryIdList[position]
            Log.e("<<<countryId", countryId)
            getCitiesOfCountry(countryId)
        }
    }

    /**
     * An entry whose id is "0", such as the "no city" placeholder, leaves cityId at "0", so saving
     * stays blocked.
     */
    private val spinnerSelectedCity = object : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>?) {}

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

            if (cityIdList[position] != "0") {
                cityId = cityIdList[position]
                Log.e("<<<cityId", cityId)
            } else {
                cityId = "0"
            }
        }
    }

    /**
     * The saved country goes first so the spinner opens on it. The server list is then appended,
     * skipping any entry with the same title. For example, saved A with id 5 and server data [A,
     * B] gives names [A, B] and ids [5, B's id]. If isValue is false no adapter is set, and
     * countryId stays "0".
     */
    private fun getCountries() {
        countryNameList.add(0, mSharedPrefManager.userData.countryTitle)
        countryIdList.add(0, mSharedPrefManager.userData.countryId)
        showMyProgressBar()
        RetroWeb.getClient.getCountries(mLanguagePrefManager.appLanguage!!)
                .enqueue(object : Callback<CitiesResponse> {
                    override fun onResponse(call: Call<CitiesResponse>, response: Response<CitiesResponse>) {
                        hideMyProgressBar()
                        if (response.isSuccessful) {
                            if (response.body()!!.isValue) {

                                // The duplicate check compares titles, not ids.
                                for (i in 0 until response.body()!!.data.size) {
                                    if (response.body()!!.data[i].title != mSharedPrefManager.userData.countryTitle) {
                                        countryNameList.add(response.body()!!.data[i].title)
                                        countryIdList.add(response.body()!!.data[i].id)
                                    }

                                }


                                // The adapter and listener are attached only after both lists are
                                // complete, so positions line up with ids.
                                val spinnerCountryArrayAdapter = ArrayAdapter(mContext, R.layout.spinner_item, countryNameList!!)
                                spinnerCountryArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line)
                                countrySpinner.adapter = spinnerCountryArrayAdapter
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

    /**
     * Each successful reply rebuilds the city lists from scratch. A failed or non-value reply
     * leaves the previous lists and cityId as they were.
     */
    private fun getCitiesOfCountry(countryId: String) {
        showMyProgressBar()
        RetroWeb.getClient.getCityOfCountries(mLanguagePrefManager.appLanguage!!, countryId)
                .enqueue(object : Callback<CitiesResponse> {
                    override fun onResponse(call: Call<CitiesResponse>, response: Response<CitiesResponse>) {
                        hideMyProgressBar()
                        if (response.isSuccessful) {
                            if (response.body()!!.isValue) {

                                cityNameList.clear()
                                cityIdList.clear()
                                // Resetting here keeps a city from the previous country from being
                                // submitted with the new one.
                                cityId = "0"


                                if (!response.body()!!.data.isEmpty()) {

                                    // For the stored country, the stored city goes first and its
                                    // title is skipped in the loop. For example, stored country 5
                                    // with city X gives [X, rest of 5's cities], while country 7
                                    // gives the server order unchanged.
                                    val savedCountry = mSharedPrefManager.userData.countryId == countryId
                                    if (savedCountry) {
                                        cityNameList.add(0, mSharedPrefManager.userData.cityTitle)
                                        cityIdList.add(0, mSharedPrefManager.userData.cityId)
                                    }

                                    for (i in 0 until response.body()!!.data.size) {
                                        // The saved city title is filtered out only for the saved
                                        // country, where it is already listed first.
                                        if (!savedCountry || response.body()!!.data[i].title != mSharedPrefManager.userData.cityTitle) {
                                            cityNameList.add(response.body()!!.data[i].title)
                                            cityIdList.add(response.body()!!.data[i].id)
                                        }
                                    }
                                } else {
                                    // Placeholder with id "0", so the city listener keeps cityId
                                    // at "0" and saving is refused.
                                    cityNameList.add(0, getString(R.string.no_city))
                                    cityIdList.add(0, "0")
                                }


                                // A new adapter replaces the previous one each time, matching the
                                // freshly rebuilt lists.
                                val spinnerArrayAdapter = ArrayAdapter(mContext, R.layout.spinner_item, cityNameList!!)
                                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line)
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
     * Layout inflated by ParentActivity for this screen.
     */
    override fun getLayoutResource(): Int {
        return R.layout.activity_edit_profile
    }

    override fun isRecycle(): Boolean {
        return false
    }
}
