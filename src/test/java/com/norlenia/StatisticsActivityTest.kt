/*
 * Robolectric tests for the statistics screen. Seeded records are loaded when the screen opens,
 * and the KPI texts and the location rows are read back afterwards.
 */
package com.norlenia

import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class StatisticsActivityTest : ScreenTest() {

    private fun open(): Pair<StatisticsActivity, List<String>> {
        val screen = Robolectric.buildActivity(StatisticsActivity::class.java).setup().get()
        val locations = screen.findViewById<LinearLayout>(R.id.locationsList)
        // The location rows are added only after the records load, so open waits for the first
        // child before reading each row's text.
        waitUntil { locations.childCount > 0 }
        return screen to (0 until locations.childCount).map { (locations.getChildAt(it) as TextView).text.toString() }
    }

    @Test
    fun showsTotalsAndTopLocations() {
        // One location is used twice, another once, and one record has no location. The expected
        // rows are ordered by count, leave out the blank location, and the costs total 2750.
        seed(rec("كامري", 50000, "2024-01-15", 1000.0, "ورشة أ"), rec("كامري", 55000, "2024-06-01", 1500.0, "ورشة ب"),
            rec("أكورد", 30000, "2024-03-01", 250.0, "ورشة ب"), rec("أكورد", 35000, "2024-09-01"))
        val (screen, locations) = open()

        assertEquals("4", screen.findViewById<TextView>(R.id.tvKpiRecords).text.toString())
        assertEquals("2", screen.findViewById<TextView>(R.id.tvKpiCars).text.toString())
        // The "%,.0f" format groups thousands and drops decimals, following the default locale.
        assertEquals(String.format("%,.0f", 2750.0), screen.findViewById<TextView>(R.id.tvKpiCost).text.toString())
        assertEquals(listOf("• ورشة ب — 2 مرات", "• ورشة أ — 1 مرات"), locations)
    }

    @Test
    fun withoutLocationsSaysThereIsNotEnoughData() {
        // A single record with no location gives one placeholder row instead of an empty list.
        seed(rec("كامري", 50000, "2024-01-15"))
        assertEquals(listOf("لا توجد بيانات كافية بعد"), open().second)
    }
}
