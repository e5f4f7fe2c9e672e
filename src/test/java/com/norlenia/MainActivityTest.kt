/*
 * Starts the main screen the way the launcher does, then checks the list order and summary line,
 * the error layout and its retry, the empty view, and the list refreshing after a record is added
 * on another screen.
 */
package com.norlenia

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class MainActivityTest : ScreenTest() {

    /** Starts the manifest's launcher, as the README's start command does. */
    private fun launch(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        // Resolving the launch intent through the package manager also checks that the manifest
        // makes MainActivity the launcher.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    @Test
    fun startShowsRecordsNewestFirstAndTheSummary() {
        seed(rec("كامري", 50000, "2024-01-15", cost = 150.0), rec("كامري", 55000, "2024-06-01", cost = 200.0))
        val activity = launch()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.adapter?.itemCount == 2 }

        // The expected text uses the Arabic separators ٬ (thousands) and ٫ (decimal), so these
        // checks depend on that number formatting.
        assertEquals("📏 55٬000 كم", text(row(list, 0), R.id.tvMileage))
        assertEquals("📏 50٬000 كم", text(row(list, 1), R.id.tvMileage))
        val screen = activity.window.decorView
        assertEquals("📊 2", text(screen, R.id.tvTotalChanges))
        assertEquals("💰 350٫00 ريال", text(screen, R.id.tvTotalCost))
        // The cost is 150 + 200 = 350. The average distance is 55000 − 50000 = 5000.
        assertEquals("🚗 5٬000 كم", text(screen, R.id.tvAvgDistance))
        // For these records the next-change field shows a fixed word rather than a mileage or a
        // date.
        assertEquals("📅 متجاوز", text(screen, R.id.tvNextChange))
    }

    @Test
    fun aFailingLoadShowsTheErrorLayoutWhoseRetryLoadsAgain() {
        // Dropping the table makes the first load fail. The table name comes from TABLE_RECORDS so
        // it stays in step with the helper.
        db().use { it.writableDatabase.execSQL("DROP TABLE ${DatabaseHelper.TABLE_RECORDS}") }
        val activity = launch()
        val error = activity.findViewById<View>(R.id.errorLayout)
        waitUntil { error.visibility == View.VISIBLE }

        // Recreating the table gives the retry an empty table, so the empty view must appear and
        // the error layout must go.
        db().use { it.onCreate(it.writableDatabase) }
        activity.findViewById<View>(R.id.btnRetry).performClick()
        waitUntil { activity.findViewById<View>(R.id.emptyView).visibility == View.VISIBLE }
        assertEquals(View.GONE, error.visibility)
    }

    @Test
    fun startWithNoRecordsShowsTheEmptyView() {
        val activity = launch()
        val empty = activity.findViewById<View>(R.id.emptyView)
        waitUntil { empty.visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.recyclerView).visibility)
    }

    @Test
    fun aRecordAddedElsewhereIsListedOnReturn() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        main.findViewById<View>(R.id.fabAdd).performClick()
        // The main screen is paused and stopped while the add screen is in front, as it would be
        // on a device.
        controller.pause().stop()
        val add = nextStarted(main, AddRecordActivity::class.java)
        add.findViewById<EditText>(R.id.spCarName).setText("كامري")
        add.findViewById<EditText>(R.id.spOilType).setText("5W-30")
        add.findViewById<EditText>(R.id.etMileage).setText("50000")
        add.findViewById<View>(R.id.btnSave).performClick()
        waitUntil { add.isFinishing }

        // Coming back through restart and resume must show the new row without any other call.
        controller.restart().resume()
        waitUntil { list.adapter?.itemCount == 1 }
        assertEquals("🚗 كامري", text(row(list, 0), R.id.tvCarName))
    }
}
