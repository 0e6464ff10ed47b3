/*
 * Adds a single PolicyModel to the fields inherited from BaseResponse.
 */
package com.brareto.shameldelegate.models

data class PolicyResponse(
    var data: PolicyModel
):BaseResponse()
