/*
 * Holds one cart line item as read from JSON by Gson, with every value, including price, total and
 * quantity, kept as a string.
 */
package com.brareto.shameldelegate.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Annotated fields read snake_case JSON keys, and the rest use their property names. Java
 * serialization succeeds only if OptionModel is Serializable too.
 */
data class CartItemModel(
    var id: String,
    var image: String,
    @SerializedName("item_id") var itemId: String,
    @SerializedName("productorder_id") var productOrderId: String,
    var name: String,
    var optionsTitle: String,
    var options: List<OptionModel>,
    var price: String,
    @SerializedName("totalprice") var totalPrice: String,
    var qty: String,
    @SerializedName("seller_id") var sellerId: String,
    @SerializedName("cart_id") var cartId: String,
    @SerializedName("call_value") var callValue: String,
    var call: String,
    @SerializedName("item_status") var itemStatus: String,
    var status: String,
    var count: String,
    var group:String
) : Serializable
