/*
 * Holds the client details of a delegate order as plain strings; Gson reads the JSON key
 * total_price into totalPrice.
 */
package com.brareto.shameldelegate.models.delegate

import com.google.gson.annotations.SerializedName

data class DelegateOrderClientModel(
    var address: String,
    var date: String,
    var id: String,
    var lat: String,
    var lng: String,
    var name: String,
    var payment: String,
    var phone: String,
    var rate: String,
    var time: String,
    @SerializedName(value = "total_price")
    var totalPrice: String
)
