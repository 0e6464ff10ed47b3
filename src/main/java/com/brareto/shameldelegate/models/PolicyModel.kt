/*
 * Pairs a logo string with the policy text.
 */
package com.brareto.shameldelegate.models

data class PolicyModel(
    var logo: String,
    var policy: String
)
