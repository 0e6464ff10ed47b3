/*
 * Wraps the delegate home payload under a data key and adds BaseResponse's shared fields.
 */
package com.brareto.shameldelegate.models.delegate

import com.brareto.shameldelegate.models.AddModel
import com.brareto.shameldelegate.models.BaseResponse

data class DelegateHomeResponse(
    var data:HomeModel
):BaseResponse() {


    /**
     * Groups order locations with a commercial AddModel and the notification values.
     */
    data class HomeModel(
        var orders:ArrayList<DelegateHomeModel>,
        var commercial: AddModel,
        var notifications:String,
        var notify:Int
    )

}
