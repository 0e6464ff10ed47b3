/*
 * Splits a user's orders into finished and unfinished lists, alongside BaseResponse's shared
 * fields.
 */
package com.brareto.shameldelegate.models

data class UserOrderResponse(
    var finished:ArrayList<UserOrderModel>,
    var unfinished:ArrayList<UserOrderModel>
) : BaseResponse()
