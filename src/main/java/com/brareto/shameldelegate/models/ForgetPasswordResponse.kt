/*
 * Stores five mutable string fields with no SerializedName annotations, unlike DelegateModel.
 */
package com.brareto.shameldelegate.models

data class ForgetPasswordResponse (var key:String, var phone:String, var status:String, var value:String,
    var msg: String)
