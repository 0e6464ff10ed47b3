/*
 * Records a chosen option under a feature; unlike OptionModel it is not Serializable.
 */
package com.brareto.shameldelegate.models

data class OptionSelectedModel(
    var feature: String,
    var optionId: String,
    var optionName: String,
    var optionPrice: String,
    var optionCount: String
)
