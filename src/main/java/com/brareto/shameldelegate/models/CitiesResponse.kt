/*
 * Adds a data list of cities to whatever BaseResponse carries.
 */
package com.brareto.shameldelegate.models

data class CitiesResponse(var data:ArrayList<CityModel>) :
    BaseResponse()
