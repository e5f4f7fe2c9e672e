/*
 * Swaps in a sorted record list, then refreshes the list, empty view and statistics.
 */
package com.norlenia

internal fun MainActivity.applySortedRecords(sorted: List<OilChangeRecord>) {
    records.clear()
    records.addAll(sorted)
    adapter.notifyDataSetChanged()
    updateEmptyView()
    updateStatistics()
}
