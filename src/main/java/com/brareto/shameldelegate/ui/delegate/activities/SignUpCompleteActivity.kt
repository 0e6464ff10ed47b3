/*
 * Collects the last sign-up inputs for a delegate and sends them in one multipart request. Text
 * fields and a seller id list come from the launching intent, a Firebase instance-id token is
 * fetched asynchronously, and four pickers gather id, vehicle, license and personal images. Each
 * picker callback updates a preview and rebuilds the matching multipart parts, so the parts always
 * follow the latest pick. Sign up checks that every image group is filled, waits for the token if
 * needed, then calls RetroWeb signUp; a "success" key stores the device id and opens
 * ActivationCodeActivity, other outcomes show a red snackbar.
 */
package com.brareto.shameldelegate.ui.delegate.activities

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brareto.shameldelegate.Base.ParentActivity
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.Uitls.CommonUtil
import com.brareto.shameldelegate.Uitls.MyAnimations
import com.brareto.shameldelegate.models.RegisterResponse
import com.brareto.shameldelegate.network.RetroWeb
import com.brareto.shameldelegate.ui.common.adapters.MultiSelectedImageAdapter
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.squareup.picasso.Picasso

import gun0912.tedimagepicker.builder.TedImagePicker
import gun0912.tedimagepicker.builder.type.ButtonGravity

import java.io.File

import kotlinx.android.synthetic.main.activity_sign_up_complete.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Picker callbacks fill the fields below, and validInfo and register read them later, so images
 * can be picked in any order before sign up is pressed.
 */
class SignUpCompleteActivity : ParentActivity() {

    /**
     * These adapters are assigned only inside the picker callbacks, a new one on each pick, and
     * are not read anywhere else in this class.
     */
    private lateinit var selectedImageIdAdapter: MultiSelectedImageAdapter
    private lateinit var selectedImageLicenseAdapter: MultiSelectedImageAdapter
    private lateinit var selectedImageVehicleAdapter: MultiSelectedImageAdapter

    /**
     * Holds the Uris of the latest id selection; it is also handed to the picker as selectedUri,
     * so reopening the picker shows the earlier picks already selected.
     */
    private var selectedImageIdList = ArrayList<Uri>()
    /**
     * Multipart parts built from the id Uris; being a val, the same instance goes to the adapter
     * and later to signUp.
     */
    private val idPartList = ArrayList<MultipartBody.Part>()

    private var selectedImageVehicleList = ArrayList<Uri>()
    private val vehiclePartList = ArrayList<MultipartBody.Part>()

    private var selectedImageLicenseList = ArrayList<Uri>()
    private val licensePartList = ArrayList<MultipartBody.Part>()
    /**
     * An empty path is how validInfo tells that no personal image has been chosen; imagePart is
     * set in the same callback.
     */
    var realPROFILEImagePath = ""
    var imagePart: MultipartBody.Part? = null

    /**
     * Replaced by the "seller" string list from the intent and sent to signUp unchanged.
     */
    private var selectedSellerId = ArrayList<String>()


    var userName = ""
    var userPhone = ""
    var userMail = ""
    var userAddress = ""
    var userLat = ""
    var userLng = ""
    var userPassword = ""
    var cityId = ""
    var countryId = ""
    var seller = ""


    /**
     * Stays null until a Firebase token arrives; validInfo uses null to decide whether it must
     * wait for one.
     */
    private var deviceId: String? = null

