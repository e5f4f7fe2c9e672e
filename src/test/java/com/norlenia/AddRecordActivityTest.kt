/*
 * Drives AddRecordActivity as the user reaches it, through the main screen's add button. Each test
 * fills fields, presses save and reads the stored records back. Together the tests cover a
 * successful save, the missing-field warning, and the date text the screen stores.
 */
package com.norlenia

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class AddRecordActivityTest : ScreenTest() {

    /**
     * Going through the fabAdd click also covers the intent the main screen builds, rather than
     * starting the activity directly.
     */
    private fun openFromTheFab(): AddRecordActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.fabAdd).performClick()
        return nextStarted(main, AddRecordActivity::class.java)
    }

    @Test
    fun saveInsertsTheRecordAndCloses() {
        val add = openFromTheFab()
        add.findViewById<AutoCompleteTextView>(R.id.spCarName).setText("كامري")
        add.findViewById<AutoCompleteTextView>(R.id.spOilType).setText("5W-30")
        // etMileage is never typed into. Two plus presses followed by one minus press are expected
        // to give the saved mileage of 1000 checked below.
        repeat(2) { add.findViewById<View>(R.id.btnPlus).performClick() }
        add.findViewById<View>(R.id.btnMinus).performClick()
        add.findViewById<EditText>(R.id.etCost).setText("120.5")
        add.findViewById<View>(R.id.btnSave).performClick()
        waitUntil { add.isFinishing }

        val saved = allRecords().single()
        assertEquals("كامري", saved.carName)
        assertEquals(1000, saved.mileage)
        assertEquals(120.5, saved.cost, 0.0)
        // No date is typed, so the stored changeDate must equal whatever etChangeDate was
        // prefilled with.
        assertEquals(add.findViewById<EditText>(R.id.etChangeDate).text.toString(), saved.changeDate)
    }

    @Test
    fun saveWithoutTheCarNameSavesNothing() {
        val add = openFromTheFab()
        add.findViewById<AutoCompleteTextView>(R.id.spOilType).setText("5W-30")
        add.findViewById<EditText>(R.id.etMileage).setText("1000")
        add.findViewById<View>(R.id.btnSave).performClick()
        // The warning snackbar is the only sign of refusal. The test waits for it, then checks
        // that the screen stayed open and that nothing was stored.
        waitUntil { snackbarText(add) != null }

        assertEquals("⚠️ يرجى ملء الحقول المطلوبة", snackbarText(add))
        assertFalse(add.isFinishing)
        assertTrue(allRecords().isEmpty())
    }

    @Test
    fun aSavedDateIsWrittenInTheDigitsZeroToNineAndSortsByDate() {
        // The seeded dates lie far before and far after any real default date. A newest-first list
        // can therefore only put the new 70000 record between them if its date text compares
        // correctly with the seeded ones.
        seed(rec("كامري", 50000, "2000-01-01"), rec("كامري", 90000, "2999-01-01"))
        val add = openFromTheFab()
        add.findViewById<AutoCompleteTextView>(R.id.spCarName).setText("كامري")
        add.findViewById<AutoCompleteTextView>(R.id.spOilType).setText("5W-30")
        add.findViewById<EditText>(R.id.etMileage).setText("70000")
        add.findViewById<View>(R.id.btnSave).performClick()
        waitUntil { add.isFinishing }

        val saved = allRecords()
        assertEquals(listOf(90000, 70000, 50000), saved.map { it.mileage })
        // saved[1] is the new record. Its date must use the ASCII digits 0 to 9 with zero padding,
        // as the seeded dates do.
        assertTrue(saved[1].changeDate.matches(Regex("[0-9]{4}-[0-9]{2}-[0-9]{2}")))
    }
}
