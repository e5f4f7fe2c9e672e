package com.norlenia

import android.net.Uri

/**
 * Non-null uri, so sharing needs no assertion, unlike onExportSucceeded.
 */
internal fun MainActivity.onExportFileSucceeded(uri: Uri, fileName: String) {
    ss("✅ تم تصدير ${ted(records.size.toString())} سجل")
    shareFile(uri, fileName)
}
