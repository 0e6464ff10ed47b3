/*
 * Holds an image string paired with a text string, both mutable after construction.
 */
package com.brareto.shameldelegate.models

data class AddModel(var image: String,
                    var text: String)
