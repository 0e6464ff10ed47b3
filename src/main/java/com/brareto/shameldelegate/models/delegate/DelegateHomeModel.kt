/*
 * Pairs an order id with its latitude and longitude, both kept as unparsed strings.
 */
package com.brareto.shameldelegate.models.delegate

import com.google.gson.annotations.SerializedName

data class DelegateHomeModel(
    var lat:String,
    var lng:String,
    @SerializedName(value = "order_id")
    var orderId:String
)
