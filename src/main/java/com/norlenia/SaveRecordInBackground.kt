package com.norlenia

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Inserts or updates the record, then updates the UI on the Main thread. */
suspend fun MainActivity.saveRecordInBackground(isEdit: Boolean, rec: OilChangeRecord, pos: Int) {
    try {
        if (isEdit) {
            dbHelper.updateRecord(rec)
            // pos must be the index of the record being edited within records.
            records[pos] = rec
        } else {
            dbHelper.insertRecord(rec)
            records.add(0, rec)
        }
        // The UI updates run on the Main thread, while the database work above does not.
        withContext(Dispatchers.Main) {
            showSaveSuccess(isEdit)
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            showSaveError(e)
        }
    }
}
