/*
 * Exercises RecordsActivity. The chip row holds an "all" chip plus one chip per car and filters
 * the list. A delete hides the row at once with undo, and the database row goes after a wait. An
 * undone delete made under a filter must rejoin the full list in date order, and a pending delete
 * must still run after the screen is destroyed.
 */
package com.norlenia

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class RecordsActivityTest : ScreenTest() {

    @Test
    fun chipsFilterByCarAndDeleteOffersUndo() {
        seed(rec("كامري", 50000, "2024-01-15"), rec("كامري", 55000, "2024-06-01"), rec("أكورد", 30000, "2024-03-01"))
        val archive = Robolectric.buildActivity(RecordsActivity::class.java).setup().get()
        val chips = archive.findViewById<ChipGroup>(R.id.chipGroup)
        val list = archive.findViewById<RecyclerView>(R.id.recyclerView)
        // Three chips means the "all" chip plus one chip for each of the two cars. The test also
        // waits for laid-out rows, since later steps click them.
        waitUntil { chips.childCount == 3 && list.childCount > 0 }

        // The car chips follow "all" in alphabetical order.
        assertEquals(listOf("الكل", "أكورد", "كامري"), (0 until 3).map { (chips.getChildAt(it) as Chip).text.toString() })
        // Chip 2 is كامري, which has two of the three records.
        chips.getChildAt(2).performClick()
        assertEquals(2, list.adapter!!.itemCount)
        chips.findViewById<View>(R.id.chipAll).performClick()
        assertEquals(3, list.adapter!!.itemCount)
        idle()

        // Delete by button, then undo: the row comes back and stays in the database after the wait.
        list.getChildAt(0).findViewById<View>(R.id.btnDelete).performClick()
        // The row leaves the list at once, well before the database delete.
        assertEquals(2, list.adapter!!.itemCount)
        idle()
        archive.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        assertEquals(3, list.adapter!!.itemCount)
        // Six seconds after the undo all three rows are still stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(3, allRecords().size)

        // Swipe, no undo: the database row goes after the wait.
        idle()
        swipe(list, 0, ItemTouchHelper.LEFT)
        assertEquals(2, list.adapter!!.itemCount)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        // The database is polled, since the row goes only after the wait and not at once.
        waitUntil { allRecords().size == 2 }
    }

    @Test
    fun undoAfterAFilteredDeleteKeepsTheArchiveNewestFirst() {
        // The dates of the two cars interleave, so the full newest-first list alternates between
        // them.
        seed(rec("سوناتا", 82000, "2024-05-10"), rec("سوناتا", 87500, "2024-10-02"),
            rec("باترول", 140500, "2024-07-22"), rec("باترول", 148000, "2025-01-05"))
        val archive = Robolectric.buildActivity(RecordsActivity::class.java).setup().get()
        val chips = archive.findViewById<ChipGroup>(R.id.chipGroup)
        val list = archive.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { chips.childCount == 3 && list.childCount > 0 }

        // Chip 2 is سوناتا. Its top row, 2024-10-02, is deleted and then restored while the filter
        // is on.
        chips.getChildAt(2).performClick()
        idle()
        list.getChildAt(0).findViewById<View>(R.id.btnDelete).performClick()
        idle()
        archive.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        chips.findViewById<View>(R.id.chipAll).performClick()

        // After "all" is chosen, the restored 02/10/2024 must sit second by date, not at the end
        // or at the position it had in the filtered list.
        assertEquals(listOf("📅 05/01/2025", "📅 02/10/2024", "📅 22/07/2024", "📅 10/05/2024"),
            (0 until 4).map { text(row(list, it), R.id.tvDate) })
    }

    @Test
    fun aDeleteStillReachesTheDatabaseWhenTheArchiveIsLeftDuringTheWait() {
        seed(rec("كامري", 50000, "2024-01-15"))
        val controller = Robolectric.buildActivity(RecordsActivity::class.java).setup()
        val list = controller.get().findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.childCount > 0 }

        list.getChildAt(0).findViewById<View>(R.id.btnDelete).performClick()
        // The activity is destroyed during the wait, and the single stored row is still expected
        // to be deleted.
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        waitUntil { allRecords().isEmpty() }
    }
}
