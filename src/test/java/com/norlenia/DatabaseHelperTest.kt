/*
 * Exercises the helper's database calls directly, with no screen. filled() inserts four rows whose
 * mileages are out of order, so ordering, per-car distances, statistics and import counts are all
 * worked out by the helper. Every test runs inside runBlocking.
 */
package com.norlenia

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** DatabaseHelper's calls on Robolectric's SQLite (job 16). */
@RunWith(RobolectricTestRunner::class)
class DatabaseHelperTest {

    /**
     * JUnit creates a new instance for each test, so each test has its own helper, which is closed
     * in close().
     */
    private val helper = db()

    @After
    fun close() = helper.close()

    /**
     * The كامري rows go in as 15000, 10000, 21000, so any order seen later comes from the helper.
     * The 15000 row carries a service location and the أكورد row a note.
     */
    private fun filled() = runBlocking {
        listOf(rec("كامري", 15000, "2024-05-01", 100.0, "ورشة النور"), rec("كامري", 10000, "2024-01-01", 50.0),
            rec("كامري", 21000, "2024-09-01", 150.0), rec("أكورد", 30000, "2024-03-01", 200.0).copy(notes = "فلتر جديد"))
            .forEach { helper.insertRecord(it) }
    }

    @Test
    fun getAllComputesDistancesPerCarAndListsNewestFirst() = runBlocking {
        filled()
        val all = helper.getAllRecords()
        // The list is newest first by date (Sep, May, Mar, Jan), which is not mileage order: 30000
        // sits between 15000 and 10000.
        assertEquals(listOf(21000, 15000, 30000, 10000), all.map { it.mileage })
        // Distances are taken within each car by mileage: 21000 − 15000 = 6000 and 15000 − 10000 =
        // 5000. The first كامري record and the single أكورد record get 0.
        assertEquals(listOf(6000, 5000, 0, 0), all.map { it.distanceFromLast })
    }

    @Test
    fun recordsForACarOneRecordAndSearch() = runBlocking {
        filled()
        assertEquals(listOf(21000, 15000, 10000), helper.getRecordsForCar("كامري").map { it.mileage })
        assertEquals("أكورد", helper.getRecord("أكورد-30000")!!.carName)
        assertNull(helper.getRecord("no such id"))
        // The two names are expected in Arabic alphabetical order, not in insertion order.
        assertEquals(listOf("أكورد", "كامري"), helper.getDistinctCarNames())
        // Search matches the service location of the 15000 row and, on the next line, the note of
        // the أكورد row.
        assertEquals(listOf(15000), helper.searchRecords("النور").map { it.mileage })
        assertEquals(listOf(30000), helper.searchRecords("فلتر").map { it.mileage })
    }

    @Test
    fun updateChangesTheRowAndDeleteRemovesIt() = runBlocking {
        filled()
        // updateRecord and deleteRecord are expected to return 1 affected row. deleteAllRecords
        // then returns 3 for the remaining كامري rows.
        assertEquals(1, helper.updateRecord(helper.getRecord("أكورد-30000")!!.copy(mileage = 31000)))
        assertEquals(31000, helper.getRecord("أكورد-30000")!!.mileage)
        assertEquals(1, helper.deleteRecord("أكورد-30000"))
        assertNull(helper.getRecord("أكورد-30000"))
        assertEquals(3, helper.deleteAllRecords())
        assertTrue(helper.getAllRecords().isEmpty())
    }

    @Test
    fun statisticsOnAnEmptyAndAFilledTable() = runBlocking {
        assertEquals(DatabaseStatistics(0, 0.0, 0, 0), helper.getStatistics())
        filled()
        helper.insertRecord(rec("سوناتا", 8000, "2024-02-01").copy(distanceFromLast = 3000))
        helper.insertRecord(rec("سوناتا", 13000, "2024-08-01").copy(distanceFromLast = 5000))
        // 6 rows; cost 100 + 50 + 150 + 200 = 500, with the سوناتا rows adding nothing; 3 cars.
        // The expected 4000 equals the mean of the two distanceFromLast values set here, 3000 and
        // 5000.
        assertEquals(DatabaseStatistics(6, 500.0, 3, 4000), helper.getStatistics())
    }

    @Test
    fun importCountsDuplicatesAndInvalidRecordsAndRejectsBadJson() = runBlocking {
        filled()
        val file = listOf(rec("سوناتا", 8000, "2024-02-01"), rec("كامري", 10000, "2024-01-01"),
            rec("سوناتا", -1, "2024-02-01", id = "bad")).toJson()
        val result = helper.importFromJson(file)
        // The new سوناتا is imported, كامري 10000 is a duplicate and mileage −1 is invalid.
        // recordsSkipped counts only the duplicate, while the summary names both. The total
        // becomes 4 + 1 = 5.
        assertEquals(ImportResult(true, 1, 1, "1 (تخطي 1 مكرر) (تجاهل 1 غير صالح)"), result)
        assertEquals(5, helper.getAllRecords().size)

        // Even with replaceExisting, malformed JSON leaves all 5 rows in place.
        val bad = helper.importFromJson("[{", replaceExisting = true)
        assertFalse(bad.success)
        assertEquals("الملف غير صالح أو تالف (تنسيق JSON غير صحيح)", bad.error)
        assertEquals(5, helper.getAllRecords().size)
    }
}
