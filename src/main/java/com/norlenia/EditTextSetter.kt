package com.norlenia

import com.google.android.material.textfield.TextInputEditText

/**
 * Adapts a TextInputEditText to a (String) -> Unit callback that replaces its text.
 */
class EditTextSetter(private val en: TextInputEditText) : (String) -> Unit {
    override fun invoke(x: String) {
        en.setText(x)
    }
}
