/*
 * Adds helpers for oil change records: JSON round-tripping with Gson, import validation, totals
 * and averages, per-car filtering, ordering and date-range selection. getCarStatistics chains
 * forCar, calculateTotalCost and calculateAverageDistance to project the next change mileage. Date
 * sorting and range filters compare yyyy-MM-dd strings lexically, which matches chronological
 * order only for that zero-padded form.
 */
package com.norlenia

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Locale

fun List<OilChangeRecord>.toJson(): String {
    return Gson().toJson(this)
}

fun String.toOilChangeRecords(): List<OilChangeRecord> {
    val type = object : TypeToken<List<OilChangeRecord>>() {}.type
    // Gson yields null for empty input, and this maps it to an empty list.
    return Gson().fromJson(this, type) ?: emptyList()
}

fun OilChangeRecord.isValidForImport(): Boolean {
    if (carName.isBlank()) return false
    if (mileage < 0) return false
    if (oilType.isBlank()) return false
    if (changeDate.isBlank()) return false
    if (cost < 0) return false
    
    return try {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // Strict parsing rejects out-of-range parts such as month 13, but text after a valid date
        // is still accepted.
        sdf.isLenient = false
        sdf.parse(changeDate) != null
    } catch (e: Exception) {
        false
    }
}

fun List<OilChangeRecord>.calculateTotalCost(): Double = sumOf { it.cost }

fun List<OilChangeRecord>.calculateAverageDistance(): Int {
    // Non-positive distances are skipped, so [0, 4000, 6000] averages to 5000. The mean is
    // truncated toward zero.
    val distances = mapNotNull { if (it.distanceFromLast > 0) it.distanceFromLast else null }
    return if (distances.isNotEmpty()) distances.average().toInt() else 0
}

fun List<OilChangeRecord>.forCar(carName: String): List<OilChangeRecord> {
    return filter { it.carName.equals(carName, ignoreCase = true) }
}

fun List<OilChangeRecord>.lastRecordForCar(carName: String): OilChangeRecord? {
    // On equal mileage, the first matching record in list order wins.
    return forCar(carName).maxByOrNull { it.mileage }
}

fun List<OilChangeRecord>.sortedByDateDescending(): List<OilChangeRecord> {
    return sortedWith(compareByDescending<OilChangeRecord> { it.changeDate })
}

fun List<OilChangeRecord>.sortedByMileage(): List<OilChangeRecord> {
    return sortedBy { it.mileage }
}

fun List<OilChangeRecord>.filterByDateRange(startDate: String, endDate: String): List<OilChangeRecord> {
    return filter { record ->
        record.changeDate >= startDate && record.changeDate <= endDate
    }
}

fun List<OilChangeRecord>.getCarStatistics(carName: String): CarStatistics {
    val carRecords = forCar(carName)
    val totalCost = carRecords.calculateTotalCost()
    val avgDistance = carRecords.calculateAverageDistance()
    val lastRecord = carRecords.maxByOrNull { it.mileage }
    
    // With no records for the car, every count, cost and mileage is 0.
    return CarStatistics(
        carName = carName,
        totalChanges = carRecords.size,
        totalCost = totalCost,
        averageDistance = avgDistance,
        lastMileage = lastRecord?.mileage ?: 0,
        nextChangeMileage = (lastRecord?.mileage ?: 0) + avgDistance
    )
}
