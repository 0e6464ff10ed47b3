/*
 * Adds a list of notifications to the fields inherited from BaseResponse.
 */
package com.brareto.shameldelegate.models

data class NotificationResponse(
    var data: ArrayList<NotificationModel>
): BaseResponse()
