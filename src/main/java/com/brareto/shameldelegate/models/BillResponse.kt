/*
 * Wraps one BillModel under the JSON key data, extending BaseResponse.
 */
package com.brareto.shameldelegate.models

data class BillResponse (
    var data: BillModel
        ):BaseResponse()
