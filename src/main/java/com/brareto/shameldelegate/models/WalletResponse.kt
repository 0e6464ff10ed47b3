/*
 * Holds a wallet reply as three plain strings, without extending BaseResponse.
 */
package com.brareto.shameldelegate.models

data class WalletResponse(
    var data:String,
    var key:String,
    var value:String
)
