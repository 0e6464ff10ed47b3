/*
 * Describes one city by string id, name and title, without Serializable.
 */
package com.brareto.shameldelegate.models

data class CityModel(var id:String, var name:String, var title:String)
