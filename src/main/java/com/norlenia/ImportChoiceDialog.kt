/*
 * Asks whether parsed records should replace all existing ones, be merged, or be cancelled.
 */
package com.norlenia

import androidx.appcompat.app.AlertDialog

/**
 * Only parsed.size is used, for the count shown; both buttons pass the raw json to performImport,
 * true to replace and false to merge.
 */
internal fun MainActivity.showImportChoiceDialog(parsed: List<OilChangeRecord>, json: String): AlertDialog =
        AlertDialog.Builder(this)
            .setTitle("📥 استيراد البيانات")
            .setMessage("تم العثور على ${parsed.size.toString().toWesternDigits()} سجل.\n\nكيف تريد استيراد البيانات؟")
            .setPositiveButton("استبدال الكل") { _, _ -> performImport(json, true) }
            .setNegativeButton("دمج مع الموجود") { _, _ -> performImport(json, false) }
            .setNeutralButton("إلغاء", null)
            .show()
