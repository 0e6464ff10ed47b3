/*
 * A delegate order's seller as Gson reads it: store_name becomes storeName; coordinates arrive as
 * text.
 */
package com.brareto.shameldelegate.models.delegate

import com.google.gson.annotations.SerializedName

data class DelegateOrderSellerModel(
    @SerializedName(value = "store_name")
    var storeName: String,
    var phone: String,
    var address: String,
    var lat: String,
    var lng: String
)
