/*
 * Holds a category's id, image and name as serializable strings.
 */
package com.brareto.shameldelegate.models

import java.io.Serializable

data class CategoryModel(
        var id: String,
        var image: String,
        var name: String
) : Serializable
