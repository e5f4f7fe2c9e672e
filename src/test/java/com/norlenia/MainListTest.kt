/*
 * Each test first calls openMainWith, which seeds records and sets the shared controller, main and
 * list. A delete by button or swipe hides the row at once and offers undo in a snackbar, but the
 * database row goes only after a wait of between 5 and 6 seconds. The tests cross that wait by
 * advancing the main looper with idleFor. Search runs through the toolbar's SearchView, sorting
 * through menu items, and editing through a dialog whose positive button keeps it open on bad
 * input.
 */
package com.norlenia

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The main screen's list: edit dialog, delete with undo, details, search and sort (jobs 3 to 7). */
class MainListTest : ScreenTest() {

    /**
     * These are set only by openMainWith, so every test must call it before touching them.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var main: MainActivity
    private lateinit var list: RecyclerView

    private fun openMainWith(vararg records: OilChangeRecord) {
        seed(*records)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller.get()
        list = main.findViewById(R.id.recyclerView)
        // The test waits for laid-out children as well as the adapter count, because later steps
        // click list.getChildAt(0).
        waitUntil { list.adapter?.itemCount == records.size && list.childCount > 0 }
    }

    /**
     * The first idle() lets the snackbar appear before its action is clicked. The second lets the
     * undo take effect.
     */
    private fun undo() { idle(); main.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick(); idle() }

    /**
     * Reads every adapter position, not only the visible children. Each row's text is "🚗 " plus
     * the car name.
     */
    private fun shownCars() = (0 until list.adapter!!.itemCount).map { text(row(list, it), R.id.tvCarName) }

    @Test
    fun deleteOffersUndoAndTheRowGoesOnlyAfterTheWait() {
        // The list is newest first, so position 0 is أكورد (2024-03-01) and that is the record the
        // button deletes.
        openMainWith(rec("كامري", 50000, "2024-01-15"), rec("أكورد", 30000, "2024-03-01"))
        list.getChildAt(0).findViewById<View>(R.id.btnDelete).performClick()
        assertEquals(listOf("🚗 كامري"), shownCars())
        undo()
        waitUntil { shownCars() == listOf("🚗 أكورد", "🚗 كامري") }
        // Six seconds after the undo both rows are still stored, so the undo stopped the pending
        // delete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(2, allRecords().size)

        idle()
        // A right swipe deletes just as the button does.
        swipe(list, 0, ItemTouchHelper.RIGHT)
        assertEquals(listOf("🚗 كامري"), shownCars())
        // At 5 seconds the row is still stored, and it goes after one more second, which places
        // the delete between 5 and 6 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(2, allRecords().size)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitUntil { allRecords().map { it.carName } == listOf("كامري") }
    }

    @Test
    fun anUndoneDeleteStaysInTheDatabaseWhenASearchThenHidesIt() {
        openMainWith(rec("كامري", 50000, "2024-01-15"), rec("أكورد", 30000, "2024-03-01"))
        list.getChildAt(0).findViewById<View>(R.id.btnDelete).performClick()
        undo()
        // A left swipe deletes too. Both deletes are undone, so nothing is pending.
        swipe(list, 0, ItemTouchHelper.LEFT)
        undo()
        val search = main.findViewById<MaterialToolbar>(R.id.toolbar).menu.findItem(R.id.action_search).actionView as SearchView
        // The query matches nothing and hides both rows. The test checks that hiding undone rows
        // does not delete them.
        search.setQuery("لا يطابق شيئاً", false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        Thread.sleep(300) // the delete, had it been started, runs on Dispatchers.IO

        assertEquals(2, allRecords().size)
        search.setQuery("", false)
        // Clearing the query must bring back both rows in date order.
        waitUntil { shownCars() == listOf("🚗 أكورد", "🚗 كامري") }
    }

    @Test
    fun aDeleteStillReachesTheDatabaseWhenTheScreenIsLeftDuringTheWait() {
        openMainWith(rec("كامري", 50000, "2024-01-15"), rec("أكورد", 30000, "2024-03-01"))
        list.getChildAt(0).findViewById<View>(R.id.btnDelete).performClick()
        // The activity is destroyed during the wait, and the delete is still expected to reach the
        // database.
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))

