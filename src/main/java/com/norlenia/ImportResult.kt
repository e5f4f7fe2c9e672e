package com.norlenia

/**
 * What DatabaseHelper.importFromJson did: the counts and summary on success, the error otherwise.
 */
data class ImportResult(
    val success: Boolean,
    val recordsImported: Int = 0,
    val recordsSkipped: Int = 0,
    val summary: String = "",
    val error: String? = null
)
