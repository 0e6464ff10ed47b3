/*
 * Holds one bill as Gson reads it from JSON, mapping snake_case keys onto camelCase properties
 * through @SerializedName, with nested seller and item models.
 */
package com.brareto.shameldelegate.models

import com.google.gson.annotations.SerializedName

/**
 * Amounts, counts and times stay Strings, so callers parse them; tax, seller and items use their
 * own names as keys.
 */
data class BillModel (
    @SerializedName("bill_date")
    var billDate: String,
    @SerializedName("bill_number")
    var billNumber: String,
    @SerializedName("delivery_time")
    var deliveryTime: String,
    @SerializedName("item_count")
    var itemCount: String,
    @SerializedName("order_time")
    var orderTime: String,
    @SerializedName("payment_type")
    var paymentType: String,
    @SerializedName("shipping_price")
    var shippingPrice: String,
    @SerializedName("shopping_value")
    var shoppingValue: String,
    var tax: String,
    @SerializedName("tax_number")
    var taxNumber: String,
    @SerializedName("total_amount")
    var totalAmount: String,
    @SerializedName("total_price")
    var totalPrice: String,
    var seller: SellerModel,
    var items: ArrayList<CartItemModel>
        )
