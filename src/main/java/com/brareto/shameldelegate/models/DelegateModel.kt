/*
 * Describes one delegate with four string fields, each tied by Gson to a snake_case key.
 */
package com.brareto.shameldelegate.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Serializable lets instances pass through Java serialization, and the rate stays a string, not a
 * number.
 */
data class DelegateModel(@SerializedName("delegate_id")
                        var delegateId: String,
                        @SerializedName("delegate_image")
                        var delegateImage: String,
                        @SerializedName("delegate_name")
                        var delegateName: String,
                        @SerializedName("delegate_rate")
                        var delegateRate: String) : Serializable
