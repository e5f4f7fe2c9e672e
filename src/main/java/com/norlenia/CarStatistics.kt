/*
 * Holds one car's oil change totals, average distance and next change mileage.
 */
package com.norlenia

data class CarStatistics(
    val carName: String,
    val totalChanges: Int,
    val totalCost: Double,
    val averageDistance: Int,
    val lastMileage: Int,
    val nextChangeMileage: Int
)
