/*
 * Click handler for the record dialog's button that holds the dialog's input fields, the record,
 * the isNew flag, its list position and the dialog itself. It forwards them, with the clicked
 * view, to MainActivity.saveRecordFromDialog.
 */
package com.norlenia

import android.view.View
import android.widget.AutoCompleteTextView

import androidx.appcompat.app.AlertDialog

import com.google.android.material.textfield.TextInputEditText

class EditRecordClickListener(
    private val dateInput: TextInputEditText,
    private val mileageInput: TextInputEditText,
    private val costInput: TextInputEditText,
    private val litersInput: TextInputEditText,
    private val activity: MainActivity,
    private val record: OilChangeRecord,
    private val typeInput: AutoCompleteTextView,
    private val nextMileageInput: TextInputEditText,
    private val nextDateInput: TextInputEditText,
    private val noteInput: TextInputEditText,
    private val shopInput: TextInputEditText,
    private val isNew: Boolean,
    private val position: Int,
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Argument order must match saveRecordFromDialog's parameter list, with the clicked view
        // passed last.
        MainActivity.saveRecordFromDialog(
            dateInput, mileageInput, costInput, litersInput, activity, record,
            typeInput, nextMileageInput, nextDateInput,
            noteInput, shopInput, isNew, position, dialog, v
        )
    }
}