        waitUntil { allRecords().map { it.carName } == listOf("كامري") }
    }

    @Test
    fun searchMatchesTheServiceLocation() {
        // Only كامري has a location, so the search for it must leave one row.
        openMainWith(rec("كامري", 50000, "2024-01-15", location = "ورشة النور"), rec("أكورد", 30000, "2024-03-01"))
        idle()
        val search = main.findViewById<MaterialToolbar>(R.id.toolbar).menu.findItem(R.id.action_search).actionView as SearchView
        search.setQuery("النور", false)
        waitUntil { shownCars() == listOf("🚗 كامري") }
        search.setQuery("", false)
        waitUntil { shownCars().size == 2 }
    }

    @Test
    fun theMenuSortsByDateMileageOrCost() {
        openMainWith(rec("أ", 90000, "2024-01-01", 100.0), rec("ب", 10000, "2024-06-01", 50.0),
            rec("ج", 50000, "2024-03-01", 300.0))
        // By date, newest first: ب (Jun), ج (Mar), أ (Jan). By mileage: 90000, 50000, 10000. By
        // cost: 300, 100, 50. Each order is highest first, and choosing date again brings back the
        // first order.
        assertEquals(listOf("🚗 ب", "🚗 ج", "🚗 أ"), shownCars())
        shadowOf(main).clickMenuItem(R.id.action_sort_mileage)
        waitUntil { shownCars() == listOf("🚗 أ", "🚗 ج", "🚗 ب") }
        shadowOf(main).clickMenuItem(R.id.action_sort_cost)
        waitUntil { shownCars() == listOf("🚗 ج", "🚗 أ", "🚗 ب") }
        shadowOf(main).clickMenuItem(R.id.action_sort_date)
        waitUntil { shownCars() == listOf("🚗 ب", "🚗 ج", "🚗 أ") }
    }

    private fun openEditDialog(): AlertDialog {
        list.getChildAt(0).findViewById<View>(R.id.btnEdit).performClick()
        idle() // the show listener puts the save step on the positive button
        // The dialog checked is the one most recently shown.
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun editSavesTheChangedRecordAndReloadsTheList() {
        openMainWith(rec("كامري", 50000, "2024-01-15", location = "ورشة"))
        val dialog = openEditDialog()
        assertEquals("50000", dialog.findViewById<EditText>(R.id.etMileage)!!.text.toString())
        dialog.findViewById<EditText>(R.id.etMileage)!!.setText("51000")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Saving and reloading do not finish at once, so the test waits until both the stored
        // mileage and the displayed row show 51000.
        waitUntil { allRecords().single().mileage == 51000 && text(row(list, 0), R.id.tvMileage) == "📏 51٬000 كم" }

        assertFalse(dialog.isShowing)
        // The service location was not edited and must survive the save.
        assertEquals("ورشة", allRecords().single().serviceLocation)
    }

    @Test
    fun editRefusesZeroMileage() {
        openMainWith(rec("كامري", 50000, "2024-01-15"))
        val dialog = openEditDialog()
        dialog.findViewById<EditText>(R.id.etMileage)!!.setText("0")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { snackbarText(main) != null }

        // Zero is refused with a snackbar on the main screen, the dialog stays open and the stored
        // 50000 is unchanged.
        assertEquals("⚠️ رقم العداد يجب أن يكون أكبر من صفر", snackbarText(main))
        assertTrue(dialog.isShowing)
        assertEquals(50000, allRecords().single().mileage)
    }

    @Test
    fun tappingARowShowsItsDetails() {
        openMainWith(rec("كامري", 50000, "2024-01-15", cost = 150.0))
        list.getChildAt(0).performClick()
        // The full message is passed to assertTrue so that a failure prints it.
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

        assertTrue(message, message.contains("🚗 السيارة: كامري"))
        // The stored 2024-01-15 is shown as 15/01/2024, day first.
        assertTrue(message, message.contains("📅 التاريخ: 15/01/2024"))
    }
}
