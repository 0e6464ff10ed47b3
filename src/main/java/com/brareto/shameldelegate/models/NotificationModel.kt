/*
 * Holds one notification read by Gson; the created_at and order_id JSON keys map onto camelCase
 * properties.
 */
package com.brareto.shameldelegate.models

import com.google.gson.annotations.SerializedName

data class NotificationModel(
    var avatar: String,
    var content: String,
    @SerializedName("created_at")
    var createdAt: String,
    @SerializedName("order_id")
    var orderId: String,
    var id: Int,
    var name: String,
    var type: String
)
