/*
 * Groups a product id, integer quantity, availability string and option strings.
 */
package com.brareto.shameldelegate.models

import java.util.ArrayList

data class SentProductModel(
    var id: String,
    var qty: Int,
    var available: String,
    var options: ArrayList<String>
)
