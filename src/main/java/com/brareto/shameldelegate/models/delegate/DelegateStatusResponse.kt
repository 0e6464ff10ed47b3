package com.brareto.shameldelegate.models.delegate

import com.brareto.shameldelegate.models.BaseResponse

/**
 * data is the delegate's new availability flag, numeric like notify in the home response.
 */
data class DelegateStatusResponse(
    var data: Int
) : BaseResponse()
