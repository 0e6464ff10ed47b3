/*
 * Pairs a date string with a day string, both mutable.
 */
package com.brareto.shameldelegate.models

data class DaysModel(var date:String,var day:String)
