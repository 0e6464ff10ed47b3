/*
 * Holds the registration result as strings, and Gson reads the user_id JSON key into userId.
 */
package com.brareto.shameldelegate.models

import com.google.gson.annotations.SerializedName

data class RegisterModel(

        var isConfirmed:String,
        var token:String,
        var type:String,
        @SerializedName("user_id")
        var userId:String
) {
}
