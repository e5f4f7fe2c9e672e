/*
 * Runs when the record dialog appears and hands the dialog, its input fields, the record, the
 * isNew flag and position to MainActivity.onRecordDialogShown. It holds the same values as
 * EditRecordClickListener, but lists the dialog first.
 */
package com.norlenia

import android.content.DialogInterface
import android.widget.AutoCompleteTextView

import androidx.appcompat.app.AlertDialog

import com.google.android.material.textfield.TextInputEditText

class EditRecordShowListener(
    private val dialog: AlertDialog,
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
    private val position: Int
) : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface?) {
        // The DialogInterface may be null, as the override signature allows, and is passed on
        // unchanged as the last argument.
        MainActivity.onRecordDialogShown(
            dialog, dateInput, mileageInput, costInput, litersInput, activity, record,
            typeInput, nextMileageInput, nextDateInput,
            noteInput, shopInput, isNew, position, dialogInterface
        )
    }
}
