package com.norlenia

import com.google.android.material.textfield.TextInputEditText

/**
 * Returns a callback that replaces the field's text with the string it receives.
 */
internal fun MainActivity.textSetterFor(ed: TextInputEditText): (String) -> Unit = { ed.setText(it) }
