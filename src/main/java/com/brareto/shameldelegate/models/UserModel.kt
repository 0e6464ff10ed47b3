/*
 * Holds a user's profile, location and token, with coordinates as strings and online as an Int.
 */
package com.brareto.shameldelegate.models

import com.google.gson.annotations.SerializedName

data class UserModel(
    var id: String,
    var name: String,
    var phone: String,
    var email: String,
    var lat: String,
    var lng: String,
    @SerializedName("country_id")
    var countryId: String,
    @SerializedName("country_title")
    var countryTitle: String,
    @SerializedName("city_id")
    var cityId: String,
    @SerializedName("city_title")
    var cityTitle: String,
    var lang:String,
    var avatar:String,
    var online:Int,
    var token: String
)
