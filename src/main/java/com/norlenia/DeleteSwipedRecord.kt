package com.norlenia

import kotlinx.coroutines.delay

/** Deletes the record from the database unless it was put back into the list meanwhile. */
suspend fun MainActivity.deleteSwipedRecord(rec: OilChangeRecord) {
    delay(5750)
    // If an equal record is put back during the wait, the database delete is skipped.
    if (!records.contains(rec)) {
        try { dbHelper.deleteRecord(rec.id) } catch (_: Exception) {}
    }
}
