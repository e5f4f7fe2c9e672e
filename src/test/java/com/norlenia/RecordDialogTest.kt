package com.norlenia

import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RecordDialogTest {

    private lateinit var activity: MainActivity
    private lateinit var list: RecyclerView

    private fun openMainWith(vararg records: OilChangeRecord) {
        seed(*records)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        list = activity.findViewById(R.id.recyclerView)
        waitUntil { list.childCount > 0 }
    }

    private fun openEditDialog(): AlertDialog {
        list.getChildAt(0).findViewById<android.view.View>(R.id.btnEdit).performClick()
        idle() // the show listener puts the save step on the positive button
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun editSavesTheChangedRecordAndReloadsTheList() {
        openMainWith(rec("كامري", 50000, "2024-01-15", location = "ورشة"))
        val dialog = openEditDialog()
        assertEquals("50000", dialog.findViewById<EditText>(R.id.etMileage)!!.text.toString())
        dialog.findViewById<EditText>(R.id.etMileage)!!.setText("51000")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { allRecords().single().mileage == 51000 && text(row(list, 0), R.id.tvMileage) == "📏 51٬000 كم" }

        assertTrue(!dialog.isShowing)
        assertEquals("ورشة", allRecords().single().serviceLocation)
    }

    @Test
    fun editRefusesZeroMileage() {
        openMainWith(rec("كامري", 50000, "2024-01-15"))
        val dialog = openEditDialog()
        dialog.findViewById<EditText>(R.id.etMileage)!!.setText("0")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { snackbarText(activity) != null }

        assertEquals("⚠️ رقم العداد يجب أن يكون أكبر من صفر", snackbarText(activity))
        assertTrue(dialog.isShowing)
        assertEquals(50000, allRecords().single().mileage)
    }

    @Test
    fun tappingARowShowsItsDetails() {
        openMainWith(rec("كامري", 50000, "2024-01-15", cost = 150.0))
        list.getChildAt(0).performClick()
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

        assertTrue(message, message.contains("🚗 السيارة: كامري"))
        assertTrue(message, message.contains("📅 التاريخ: 15/01/2024"))
    }
}
