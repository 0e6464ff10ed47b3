/*
 * Summary of one delegate order, with SerializedName mapping the JSON keys ord_id, order_id and
 * order_status onto camel-case properties.
 */
package com.brareto.shameldelegate.models.delegate

import com.google.gson.annotations.SerializedName

data class DelegateOrderModel(
    var date: String,
    var id: String,
    @SerializedName("ord_id")
    var ordId: String,
    @SerializedName(value = "order_id")
    var orderId: String,
    @SerializedName(value = "order_status")
    var orderStatus: String,
    var status: String,
    var totalPrice: String
)
