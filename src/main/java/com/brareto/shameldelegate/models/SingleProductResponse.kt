/*
 * Wraps a single SingleProductModel in a data field, extending BaseResponse.
 */
package com.brareto.shameldelegate.models

data class SingleProductResponse(
    var `data`: SingleProductModel
) : BaseResponse()
