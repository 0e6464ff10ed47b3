/*
 * Holds one slider entry, with its ids, image and type all as strings.
 */
package com.brareto.shameldelegate.models

data class SliderModel (
    var seller_id: String,
    var id: String,
    var image:String,
    var type:String,
    var item_id:String

)
