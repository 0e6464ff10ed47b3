package com.brareto.shameldelegate.models.delegate

import com.google.gson.annotations.SerializedName

/**
 * One order's commission row. commission is the text shown, commissionNumber the amount sent on to
 * payment; every field arrives as a String.
 */
data class FinancialModel(
    var id: String,
    @SerializedName(value = "order_id")
    var orderId: String,
    var price: String,
    var commission: String,
    @SerializedName(value = "commission_number")
    var commissionNumber: String
)
