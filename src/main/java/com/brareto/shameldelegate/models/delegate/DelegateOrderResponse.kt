package com.brareto.shameldelegate.models.delegate

import com.brareto.shameldelegate.models.BaseResponse

/**
 * The delegate's orders sit under the "data" key. Other response fields come from BaseResponse.
 */
data class DelegateOrderResponse(
    var data: ArrayList<DelegateOrderModel>
) : BaseResponse()
