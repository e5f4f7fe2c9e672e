/*
 * Plain unit tests for the record rules, the list helpers and the comparators, with no screen
 * involved. Each record starts from rec and is changed through copy, so every check varies one
 * field. Dates that depend on the run day come from daysFromToday, so those checks pass on any
 * day.
 */
package com.norlenia

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** OilChangeRecord's rules, the list functions of OilChangeRecordExtensions.kt and the comparators (job 17). */
class RulesTest {

    /**
     * The dates are shifted with Calendar and printed as yyyy-MM-dd, the same format as the fixed
     * dates in this file.
     */
    private fun daysFromToday(days: Int): String {
        val cal = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, days) }
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(cal.time)
    }

    private fun withDistance(d: Int) = rec("كامري", 50000, "2024-01-15").copy(distanceFromLast = d)

    @Test
    fun changeStatusBounds() {
        // The distances sit on each side of every boundary the expected list implies: 0 is
        // UNKNOWN, under 3000 is DANGER, 3000 to 4999 is WARNING, 5000 to 15000 is NORMAL and
        // above 15000 is OVERDUE.
        val statuses = listOf(0, 2999, 3000, 4999, 5000, 15000, 15001).map { withDistance(it).getChangeStatus() }
        assertEquals(listOf(ChangeStatus.UNKNOWN, ChangeStatus.DANGER, ChangeStatus.WARNING, ChangeStatus.WARNING,
            ChangeStatus.NORMAL, ChangeStatus.NORMAL, ChangeStatus.OVERDUE), statuses)
    }

    @Test
    fun isValidAgainstIsValidForImport() {
        // Neither check contains the other. Zero mileage passes only the import check, month 13
        // passes only isValid, and a negative cost fails the import check.
        val zeroMileage = rec("كامري", 0, "2024-01-15")
        assertFalse(zeroMileage.isValid())
        assertTrue(zeroMileage.isValidForImport())
        val month13 = rec("كامري", 50000, "2024-13-01")
        assertTrue(month13.isValid())
        assertFalse(month13.isValidForImport())
        assertFalse(rec("كامري", 50000, "2024-01-15", cost = -1.0).isValidForImport())
    }

    @Test
    fun nextChangeDueWithinAWeekOrPast() {
        fun due(date: String) = rec("كامري", 50000, "2024-01-15").copy(nextChangeDate = date).isNextChangeDue()
        // Three days ahead and two days past both count as due, but thirty days ahead does not;
        // empty or unparseable text gives false rather than throwing.
        assertEquals(listOf(true, true, false, false, false),
            listOf(daysFromToday(3), daysFromToday(-2), daysFromToday(30), "", "غير تاريخ").map(::due))
    }

    @Test
    fun summaryDaysSinceChangeAndFormattedCost() {
        val r = rec("كامري", 50000, daysFromToday(-10), cost = 150.0)
        assertEquals("كامري - 50000 كم - ${r.changeDate}", r.getSummary())
        assertEquals(10, r.getDaysSinceChange())
        assertEquals(0, r.copy(changeDate = "غير تاريخ").getDaysSinceChange())
        // The expected text comes from the same format call, so the locale's decimal separator
        // matches on any machine.
        assertEquals("%.2f ريال".format(150.0), r.getFormattedCost())
        assertEquals("غير محدد", r.copy(cost = 0.0).getFormattedCost())
    }

    @Test
    fun jsonRoundTrip() {
        val records = listOf(rec("كامري", 50000, "2024-01-15", 150.0, "ورشة").copy(notes = "فلتر"), rec("أكورد", 1, "2024-02-01"))
        assertEquals(records, records.toJson().toOilChangeRecords())
        assertEquals(emptyList<OilChangeRecord>(), "".toOilChangeRecords())
    }

    @Test
    fun carStatisticsTotalsAndAverages() {
        val records = listOf(rec("Camry", 10000, "2024-01-01", 100.0), withDistance(5000).copy(carName = "camry", mileage = 15000, cost = 50.0),
            withDistance(6000).copy(carName = "Camry", mileage = 21000), withDistance(9000).copy(carName = "Accord", cost = 70.0))
        // Car names match ignoring case, so three records count and 100 plus 50 gives 150. 21000
        // is the highest mileage, and 26500 equals 21000 plus the 5500 average.
        assertEquals(CarStatistics("CAMRY", 3, 150.0, 5500, 21000, 26500), records.getCarStatistics("CAMRY"))
        assertEquals(CarStatistics("Civic", 0, 0.0, 0, 0, 0), records.getCarStatistics("Civic"))
        assertEquals(220.0, records.calculateTotalCost(), 0.0)
        assertEquals(21000, records.lastRecordForCar("camry")!!.mileage)
        // The average is 3750, that is (3000 + 4500) / 2, because the zero distance is left out.
        assertEquals(3750, listOf(withDistance(3000), withDistance(4500), withDistance(0)).calculateAverageDistance())
    }

    @Test
    fun sortingAndDateRange() {
        // The dates, mileages and costs are chosen so that the date, mileage-descending and cost
        // orders all differ.
        val a = rec("أ", 90000, "2024-01-01", 100.0)
        val b = rec("ب", 10000, "2024-06-01", 50.0)
        val c = rec("ج", 50000, "2024-03-01", 300.0)
        val records = listOf(a, b, c)
        assertEquals(listOf(b, c, a), records.sortedByDateDescending())
        assertEquals(listOf(b, c, a), records.toMutableList().apply { sortRecordsByDateDescending() })
        assertEquals(listOf(b, c, a), records.sortedWith(ChangeDateDescendingComparator()))
        assertEquals(listOf(b, c, a), records.sortedWith(DeleteUndoChangeDateComparator()))
        assertEquals(listOf(b, c, a), records.sortedByMileage())
        assertEquals(listOf(b, c, a), records.sortedWith(MileageComparator()))
        assertEquals(listOf(a, c, b), records.sortedWith(MileageDescendingComparator()))
        assertEquals(listOf(c, a, b), records.sortedWith(CostDescendingComparator()))
        // Both ends of the range are included, so a and c stay and the June record drops out.
        assertEquals(listOf(a, c), records.filterByDateRange("2024-01-01", "2024-03-01"))
    }
}
