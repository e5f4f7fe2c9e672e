/*
 * Reveals the main content after loading, then refreshes the list, empty view and statistics.
 */
package com.norlenia

import android.view.View

fun MainActivity.showLoadedContent() {
    progressBar.visibility  = View.GONE
    mainContent.visibility  = View.VISIBLE
    adapter.notifyDataSetChanged()
    updateEmptyView()
    updateStatistics()
}
