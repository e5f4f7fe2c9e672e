/*
 * Shows stored oil change records in a list that can be filtered by car, with deletion and undo.
 * On creation it loads every record from DatabaseHelper into allRecords and a separate copy into
 * filteredRecords. It then builds one checkable chip per distinct car name and attaches the
 * adapter, which always reads filteredRecords, so each filter replaces that list and redraws the
 * rows. Deleting by button or by swipe removes the record from both in-memory lists at once and
 * offers an undo. The database row is deleted only after five seconds, and only if the record has
 * not been restored by then.
 */
package com.norlenia

import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.snackbar.Snackbar
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RecordsActivity : AppCompatActivity() {

    private lateinit var dbHelper: DatabaseHelper
    private lateinit var chipGroup: ChipGroup
    private lateinit var recyclerView: RecyclerView
    /**
     * allRecords holds every loaded record and filteredRecords holds the rows on screen; loading
     * and filtering replace them, while deletion and undo edit them in place.
     */
    private var allRecords: MutableList<OilChangeRecord> = mutableListOf()
    private var filteredRecords: MutableList<OilChangeRecord> = mutableListOf()
    /**
     * dateFormat parses the stored year-month-day changeDate, and displayDateFormat writes it back
     * as day/month/year for the row.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    private val displayDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale("en"))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_records)
        dbHelper = DatabaseHelper(this)

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = "📋 الأرشيف"
        }
        toolbar.setNavigationOnClickListener { finish() }

        chipGroup = findViewById(R.id.chipGroup)
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)

        // Must run after chipGroup and recyclerView are assigned, because the code that follows
        // loading touches both.
        loadData()
    }

    private fun loadData() {
        // The coroutine belongs to lifecycleScope, so it is cancelled if the activity is destroyed
        // before loading finishes.
        lifecycleScope.launch {
            allRecords = dbHelper.getAllRecords().toMutableList()
            // A separate copy, so removeAt on filteredRecords never shifts allRecords.
            filteredRecords = allRecords.toMutableList()
            withContext(Dispatchers.Main) {
                setupChips()
                setupAdapter()
            }
        }
    }

    private fun setupChips() {
        // Duplicates collapse and names are sorted, so names B, A, B give two chips, A then B.
        val carNames = allRecords.map { it.carName }.distinct().sorted()

        carNames.forEach { carName ->
            val chip = Chip(this).apply {
                text = carName
                isCheckable = true
                setChipBackgroundColorResource(android.R.color.transparent)
                setTextColor(ContextCompat.getColorStateList(this@RecordsActivity, R.color.text_primary))

                // A car chip acts only when it becomes checked; the group listener below handles
                // the case where no chip is left checked.
                setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) filterByCar(carName)
                }
            }
            chipGroup.addView(chip)
        }

        chipGroup.setOnCheckedStateChangeListener { _, _ ->
            val checkedId = chipGroup.checkedChipId
            // The "All" chip, or no chip once the selected one is unchecked, resets the list. Car
            // chips filter through their own listeners.
            if (checkedId == R.id.chipAll || checkedId == View.NO_ID) {
                filteredRecords = allRecords.toMutableList()
                refreshList()
            }
        }
    }

    private fun filterByCar(carName: String) {
        // Filters from allRecords, not from the current view, so moving from one car to another
        // works; a car with no records gives an empty list.
        filteredRecords = allRecords.filter { it.carName == carName }.toMutableList()
        refreshList()
    }

    private fun refreshList() {
        // A full refresh is needed because the whole filteredRecords list was swapped. The adapter
        // reads the field on each call and so sees the new list. If the adapter is not yet
        // attached, the call does nothing.
        recyclerView.adapter?.notifyDataSetChanged()
    }

    private fun setupAdapter() {
        recyclerView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = filteredRecords.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_record, parent, false)
                return object : RecyclerView.ViewHolder(view) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val record = filteredRecords[position]
                val view = holder.itemView
                view.findViewById<TextView>(R.id.tvCarName).text = "🚗 ${record.carName}"
                // "%,d" groups thousands by the default locale, so 12345 becomes 12,345 under
                // English.
                view.findViewById<TextView>(R.id.tvMileage).text = "📏 ${"%,d".format(record.mileage)} كم"
                
                // If parsing throws, or yields null and trips the !!, the raw stored string is
                // shown unchanged.
                val displayDate = try {
                    displayDateFormat.format(dateFormat.parse(record.changeDate)!!)
                } catch (e: Exception) {
                    record.changeDate
                }
                view.findViewById<TextView>(R.id.tvDate).text = "📅 $displayDate"
                view.findViewById<TextView>(R.id.tvOilType).text = "🛢️ ${record.oilType}"

                val btnDelete = view.findViewById<ImageButton>(R.id.btnDelete)
                view.findViewById<ImageButton>(R.id.btnEdit).visibility = View.GONE
                btnDelete.setOnClickListener {
                    // The position is read at click time rather than captured from the bind,
                    // because earlier removals shift rows without rebinding them.
                    val pos = holder.adapterPosition
                    if (pos != RecyclerView.NO_POSITION) deleteRecord(pos)
                }
            }
        }

        // Drag flags are 0 and onMove returns false, so rows cannot be reordered; a swipe in
        // either direction deletes.
        val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
            0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

            override fun onMove(rv: RecyclerView, vh: RecyclerView.ViewHolder, t: RecyclerView.ViewHolder) = false

            override fun onSwiped(vh: RecyclerView.ViewHolder, dir: Int) {
                val pos = vh.adapterPosition
                if (pos == RecyclerView.NO_POSITION) return
                deleteRecord(pos)
            }

            override fun onChildDraw(c: Canvas, rv: RecyclerView, vh: RecyclerView.ViewHolder,
                dX: Float, dY: Float, st: Int, active: Boolean) {
                // Paints only while swiping. A positive dX means a swipe to the right, so the red
                // strip runs from the left edge, and dX = 120 covers left to left+120. A negative
                // dX fills from right+dX to the right edge. The icon sits 48 px in from that edge
                // and is centred vertically: a 200 px row with a 48 px icon puts its top at
                // top+76.
                if (st == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    val iv = vh.itemView
                    val icon = ContextCompat.getDrawable(this@RecordsActivity, R.drawable.ic_delete)!!
                    val bg = android.graphics.drawable.ColorDrawable(
                        ContextCompat.getColor(this@RecordsActivity, R.color.status_error))
                    if (dX > 0) {
                        bg.setBounds(iv.left, iv.top, iv.left + dX.toInt(), iv.bottom)
                    } else {
                        bg.setBounds(iv.right + dX.toInt(), iv.top, iv.right, iv.bottom)
                    }
                    bg.draw(c)
                    val iconHeight = icon.intrinsicHeight
                    val iconTop = iv.top + (iv.height - iconHeight) / 2
                    val iconBottom = iconTop + iconHeight
                    if (dX > 0) {
                        val iconLeft = iv.left + 48
                        icon.setBounds(iconLeft, iconTop, iconLeft + icon.intrinsicWidth, iconBottom)
                    } else {
                        val iconRight = iv.right - 48
                        icon.setBounds(iconRight - icon.intrinsicWidth, iconTop, iconRight, iconBottom)
                    }
                    icon.setTint(ContextCompat.getColor(this@RecordsActivity, R.color.white))
                    icon.draw(c)
                }
                // The default drawing then translates the row itself over the painted background.
                super.onChildDraw(c, rv, vh, dX, dY, st, active)
            }
        })
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    private fun deleteRecord(pos: Int) {
        // Taken before removal, because undo needs the record and its original index in
        // allRecords.
        val record = filteredRecords[pos]
        // A snapshot of the visible list before the removal, so undo restores the exact previous
        // order.
        val originalList = filteredRecords.toMutableList()
        val allPos = allRecords.indexOf(record)
        filteredRecords.removeAt(pos)
        allRecords.remove(record)
        // notifyItemRemoved animates just this row, and later rows shift up by one position.
        recyclerView.adapter?.notifyItemRemoved(pos)

        Snackbar.make(findViewById(android.R.id.content),
            "🗑️ تم الحذف", Snackbar.LENGTH_LONG)
            .setAction("تراجع") {
                // Undo replaces the visible list with the snapshot and then reinserts the record
                // into allRecords.
                filteredRecords.clear()
                filteredRecords.addAll(originalList)
                // allPos is the record's index in allRecords before the removal. Capping keeps the
                // insert valid: index 5 with 3 records inserts at index 3, the end.
                allRecords.add(allPos.coerceAtMost(allRecords.size), record)
                recyclerView.adapter?.notifyDataSetChanged()
                Snackbar.make(findViewById(android.R.id.content),
                    "✅ تم استعادة السجل", Snackbar.LENGTH_SHORT).show()
            }
            .setActionTextColor(ContextCompat.getColor(this@RecordsActivity, R.color.status_info))
            .show()

        // The record is removed from the database only if it was not restored in time.
        // NonCancellable lets the delete run even if the screen is destroyed during the wait.
        lifecycleScope.launch(NonCancellable) {
            // After the wait, membership in allRecords decides the outcome: if undo put the record
            // back, the database row is kept.
            delay(5000)
            if (!allRecords.contains(record)) {
                // Deletes by the record's id.
                dbHelper.deleteRecord(record.id)
            }
        }
    }
}
