package com.norlenia

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** Runs the main looper until [done] holds; the database work runs on Dispatchers.IO meanwhile. */
fun waitUntil(done: () -> Boolean) {
    repeat(1000) {
        idle()
        if (done()) return
        Thread.sleep(10)
    }
    throw AssertionError("the screen never reached the expected state")
}

fun db() = DatabaseHelper(RuntimeEnvironment.getApplication())

fun rec(car: String, mileage: Int, date: String, cost: Double = 0.0, location: String = "", id: String = "$car-$mileage") =
    OilChangeRecord(id = id, carName = car, mileage = mileage, oilType = "5W-30", changeDate = date, cost = cost,
        serviceLocation = location)

fun seed(vararg records: OilChangeRecord) = db().use { helper -> runBlocking { records.forEach { helper.insertRecord(it) } } }

fun allRecords() = db().use { runBlocking { it.getAllRecords() } }

/** The row the list's own adapter makes for [pos], laid out or not. */
@Suppress("UNCHECKED_CAST")
fun row(list: RecyclerView, pos: Int): View {
    val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    val holder = adapter.createViewHolder(list, adapter.getItemViewType(pos))
    adapter.bindViewHolder(holder, pos)
    return holder.itemView
}

fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

fun snackbarText(activity: Activity): String? =
    activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

/** The activity that [from] started last, created, started and resumed. */
fun <T : Activity> nextStarted(from: Activity, type: Class<T>): T {
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(type.name, intent.component!!.className)
    return Robolectric.buildActivity(type, intent).setup().get()
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Swipes the row at [pos] through the ItemTouchHelper that the screen attached to [list]. */
fun swipe(list: RecyclerView, pos: Int, direction: Int) {
    val field = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
    (field.get(list.getItemDecorationAt(0)) as ItemTouchHelper.Callback)
        .onSwiped(list.findViewHolderForAdapterPosition(pos)!!, direction)
}

/**
 * Base of the Robolectric tests. Material's SnackbarManager is a singleton that outlives a test: the
 * last snackbar of the test before would stay "current", and a new snackbar, held only weakly while
 * that one leaves, could be lost to the GC. Each test starts with a new manager.
 */
@RunWith(RobolectricTestRunner::class)
abstract class ScreenTest {
    @Before
    fun forgetEarlierSnackbars() = ReflectionHelpers.setStaticField(
        Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null)
}
