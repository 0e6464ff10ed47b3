/*
 * Wraps a single UserModel payload in its data field and extends the shared BaseResponse.
 */
package com.brareto.shameldelegate.models

data class ProfileResponse  (
        var data:UserModel):BaseResponse()
