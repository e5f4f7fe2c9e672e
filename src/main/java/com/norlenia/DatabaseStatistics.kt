/*
 * Holds totals across all records: count, cost, cars and average distance.
 */
package com.norlenia

data class DatabaseStatistics(
    val totalRecords: Int,
    val totalCost: Double,
    val totalCars: Int,
    val averageDistance: Int
)
