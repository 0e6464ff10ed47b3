/*
 * Wraps a single agreement terms string as the data payload of a BaseResponse.
 */
package com.brareto.shameldelegate.models

data class AgreementsResponse(var data: AgreementsModel):BaseResponse() {

    data class AgreementsModel (
        var terms : String
    )
}
