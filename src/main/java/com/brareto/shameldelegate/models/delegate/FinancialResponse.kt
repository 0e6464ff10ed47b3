package com.brareto.shameldelegate.models.delegate

import com.brareto.shameldelegate.models.BaseResponse
import com.google.gson.annotations.SerializedName

/**
 * The totals and the per-order list sit under the data field; status fields come from BaseResponse.
 */
data class FinancialResponse(
    var data: FinancialDataModel
) : BaseResponse() {

    /**
     * Both totals arrive as text and are shown as they come.
     */
    data class FinancialDataModel(
        @SerializedName(value = "total_orders_price")
        var totalOrdersPrice: String,
        @SerializedName(value = "total_outcome")
        var totalOutcome: String,
        var orders: ArrayList<FinancialModel>
    )
}
