/*
 * Holds seven contact channels as mutable, non-nullable strings in one data class.
 */
package com.brareto.shameldelegate.models

data class ContactUsModel(
    var email: String,
    var facebook: String,
    var instagram: String,
    var linkedin: String,
    var phone: String,
    var twitter: String,
    var whatsapp: String)
