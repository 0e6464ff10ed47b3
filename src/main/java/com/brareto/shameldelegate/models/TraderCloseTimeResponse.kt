/*
 * Extends BaseResponse with an isopen flag typed as String, not Boolean.
 */
package com.brareto.shameldelegate.models

data class TraderCloseTimeResponse(
    var isopen: String
) : BaseResponse()
