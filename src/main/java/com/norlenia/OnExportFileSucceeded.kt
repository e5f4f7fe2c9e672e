/*
 * Shows a snackbar with the current record count, then shares the exported file.
 */
package com.norlenia

import android.net.Uri

internal fun MainActivity.onExportFileSucceeded(uri: Uri, fileName: String) {
    showSnackbar("✅ تم تصدير ${records.size.toString().toWesternDigits()} سجل")
    shareFile(uri, fileName)
}
