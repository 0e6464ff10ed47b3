/*
 * Gson maps the cart_id JSON key to cartId, which sits beside a priceWithTax string.
 */
package com.brareto.shameldelegate.models

import com.google.gson.annotations.SerializedName

data class SellerCardModel(
        @SerializedName("cart_id") var cartId:String,
        var priceWithTax:String
)
