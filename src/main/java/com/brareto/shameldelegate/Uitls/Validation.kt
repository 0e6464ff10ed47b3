/*
 * Each field check reads one view's text and, on failure, sets the error text on that view, moves
 * focus to it and returns true, so a caller can chain the checks and stop at the first failing
 * field. checkStringText differs: it has no view and reports through a toast.
 */
package com.brareto.shameldelegate.Uitls

import android.content.Context
import android.util.Patterns
import android.widget.EditText
import android.widget.TextView

import com.brareto.shameldelegate.R

/**
 * Form checks. Each returns true when the field is INVALID, after showing the error on it.
 */
class Validation {
    companion object {
        private const val MIN_PASSWORD_LENGTH = 6
        /**
         * A phone is checked by trimmed length only: "  12345678 " trims to 8 characters, which is
         * under 9, so it fails; digits are not checked.
         */
        private const val MIN_PHONE_LENGTH = 9

        fun checkEditTextError(editText: EditText): Boolean {
            // Text made only of spaces trims to empty and counts as missing.
            if (editText.text.toString().trim().isEmpty()) {
                editText.error = editText.context.getString(R.string.required_field_error)
                editText.requestFocus()
                return true
            }
            return false
        }

        fun checkTextViewError(textView: TextView): Boolean {
            if (textView.text.toString().trim().isEmpty()) {
                textView.error = textView.context.getString(R.string.required_field_error)
                textView.requestFocus()
                return true
            }
            return false
        }

        fun checkPhoneLength(editText: EditText): Boolean {
            if (editText.text.toString().trim().length < MIN_PHONE_LENGTH) {
                editText.error = editText.context.getString(R.string.phone_length_error)
                editText.requestFocus()
                return true
            }
            return false
        }

        fun checkPasswordLength(editText: EditText): Boolean {
            // Password length counts the raw text, spaces included, so "12345 " passes at 6.
            if (editText.text.toString().length < MIN_PASSWORD_LENGTH) {
                editText.error = editText.context.getString(R.string.password_length_error)
                editText.requestFocus()
                return true
            }
            return false
        }

        // The second field must repeat the first one.
        fun checkMatch(editText: EditText, confirmEditText: EditText): Boolean {
            // The comparison is exact and untrimmed: "abc" and "abc " do not match, and the error
            // goes on the confirm field.
            if (editText.text.toString() != confirmEditText.text.toString()) {
                confirmEditText.error = confirmEditText.context.getString(R.string.password_not_match_error)
                confirmEditText.requestFocus()
                return true
            }
            return false
        }

        fun validateEmail(editText: EditText): Boolean {
            // The address is trimmed first, so a trailing space does not fail the pattern.
            if (!Patterns.EMAIL_ADDRESS.matcher(editText.text.toString().trim()).matches()) {
                editText.error = editText.context.getString(R.string.email_error)
                editText.requestFocus()
                return true
            }
            return false
        }

        // A value still equal to its "nothing chosen" value shows the message.
        fun checkStringText(context: Context, value: String, invalidValue: String, message: String): Boolean {
            if (value == invalidValue) {
                CommonUtil.makeToast(context, message)
                return true
            }
            return false
        }
    }
}
