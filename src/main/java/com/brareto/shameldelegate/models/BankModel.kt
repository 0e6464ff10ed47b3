/*
 * Describes one bank account record, with Gson mapping the snake_case JSON keys to camelCase
 * properties for the name, number, bank and IBAN fields.
 */
package com.brareto.shameldelegate.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Implementing Serializable lets instances be written with Java object serialization.
 */
data class BankModel (
        @SerializedName("acc_name")
        var accName : String,
        @SerializedName("acc_number")
        var accNumber : String,
        @SerializedName("bank_name")
        var bankName : String,
        @SerializedName("iban_number")
        var ibanNumber : String,
        var id : String,
        var name : String,
        var image : String
): Serializable
