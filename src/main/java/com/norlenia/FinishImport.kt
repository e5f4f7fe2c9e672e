package com.norlenia

import com.google.android.material.snackbar.Snackbar

fun MainActivity.finishImport(result: ImportResult) {
    if (result.success) {
        // Reloads only on success, so a failed import leaves the shown list untouched.
        loadData()
        ss("✅ تم استيراد ${ted(result.imported.toString())} سجل بنجاح", Snackbar.LENGTH_LONG)
    } else {
        ss("❌ ${result.error}")
    }
}
