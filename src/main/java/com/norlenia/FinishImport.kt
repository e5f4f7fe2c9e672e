/*
 * Reports an import result: on success reloads the data and shows the imported count, otherwise
 * shows the error.
 */
package com.norlenia

import com.google.android.material.snackbar.Snackbar

fun MainActivity.finishImport(result: ImportResult) {
    if (result.success) {
        loadData()
        showSnackbar("✅ تم استيراد ${result.recordsImported.toString().toWesternDigits()} سجل بنجاح", Snackbar.LENGTH_LONG)
    } else {
        showSnackbar("❌ ${result.error}")
    }
}
