/*
 * Builds a callback that writes any given string into the field.
 */
package com.norlenia

import com.google.android.material.textfield.TextInputEditText

internal fun MainActivity.textSetterFor(field: TextInputEditText): (String) -> Unit = { field.setText(it) }
