/*
 * Describes one product for Gson, with prices, count and other scalar values kept as strings,
 * while the seller, images, three category levels and features are nested model objects.
 */
package com.brareto.shameldelegate.models

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class SingleProductModel(
    var desc: String,
    @SerializedName("discount_price")
    var discountPrice: String,
    var favorite: String,
    var from: String,
    var id: String,
    var name: String,
    @SerializedName("offer_end")
    var offerEnd: String,
    var price: String,
    @SerializedName("share_url")
    var shareUrl: String,
    var count: String,
    var to: String,
    var seller: SellerModel,
    var images: ArrayList<SingleModel>,
    var category: SingleModel,
    @SerializedName("sub_category")
    var subCategory: SingleModel,
    @SerializedName("branch_category")
    var branchCategory: SingleModel,
    var features: ArrayList<FeaturesModel>,
    @SerializedName("seller_id")
    var sellerId: String,
)
