/*
 * Holds two mutable string lists, one for sellers and one for items.
 */
package com.brareto.shameldelegate.models

import java.util.ArrayList

data class SentFavoriteModel(

    var seller: ArrayList<String>, var item: ArrayList<String>

)
