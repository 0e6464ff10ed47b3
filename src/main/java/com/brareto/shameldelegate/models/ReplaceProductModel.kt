/*
 * Pairs a product id and an integer quantity with a list of option strings.
 */
package com.brareto.shameldelegate.models

import java.util.ArrayList

data class ReplaceProductModel(
        var id:String,
        var qty:Int,
        var options:ArrayList<String>
)
