package com.norlenia

import com.google.android.material.textfield.TextInputEditText

/**
 * Adapts a TextInputEditText to a (String) -> Unit callback that replaces its text.
 */
class EditTextSetter(private val field: TextInputEditText) : (String) -> Unit {
    override fun invoke(text: String) {
        field.setText(text)
    }
}
