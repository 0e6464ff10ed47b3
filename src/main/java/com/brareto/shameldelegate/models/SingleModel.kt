/*
 * Holds an id, image and name; product images and categories reuse it.
 */
package com.brareto.shameldelegate.models

data class SingleModel(
    var id: String,
    var image: String,
    var name: String
)
