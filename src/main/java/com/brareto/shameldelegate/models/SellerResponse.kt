/*
 * Extends BaseResponse with a data list that holds SellerModel entries.
 */
package com.brareto.shameldelegate.models

import java.util.ArrayList

data class SellerResponse(var data:ArrayList<SellerModel>):BaseResponse()
