/*
 * Groups a title with a mutable ArrayList of OptionModel entries.
 */
package com.brareto.shameldelegate.models

data class FeaturesModel(var options:ArrayList<OptionModel>,var title:String)
