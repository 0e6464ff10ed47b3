/*
 * Groups a payment type, an address with its latitude and longitude stored as strings, a time id
 * and day, and a mutable list of product items.
 */
package com.brareto.shameldelegate.models

import java.util.ArrayList

data class BasketSellerModel(var id: String,
                             var paymentType: String,
                             var address: String,
                             var lat: String,
                             var lng: String,
                             var timeId: String,
                             var day: String,
                             var items: ArrayList<SentProductModel>
)
