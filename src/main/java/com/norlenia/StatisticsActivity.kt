/*
 * Builds a statistics screen by reading every record through DatabaseHelper inside lifecycleScope
 * and writing three KPIs into text views: record count, number of distinct car names and total
 * cost. It also lists the five most frequent service locations. The toolbar's back arrow finishes
 * the activity. onCreate must assign dbHelper before loadData runs.
 */
package com.norlenia

import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StatisticsActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before loadData uses it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dbHelper: DatabaseHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_statistics)

        dbHelper = DatabaseHelper(this)

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = "📊 لوحة القيادة"
        }
        toolbar.setNavigationOnClickListener { finish() }

        // Runs last, after the layout, toolbar and dbHelper are ready.
        loadData()
    }

    private fun loadData() {
        lifecycleScope.launch {
            val records = dbHelper.getAllRecords()

            withContext(Dispatchers.Main) {
                // Update KPI
                findViewById<TextView>(R.id.tvKpiRecords).text = records.size.toString()
                // Counts unique carName values, so three records for two cars show 2.
                findViewById<TextView>(R.id.tvKpiCars).text =
                    records.map { it.carName }.distinct().size.toString()
                val totalCost = records.sumOf { it.cost }
                // "%,.0f" groups thousands by the default locale and rounds away decimals, so
                // 12345.6 shows as "12,346".
                findViewById<TextView>(R.id.tvKpiCost).text =
                    String.format("%,.0f", totalCost)

                // Top locations
                val locList = findViewById<LinearLayout>(R.id.locationsList)
                // Clearing the old rows first keeps a repeated load from listing locations twice.
                locList.removeAllViews()
                // Drops blank locations, counts records per location and sorts high to low.
                // sortedByDescending is stable, so tied counts keep groupBy's first-seen order
                // before take(5).
                val topLocations = records
                    .filter { it.serviceLocation.isNotEmpty() }
                    .groupBy { it.serviceLocation }
                    .mapValues { it.value.size }
                    .entries.sortedByDescending { it.value }
                    .take(5)

                // Empty both when there are no records and when no record has a location.
                if (topLocations.isEmpty()) {
                    val tv = TextView(this@StatisticsActivity).apply {
                        text = "لا توجد بيانات كافية بعد"
                        textSize = 13f
                        setTextColor(getColor(R.color.text_secondary))
                        gravity = Gravity.CENTER
                    }
                    locList.addView(tv)
                } else {
                    topLocations.forEach { (loc, count) ->
                        val tv = TextView(this@StatisticsActivity).apply {
                            text = "• $loc — $count مرات"
                            textSize = 13f
                            setTextColor(getColor(R.color.text_secondary))
                            // These padding values are raw pixels, not dp.
                            setPadding(0, 4, 0, 4)
                        }
                        locList.addView(tv)
                    }
                }
            }
        }
    }
}
