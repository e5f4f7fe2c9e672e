/*
 * After a save, refreshes the list, empty view and statistics, then confirms the update or
 * addition.
 */
package com.norlenia

fun MainActivity.showSaveSuccess(isEdit: Boolean) = run {
    adapter.notifyDataSetChanged()
    updateEmptyView()
    updateStatistics()
    showSnackbar(
        if (isEdit) "✅ تم التحديث بنجاح"
        else        "✅ تم إضافة التغيير بنجاح"
    )
}
