package com.norlenia

import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText

/** Feeds the name list into the field's adapter when the field is an AutoCompleteTextView. */
fun MainActivity.applyNameSuggestions(carNameInput: EditText, names: List<String>) {
    (carNameInput as? AutoCompleteTextView)?.setAdapter(
        ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, names)
    )
}
