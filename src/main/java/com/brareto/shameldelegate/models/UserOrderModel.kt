/*
 * Describes one user order parsed from JSON by Gson, with snake_case keys mapped onto camelCase
 * properties.
 */
package com.brareto.shameldelegate.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Serializable lets a whole order be written out as bytes.
 */
data class UserOrderModel(
    var id:String,
    var logo:String,
    @SerializedName(value = "order_id")
    var orderId:String,
    var status:String,
    @SerializedName(value = "store_name")
    var storeName:String,
    var categories:List<CategoryModel>,
    @SerializedName(value = "user_status")
    var userStatus:String,
    var rate:String
):Serializable
