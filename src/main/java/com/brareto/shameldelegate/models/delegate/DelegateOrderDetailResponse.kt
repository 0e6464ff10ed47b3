/*
 * Response carrying one DelegateOrderDetailModel under data, on top of BaseResponse.
 */
package com.brareto.shameldelegate.models.delegate

import com.brareto.shameldelegate.models.BaseResponse

data class DelegateOrderDetailResponse(
    var data: DelegateOrderDetailModel
):BaseResponse()