    /**
     * The default back handling runs first, then the slide-down transition is applied.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        MyAnimations.animateSlideDown(mContext)
    }

    /**
     * Every extra is asserted with !!, so a missing key throws at startup; lat and lng are read
     * from keys "lat" and "lng". The token request is asynchronous and uiActions runs without
     * waiting for it.
     */
    override fun initializeComponents() {
        userName = intent.getStringExtra("userName")!!
        userPhone = intent.getStringExtra("userPhone")!!
        userMail = intent.getStringExtra("userMail")!!
        userAddress = intent.getStringExtra("userAddress")!!
        userPassword = intent.getStringExtra("userPassword")!!
        cityId = intent.getStringExtra("cityId")!!
        countryId = intent.getStringExtra("countryId")!!
        userLat = intent.getStringExtra("lat")!!
        userLng = intent.getStringExtra("lng")!!

        selectedSellerId = intent.getStringArrayListExtra("seller")!!


        // get device id from firebase
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(object : OnSuccessListener<InstanceIdResult> {
            // If sign up is pressed before this fires, validInfo starts its own token request
            // instead.
            override fun onSuccess(instanceIdResult: InstanceIdResult) {
                deviceId = instanceIdResult.token
                Log.e("firebase_token", deviceId + "")
            }
        })
        uiActions()
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_sign_up_complete
    }

    override fun isRecycle(): Boolean {
        return false
    }

    /**
     * Wires the four image pickers and the sign-up button; the three multi-image pickers share one
     * configuration and differ only in title, backing lists, RecyclerView and form field name.
     */
    private fun uiActions() {

        addImageId.setOnClickListener {
            // max(2, ...) caps the selection at two images and shows the select_two message when
            // the user tries to exceed it.
            TedImagePicker.with(this)
                .title(getString(R.string.image_id))
                .buttonTextColor(R.color.white)
                .showCameraTile(false)
                .buttonText(getString(R.string.add))
                .buttonGravity(ButtonGravity.BOTTOM)
                .backButton(R.drawable.close)
                .buttonBackground(R.drawable.border_primary_20)
                .selectedUri(selectedImageIdList)
                .cameraTileBackground(R.color.colorAccent)
                .max(2, getString(R.string.select_two))
                .zoomIndicator(true)
                .startMultiImage { uriList ->
                    selectedImageIdList.clear()
                    // The placeholder card is hidden whenever the picker returns, and the
                    // horizontal list takes its place.
                    cardImageId.visibility = View.GONE

                    for (uri in uriList) {
                        selectedImageIdList.add(uri)
                    }
                    rv_idImage.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)

                    // The adapter gets the same idPartList instance that register later sends.
                    selectedImageIdAdapter = MultiSelectedImageAdapter(mContext, selectedImageIdList, R.layout.rv_card_selected_image, idPartList)
                    rv_idImage.adapter = selectedImageIdAdapter

                    // Parts are rebuilt from scratch: picking two images yields parts at index 0
                    // and 1, replacing whatever an earlier pick produced.
                    if (selectedImageIdList.isNotEmpty()) {
                        idPartList.clear()
                        for (i in 0 until selectedImageIdList.size) {

                            // The resolved path is asserted non-null, so a Uri that getPathFromUri
                            // cannot resolve throws inside this callback.
                            val imagePath = CommonUtil.getPathFromUri(mContext, uri = selectedImageIdList[i])!!

                            val file = File(imagePath)
                            val requestFile = RequestBody.create(MediaType.parse("image/*"), file)
                            // The "[]" suffix lets all parts share one array field name on the
                            // server side.
                            val fileToUpload = MultipartBody.Part.createFormData("id_avatar[]", file.name, requestFile)
                            idPartList.add(i, fileToUpload)
                        }

                        Log.e("idLength", idPartList.size.toString())
                    }


                }
        }


