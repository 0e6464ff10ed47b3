/*
 * Bundles one delegate order's seller, client, cart items, notes and status strings; its property
 * names are used as written, without SerializedName.
 */
package com.brareto.shameldelegate.models.delegate

import com.brareto.shameldelegate.models.CartItemModel

import java.util.ArrayList

data class DelegateOrderDetailModel(
    var id: String,
    var order_id: String,
    var seller: DelegateOrderSellerModel,
    var client: DelegateOrderClientModel,
    var items: ArrayList<CartItemModel>,
    var notes: String,
    var status: String,
    var order_status:String,
    var refused:String
)
