/*
 * Same as onExportFileSucceeded, but the nullable uri is asserted non-null and throws if null.
 */
package com.norlenia

import android.net.Uri

internal fun MainActivity.onExportSucceeded(uri: Uri?, fileName: String) {
    showSnackbar("✅ تم تصدير ${records.size.toString().toWesternDigits()} سجل")
    shareFile(uri!!, fileName)
}
