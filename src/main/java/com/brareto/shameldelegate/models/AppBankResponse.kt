/*
 * Carries exactly one bank account record as the data payload of a BaseResponse.
 */
package com.brareto.shameldelegate.models

data class AppBankResponse (var data : BankModel): BaseResponse()
