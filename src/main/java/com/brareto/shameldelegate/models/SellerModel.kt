/*
 * Describes one seller with every field, rate and count included, kept as a string, and Gson fills
 * storeName from the store_name JSON key.
 */
package com.brareto.shameldelegate.models

import com.google.gson.annotations.SerializedName

data class SellerModel(
        var id:String,
        @SerializedName("store_name") var storeName:String,
        var logo:String,
        var name:String,
        var rate:String,
        var count:String,
        var phone:String,
        var title:String,
        var branch:String
)
