/*
 * One option whose count and price are kept as strings; Serializable permits Java object
 * serialization.
 */
package com.brareto.shameldelegate.models

import java.io.Serializable

data class OptionModel(
    var count: String,
    var id: String,
    var price: String,
    var title: String,
    var name: String
):Serializable
