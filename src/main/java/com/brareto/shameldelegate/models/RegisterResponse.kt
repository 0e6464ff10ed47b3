/*
 * Carries the value, key, status and msg strings with a UserModel in data.
 */
package com.brareto.shameldelegate.models

data class RegisterResponse (
        var value: String,
        var key: String,
        var status: String,
        var msg: String,
        var data: UserModel) {
}
