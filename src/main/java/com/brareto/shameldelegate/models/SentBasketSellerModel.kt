/*
 * Wraps one BasketSellerModel in a single field named seller.
 */
package com.brareto.shameldelegate.models

data class SentBasketSellerModel(
        var seller:BasketSellerModel
)