        // Same flow as the id picker, producing parts under "car_front_image[]".
        addImageVehicle.setOnClickListener {
            TedImagePicker.with(this)
                .title(getString(R.string.image_vehicle))
                .buttonTextColor(R.color.white)
                .showCameraTile(false)
                .buttonText(getString(R.string.add))
                .buttonGravity(ButtonGravity.BOTTOM)
                .backButton(R.drawable.close)
                .buttonBackground(R.drawable.border_primary_20)
                .selectedUri(selectedImageVehicleList)
                .cameraTileBackground(R.color.colorAccent)
                .max(2, getString(R.string.select_two))
                .zoomIndicator(true)
                .startMultiImage { uriList ->
                    selectedImageVehicleList.clear()
                    cardImageVehicle.visibility = View.GONE

                    for (uri in uriList) {
                        selectedImageVehicleList.add(uri)
                    }
                    rv_vehicleImage.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)

                    selectedImageVehicleAdapter = MultiSelectedImageAdapter(mContext, selectedImageVehicleList, R.layout.rv_card_selected_image, vehiclePartList)
                    rv_vehicleImage.adapter = selectedImageVehicleAdapter

                    if (selectedImageVehicleList.isNotEmpty()) {
                        vehiclePartList.clear()
                        for (i in 0 until selectedImageVehicleList.size) {

                            val imagePath = CommonUtil.getPathFromUri(mContext, uri = selectedImageVehicleList[i])!!

                            val file = File(imagePath)
                            val requestFile = RequestBody.create(MediaType.parse("image/*"), file)
                            val fileToUpload = MultipartBody.Part.createFormData("car_front_image[]", file.name, requestFile)
                            vehiclePartList.add(i, fileToUpload)
                        }

                        Log.e("vehiLength", vehiclePartList.size.toString())
                    }


                }
        }


        // license
        addImageLicense.setOnClickListener {
            // Same flow again, producing parts under "licence_image[]".
            TedImagePicker.with(this)
                .title(getString(R.string.image_license))
                .buttonTextColor(R.color.white)
                .showCameraTile(false)
                .buttonText(getString(R.string.add))
                .buttonGravity(ButtonGravity.BOTTOM)
                .backButton(R.drawable.close)
                .buttonBackground(R.drawable.border_primary_20)
                .selectedUri(selectedImageLicenseList)
                .cameraTileBackground(R.color.colorAccent)
                .max(2, getString(R.string.select_two))
                .zoomIndicator(true)
                .startMultiImage { uriList ->
                    selectedImageLicenseList.clear()
                    cardImageLicense.visibility = View.GONE
                    for (uri in uriList) {
                        selectedImageLicenseList.add(uri)
                    }
                    rv_licenseImage.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)

                    selectedImageLicenseAdapter = MultiSelectedImageAdapter(mContext, selectedImageLicenseList, R.layout.rv_card_selected_image, licensePartList)
                    rv_licenseImage.adapter = selectedImageLicenseAdapter

                    if (selectedImageLicenseList.isNotEmpty()) {
                        licensePartList.clear()
                        for (i in 0 until selectedImageLicenseList.size) {

                            val imagePath = CommonUtil.getPathFromUri(mContext, uri = selectedImageLicenseList[i])!!

                            val file = File(imagePath)
                            val requestFile = RequestBody.create(MediaType.parse("image/*"), file)
                            val fileToUpload = MultipartBody.Part.createFormData("licence_image[]", file.name, requestFile)
                            licensePartList.add(i, fileToUpload)
                        }

                        Log.e("licLength", licensePartList.size.toString())

                    }

                }
        }


        // personal image
        cardImagePersonal.setOnClickListener {

            // The personal picker selects a single image through start, with no preselection and
            // no max.
            TedImagePicker.with(this)
                .title(getString(R.string.personal_image))
                .buttonTextColor(R.color.white)
                .showCameraTile(false)
                .buttonText(getString(R.string.add))
                .buttonGravity(ButtonGravity.BOTTOM)
                .backButton(R.drawable.close)
                .buttonBackground(R.drawable.border_primary_20)

                .cameraTileBackground(R.color.colorAccent)

                .zoomIndicator(true)
                .start { uri ->

                    realPROFILEImagePath = CommonUtil.getPathFromUri(this, uri)!!

                    Log.e("realPROFILEImagePath", realPROFILEImagePath)
                    // Picasso loads the Uri directly for a 100 by 100 preview, independent of the
                    // resolved file path.
                    Picasso.get().load(uri).resize(100, 100).into(personalImage)

                    val file = File(realPROFILEImagePath)
                    val reqBody = RequestBody.create(MediaType.parse("image/*"), file)
                    // A single "avatar" part, overwritten each time a new personal image is
                    // picked.
                    imagePart = MultipartBody.Part.createFormData("avatar", file.name, reqBody)


                }
        }


        // valid info
        bt_signUp.setOnClickListener {
            // Every sign-up attempt goes through validation; register is never called directly
            // from here.
            validInfo()
        }
    }

    /**
     * Requires at least one image in each of the three lists and a non-empty profile path. For
     * example, 2 id, 1 license and 0 vehicle images fail and show the must_select_image snackbar.
     */
    private fun validInfo() {

        if (selectedImageIdList.size > 0 && selectedImageLicenseList.size > 0 && selectedImageVehicleList.size > 0 &&
            realPROFILEImagePath != ""
        ) {

            // With a token already known, the request goes out immediately.
            if (deviceId != null) {

                register()


            } else {
                // register only once the token is available
                FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(object : OnSuccessListener<InstanceIdResult> {
                    // Register runs from this listener, so the request waits until a token exists;
                    // a failed token fetch is passed to handleException and nothing is sent.
                    override fun onSuccess(instanceIdResult: InstanceIdResult) {
                        deviceId = instanceIdResult.token
                        Log.e("firebase_token", deviceId + "")
                        register()
                    }
                }).addOnFailureListener { CommonUtil.handleException(mContext, it) }

            }

        } else {
            CommonUtil.showSnackBar(mContext, mView, getString(R.string.must_select_image), R.color.colorRed)
        }
    }

    /**
     * Sends the language, text fields, seller ids, token, the platform string "android", the
     * avatar part and the three part lists. imagePart!! holds because validInfo checked the path
     * that is set alongside it.
     */
    private fun register() {

        // The progress bar is hidden again in both callbacks, so every outcome clears it.
        showMyProgressBar()

        RetroWeb.getClient.signUp(
            mLanguagePrefManager.appLanguage!!, userName, userPhone, userMail, userAddress, userLat, userLng, userPassword, countryId, cityId, selectedSellerId
            , deviceId!!, "android", imagePart!!, idPartList, licensePartList, vehiclePartList
        ).enqueue(object : Callback<RegisterResponse> {


            // Called for network or conversion failures with no HTTP response; the error goes to
            // handleException and the stack trace to the log.
            override fun onFailure(call: Call<RegisterResponse>, t: Throwable) {
                hideMyProgressBar()
                CommonUtil.handleException(mContext, t)
                t.printStackTrace()


            }

            // isSuccessful covers only 2xx codes; within those the body key decides between
            // success and a server message.
            override fun onResponse(call: Call<RegisterResponse>, response: Response<RegisterResponse>) {
                hideMyProgressBar()
                if (response.isSuccessful) {


                    if (response.body()!!.key == "success") {
                        // The device id is stored only after the server accepts the registration.
                        mSharedPrefManager.setUserDeviceId(deviceId!!)

                        // The phone number is passed as the "phone" extra; this activity is not
                        // finished, so back returns here.
                        startActivity(Intent(mContext, ActivationCodeActivity::class.java).putExtra("phone", userPhone))
                        MyAnimations.animateSplit(mContext)

                    } else {
                        // For a 2xx reply whose key is not "success", the server's msg is shown as
                        // given.
                        CommonUtil.showSnackBar(mContext, mView, response.body()!!.msg, R.color.colorRed)
                    }


                } else {
                    // Any non-2xx response shows the generic connection_error text rather than a
                    // server message.
                    CommonUtil.showSnackBar(mContext, mView, getString(R.string.connection_error), R.color.colorRed)
                }
            }
        })


    }
}
