/*
 * Carries a list of bank account records as the data payload of a BaseResponse.
 */
package com.brareto.shameldelegate.models

import java.util.ArrayList

data class BankResponse (var data: ArrayList<BankModel>): BaseResponse()
