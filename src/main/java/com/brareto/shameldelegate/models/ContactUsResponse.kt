/*
 * Wraps exactly one ContactUsModel under data, plus whatever BaseResponse declares.
 */
package com.brareto.shameldelegate.models

data class ContactUsResponse (var data: ContactUsModel): BaseResponse()
