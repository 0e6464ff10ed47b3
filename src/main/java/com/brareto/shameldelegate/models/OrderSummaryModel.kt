/*
 * Order totals kept as strings plus cart items; serializing it requires CartItemModel to be
 * Serializable too.
 */
package com.brareto.shameldelegate.models

import java.io.Serializable

data class OrderSummaryModel(
    var priceWithTax: String,
    var shipPrice: String,
    var totalprice: String,
    var items: ArrayList<CartItemModel>
): Serializable
