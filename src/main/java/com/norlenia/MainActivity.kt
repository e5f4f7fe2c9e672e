/*
 * Shows the oil-change records in a list with a statistics summary, and lets the user add, edit,
 * delete with undo, search, sort, export the data to a JSON file and import one. The full set read
 * from DatabaseHelper lives in all, and applySort builds the shown list records from it with the
 * current search text and sort mode. Every change to all is followed by applySort or loadData, so
 * the adapter, the empty view and the statistics stay in step. Deletes remove the record from both
 * lists at once but reach the database only after a delay, so an undo can restore the snapshot
 * first. Imports come from the file picker or a VIEW intent; they are counted and confirmed before
 * performImport writes them.
 */
package com.norlenia

import android.app.DatePickerDialog
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.JsonSyntaxException
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Main activity for Oil Tracker application.
 * Handles list display, CRUD operations, search, sorting, export/import with coroutines.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var fabAdd: ExtendedFloatingActionButton
    private lateinit var emptyView: LinearLayout
    /**
     * loadData shows exactly one of progressBar, mainContent and errorLayout: the indicator while
     * reading, the content after success, and the error layout with its retry button after a
     * failure.
     */
    internal lateinit var errorLayout: LinearLayout
    internal lateinit var progressBar: CircularProgressIndicator
    internal lateinit var mainContent: View
    private lateinit var btnRetry: MaterialButton
    private lateinit var btnAddFirstRecord: MaterialButton
    private lateinit var btnViewStats: MaterialButton
    
    // Statistics views
    private lateinit var tvTotalChanges: TextView
    private lateinit var tvAvgDistance: TextView
    private lateinit var tvNextChange: TextView
    private lateinit var tvTotalCost: TextView
    /**
     * Filled by updateStatistics with the kilometres left before the estimated next change,
     * measured against one average interval; hidden when no estimate can be made.
     */
    private lateinit var progressNextChange: ProgressBar
    
    /**
     * Holds a reference to records, not a copy, so applySort and the delete paths change that list
     * in place and then notify the adapter.
     */
    internal lateinit var adapter: RecordsAdapter
    internal lateinit var dbHelper: DatabaseHelper
    /**
     * The shown list: all filtered by searchQuery and ordered by sortMode. Positions from the
     * adapter and from swipes index into this list, never into all.
     */
    internal val records = mutableListOf<OilChangeRecord>()
    /**
     * Stored dates use this pattern with an English locale so they keep Western digits whatever
     * the default locale is. The string order of yyyy-MM-dd also matches date order, which the
     * date sort and the per-car statistics rely on.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale("en"))
    /**
     * Used only for display; formatDate converts stored values to it.
     */
    private val displayDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale("en"))
    
    // Converts Arabic/Persian digits to Western Arabic digits (0-9)
    internal fun String.toWesternDigits(): String {
        // Maps each character in the two ten-character ranges to '0'..'9' by its offset from the
        // range start and leaves every other character alone, so U+0663 becomes '3'. The %,d and
        // %.2f formats use the default locale, which onCreate sets to Arabic, so numbers pass
        // through this before display.
        return this.map { char ->
            when (char) {
                in '\u0660'..'\u0669' -> '0' + (char - '\u0660')  // Arabic-Indic numerals
                in '\u06F0'..'\u06F9' -> '0' + (char - '\u06F0')  // Persian numerals
                else -> char
            }
        }.joinToString("")
    }
    
    /**
     * Trimmed text from the search view; empty means no filter. It is kept across reloads, so
     * loadData and undo reapply it.
     */
    private var searchQuery: String = ""

    /**
     * Every mode sorts descending. DATE_DESC is also the order in which computeDistance finds a
     * car's previous change; under the other modes it takes whichever same-car row sits below.
     */
    private enum class SortMode { DATE_DESC, MILEAGE_DESC, COST_DESC }
    private var sortMode: SortMode = SortMode.DATE_DESC

    /**
     * The full set as last read from the database, minus records that were deleted and not yet
     * undone. Undo and the delayed delete both test membership here by equals.
     */
    private val all = mutableListOf<OilChangeRecord>()

    companion object {
        // Links the picker launched by importData to the result handled in onActivityResult.
        const val REQ_IMPORT = 1002
        private const val UNDO_MS = 3000L

        /** EditRecordShowListener's step: the positive button saves through EditRecordClickListener. */
        fun onRecordDialogShown(dialog: AlertDialog, dateInput: TextInputEditText, mileageInput: TextInputEditText,
            costInput: TextInputEditText, litersInput: TextInputEditText, activity: MainActivity, record: OilChangeRecord,
            typeInput: AutoCompleteTextView, nextMileageInput: TextInputEditText, nextDateInput: TextInputEditText,
            noteInput: TextInputEditText, shopInput: TextInputEditText, isNew: Boolean, position: Int,
            dialogInterface: DialogInterface?) {
            // Setting the listener after show replaces the one AlertDialog would install, so
            // rejected input leaves the dialog open instead of closing it.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(EditRecordClickListener(dateInput,
                mileageInput, costInput, litersInput, activity, record, typeInput, nextMileageInput, nextDateInput,
                noteInput, shopInput, isNew, position, dialog))
        }

        /** EditRecordClickListener's step; the record has no liters or next-mileage field to fill. */
        fun saveRecordFromDialog(dateInput: TextInputEditText, mileageInput: TextInputEditText,
            costInput: TextInputEditText, litersInput: TextInputEditText, activity: MainActivity, record: OilChangeRecord,
            typeInput: AutoCompleteTextView, nextMileageInput: TextInputEditText, nextDateInput: TextInputEditText,
            noteInput: TextInputEditText, shopInput: TextInputEditText, isNew: Boolean, position: Int,
            dialog: AlertDialog, v: View?) {
            // A blank or non-numeric mileage becomes 0 and is rejected just below; an unparseable
            // cost becomes 0.0 and is kept. Only the listed fields change, and the id and the rest
            // come from record.
            val rec = record.copy(mileage = mileageInput.text.toString().trim().toIntOrNull() ?: 0,
                oilType = typeInput.text.toString().trim(), changeDate = dateInput.text.toString().trim(),
                nextChangeDate = nextDateInput.text.toString().trim(), cost = costInput.text.toString().toDoubleOrNull() ?: 0.0,
                serviceLocation = shopInput.text.toString().trim(), notes = noteInput.text.toString().trim())
            if (rec.mileage <= 0) { activity.showSnackbar("⚠️ رقم العداد يجب أن يكون أكبر من صفر"); return }
            // The dialog closes right after the save is launched, without waiting for it to
            // finish; a rejected mileage returns before this point and keeps the dialog open.
            activity.lifecycleScope.launch { activity.saveRecordInBackground(!isNew, rec, position) }
            dialog.dismiss()
        }
    }

    /**
     * Setup runs in this order: locale, layout, toolbar, drawer, views, list, buttons, swipe,
     * load, then the intent. initViews must come before setupRecyclerView and loadData, because
     * they use the views and the dbHelper it assigns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Force Arabic locale
        val arabicLocale = Locale("ar")
        // The locale changes before setContentView so the layout inflates right-to-left with the
        // Arabic configuration. Locale.setDefault also makes later String.format calls use Arabic
        // formatting.
        Locale.setDefault(arabicLocale)
        val config = resources.configuration
        config.setLocale(arabicLocale)
        config.setLayoutDirection(arabicLocale)
        resources.updateConfiguration(config, resources.displayMetrics)
        
        setContentView(R.layout.activity_main)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.title = "🛢️ مراقب الزيت"

        setupDrawer()
        initViews()
        setupRecyclerView()
        setupExportImport()
        setupSwipeToDelete()
        loadData()
        
        // Handle VIEW intent
        handleIncomingIntent(intent)
    }

    /**
     * Wires the toolbar's navigation icon to open the drawer and maps drawer items to other
     * screens.
     */
    private fun setupDrawer() {
        val drawerLayout = findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawerLayout)
        val navView = findViewById<com.google.android.material.navigation.NavigationView>(R.id.navView)
        val toolbar = findViewById<com.google.android.material.appbar.MaterialToolbar>(R.id.toolbar)
        
        // Setup hamburger menu navigation icon
        toolbar.setNavigationOnClickListener {
            drawerLayout.openDrawer(androidx.core.view.GravityCompat.START)
        }
        
        // Navigation menu item clicks
        navView.setNavigationItemSelectedListener { menuItem ->
            drawerLayout.closeDrawers()
            
            when (menuItem.itemId) {
                // Both items lead to RecordsActivity.
                R.id.nav_cars, R.id.nav_records -> {
                    startActivity(Intent(this, RecordsActivity::class.java))
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }
                R.id.nav_statistics -> {
                    startActivity(Intent(this, StatisticsActivity::class.java))
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }
                R.id.nav_settings -> {
                    startActivity(Intent(this, SettingsActivity::class.java))
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }
                R.id.nav_about -> {
                    startActivity(Intent(this, AboutActivity::class.java))
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }
            }
            // Returning true marks the tapped item as selected; an item not listed is also
            // accepted but opens nothing.
            true
        }
    }

    // Records changed on another screen (add, archive, settings) show on return; onCreate loads the first time
    override fun onRestart() { super.onRestart(); loadData() }
    
    // Handle a new intent delivered to the running activity
    override fun onNewIntent(intent: Intent?) {
        // Covers a file opened while the activity is already running, and handleIncomingIntent
        // covers the launch intent. Both pass a VIEW URI to importFromUri, which asks before
        // writing anything.
        super.onNewIntent(intent)
        intent?.let {
            if (it.action == Intent.ACTION_VIEW) {
                it.data?.let { uri -> importFromUri(uri) }
            }
        }
    }
    
    // Handle incoming intent (file open or normal launch)
    private fun handleIncomingIntent(intent: Intent) {
        if (intent.action == Intent.ACTION_VIEW) {
            intent.data?.let { uri ->
                importFromUri(uri)
            }
        }
    }

    /**
     * Besides binding views, this creates dbHelper, so it exists before loadData runs in onCreate.
     * Both add buttons and the stats button open other screens, and retry reruns loadData.
     */
    private fun initViews() {
        recyclerView = findViewById(R.id.recyclerView)
        fabAdd = findViewById(R.id.fabAdd)
        emptyView = findViewById(R.id.emptyView)
        errorLayout = findViewById(R.id.errorLayout)
        progressBar = findViewById(R.id.progressBar)
        mainContent = findViewById(R.id.mainContent)

        btnRetry = findViewById(R.id.btnRetry)
        btnAddFirstRecord = findViewById(R.id.btnAddFirstRecord)
        btnViewStats = findViewById(R.id.btnViewStats)
        
        // Statistics
        tvTotalChanges = findViewById(R.id.tvTotalChanges)
        tvAvgDistance = findViewById(R.id.tvAvgDistance)
        tvNextChange = findViewById(R.id.tvNextChange)
        tvTotalCost = findViewById(R.id.tvTotalCost)
        progressNextChange = findViewById(R.id.progressNextChange)

        dbHelper = DatabaseHelper(this)

        fabAdd.setOnClickListener {
            startActivity(Intent(this, AddRecordActivity::class.java))
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }

        btnRetry.setOnClickListener {
            loadData()
        }

        btnAddFirstRecord.setOnClickListener {
            startActivity(Intent(this, AddRecordActivity::class.java))
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
        
        btnViewStats.setOnClickListener {
            startActivity(Intent(this, RecordsActivity::class.java))
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    /**
     * The edit and delete callbacks receive positions in records.
     */
    private fun setupRecyclerView() {
        adapter = RecordsAdapter(records,
            onEdit = { pos -> showAddEditDialog(pos) },
            onDelete = { pos -> deleteRecordWithUndo(pos) }
        )
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    private fun setupSwipeToDelete() {
        // Swipes in either direction delete. Dragging to reorder is off: no drag directions are
        // given and onMove returns false.
        val cb = object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
            override fun onMove(rv: RecyclerView, vh: RecyclerView.ViewHolder, t: RecyclerView.ViewHolder) = false
            override fun onSwiped(vh: RecyclerView.ViewHolder, dir: Int) {
                // A holder that is detached or mid-update reports NO_POSITION, and such a swipe is
                // ignored.
                val pos = vh.adapterPosition
                if (pos == RecyclerView.NO_POSITION) return
                val rec = records[pos]
                // Copied before the removal; the undo action restores this copy whole.
                val orig = all.toMutableList()
                // The record leaves both lists now, but its database row stays until the delayed
                // delete below.
                records.removeAt(pos); all.remove(rec)
                // The removal animates through notifyItemRemoved instead of a full rebuild, and
                // the empty view and statistics are recomputed from the shortened list.
                adapter.notifyItemRemoved(pos); updateEmptyView(); updateStatistics()
                showSnackbar("🗑️ تم الحذف", Snackbar.LENGTH_LONG).setAction("تراجع") {
                    // Undo restores the full set from the snapshot taken before removal, and the
                    // shown list is rebuilt from it with the current search and sort.
                    all.clear(); all.addAll(orig); applySort()
                    showSnackbar("✅ تم استعادة السجل")
                }.setActionTextColor(ContextCompat.getColor(this@MainActivity, R.color.status_info)).show()
                // NonCancellable lets the delete run even if the screen is destroyed during the wait.
                lifecycleScope.launch(NonCancellable) {
                    // The database row is deleted only after this wait, and only if the record is
                    // still absent from the full set, judged by equals. An undo in the meantime
                    // puts it back and so cancels the delete, whatever the search then hides.
                    delay(5750L)
                    if (!all.contains(rec)) {
                        try {
                            // If this throws, the row stays in the database and comes back on the
                            // next loadData.
                            dbHelper.deleteRecord(rec.id)
                        } catch (e: Exception) {
                            // Ignore deletion errors
                        }
                    }
                }
            }
            // Paints behind the row only while it is being swiped: a strip in the error colour
            // over the uncovered part, with a white delete icon on it.
            override fun onChildDraw(c: Canvas, rv: RecyclerView, vh: RecyclerView.ViewHolder, dX: Float, dY: Float, st: Int, active: Boolean) {
                if (st == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    val iv = vh.itemView
                    val icon = ContextCompat.getDrawable(this@MainActivity, R.drawable.ic_delete)!!
                    val bg = ColorDrawable(ContextCompat.getColor(this@MainActivity, R.color.status_error))
                    // A positive dX means a right swipe, so the strip grows from the left edge; a
                    // negative dX grows it from the right edge. For dX = -300 on a row spanning
                    // 0..1080, the strip covers 780..1080.
                    if (dX > 0) bg.setBounds(iv.left, iv.top, iv.left + dX.toInt(), iv.bottom)
                    else bg.setBounds(iv.right + dX.toInt(), iv.top, iv.right, iv.bottom)
                    bg.draw(c)
                    // Centres the icon vertically: a 200-pixel row with a 48-pixel icon gives m =
                    // 76, so the icon spans top+76 to top+124. The 48 inset on the next lines is
                    // in raw pixels.
                    val m = (iv.height - icon.intrinsicHeight) / 2; val t = iv.top + m; val b = t + icon.intrinsicHeight
                    if (dX > 0) { val l = iv.left + 48; icon.setBounds(l, t, l + icon.intrinsicWidth, b) }
                    else { val r = iv.right - 48; icon.setBounds(r - icon.intrinsicWidth, t, r, b) }
                    icon.setTint(ContextCompat.getColor(this@MainActivity, R.color.white)); icon.draw(c)
                }
                // Called last so the moved row is drawn over the background just painted.
                super.onChildDraw(c, rv, vh, dX, dY, st, active)
            }
        }
        ItemTouchHelper(cb).attachToRecyclerView(recyclerView)
    }

    /**
     * The nullable call means a layout without these buttons just leaves export and import
     * unwired.
     */
    private fun setupExportImport() {
        findViewById<ImageButton>(R.id.btnExport)?.setOnClickListener { exportData() }
        findViewById<ImageButton>(R.id.btnImport)?.setOnClickListener { importData() }
    }

    /**
     * Reloads all from the database, then applySort rebuilds the shown list, the adapter, the
     * empty view and the statistics. It runs on start, on restart, on retry and after saves.
     */
    internal fun loadData() {
        lifecycleScope.launch {
            progressBar.visibility = View.VISIBLE; mainContent.visibility = View.GONE
            errorLayout.visibility = View.GONE; emptyView.visibility = View.GONE
            try {
                // A throw from the read lands in the catch, which shows errorLayout; its retry
                // button calls loadData again.
                all.clear(); all.addAll(dbHelper.getAllRecords())
                // The shown list keeps the current search and sort.
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE; mainContent.visibility = View.VISIBLE
                    applySort()
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { progressBar.visibility = View.GONE; errorLayout.visibility = View.VISIBLE }
            }
        }
    }

    /**
     * Goes by the shown list, so a search that matches nothing also shows the empty view.
     */
    internal fun updateEmptyView() {
        if (records.isEmpty()) { emptyView.visibility = View.VISIBLE; recyclerView.visibility = View.GONE }
        else { emptyView.visibility = View.GONE; recyclerView.visibility = View.VISIBLE }
    }

    /**
     * pos -1, the default, opens an empty form for a new record. pos >= 0 edits records[pos] and
     * keeps its id, so saveRecord updates the row instead of inserting one.
     */
    private fun showAddEditDialog(pos: Int = -1) {
        val isEdit = pos >= 0; val rec = if (isEdit) records[pos] else null
        val d = layoutInflater.inflate(R.layout.dialog_add_record, null)
        val carNameInput = d.findViewById<TextInputEditText>(R.id.etCarName)
        val mileageInput = d.findViewById<TextInputEditText>(R.id.etMileage)
        val oilTypeInput = d.findViewById<TextInputEditText>(R.id.etOilType)
        val brandInput = d.findViewById<android.widget.AutoCompleteTextView>(R.id.spOilBrand)
        val dateInput = d.findViewById<TextInputEditText>(R.id.etChangeDate)
        val nextDateInput = d.findViewById<TextInputEditText>(R.id.etNextChangeDate)
        val costInput = d.findViewById<TextInputEditText>(R.id.etCost)
        val locationInput = d.findViewById<TextInputEditText>(R.id.etServiceLocation)
        val notesInput = d.findViewById<TextInputEditText>(R.id.etNotes)
        val brands = resources.getStringArray(R.array.oil_brands)
        brandInput.setAdapter(ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, brands))
        // Fills the car name with the first stored distinct name only if the field is still empty
        // when the names arrive. An edited record ends with its own name, and text typed in the
        // meantime is kept.
        lifecycleScope.launch { val names = dbHelper.getDistinctCarNames()
            withContext(Dispatchers.Main) { if (carNameInput.text.isNullOrEmpty() && names.isNotEmpty()) carNameInput.setText(names.first()) } }
        if (isEdit && rec != null) { carNameInput.setText(rec.carName); mileageInput.setText(rec.mileage.toString()); oilTypeInput.setText(rec.oilType)
            dateInput.setText(rec.changeDate); nextDateInput.setText(rec.nextChangeDate); costInput.setText(if (rec.cost > 0) rec.cost.toString() else "")
            locationInput.setText(rec.serviceLocation); notesInput.setText(rec.notes); brandInput.setText(rec.oilBrand, false) }
        else { dateInput.setText(dateFormat.format(Date())); val cal = Calendar.getInstance(); cal.add(Calendar.MONTH, 3)
            nextDateInput.setText(dateFormat.format(cal.time)); brandInput.setText(brands[0], false) }
        // The picker opens on today's date, not on the field's current value, and writes the
        // chosen date as yyyy-MM-dd.
        dateInput.setOnClickListener { showDatePicker { dateInput.setText(it) } }
        nextDateInput.setOnClickListener { showDatePicker { nextDateInput.setText(it) } }
        // The positive button gets a null listener here and its real one in setOnShowListener, so
        // failed checks do not close the dialog.
        val dialog = AlertDialog.Builder(this).setTitle(if (isEdit) "✏️ تعديل السجل" else "➕ إضافة سجل جديد").setView(d)
            .setPositiveButton("حفظ", null).setNegativeButton("إلغاء", null).create()
        dialog.setOnShowListener { dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val cn = carNameInput.text.toString().trim(); val ms = mileageInput.text.toString().trim(); val ot = oilTypeInput.text.toString().trim(); val cd = dateInput.text.toString().trim()
            // Car name, mileage, oil type and date are required; next date, cost, place and notes
            // may be blank.
            if (cn.isNotEmpty() && ms.isNotEmpty() && ot.isNotEmpty() && cd.isNotEmpty()) {
                // Editing reuses the record's id, while a new record gets a random UUID. The brand
                // is taken as typed, untrimmed, and need not be an entry of the array.
                val nr = OilChangeRecord(id = rec?.id ?: UUID.randomUUID().toString(), carName = cn, mileage = ms.toIntOrNull() ?: 0,
                    oilType = ot, oilBrand = brandInput.text.toString(), changeDate = cd, nextChangeDate = nextDateInput.text.toString().trim(),
                    cost = costInput.text.toString().toDoubleOrNull() ?: 0.0, serviceLocation = locationInput.text.toString().trim(), notes = notesInput.text.toString().trim())
                // Returns from the click listener only, so the dialog stays up with the warning.
                if (nr.mileage <= 0) { showSnackbar("⚠️ رقم العداد يجب أن يكون أكبر من صفر"); return@setOnClickListener }
                saveRecord(nr, isEdit, pos); dialog.dismiss()
            } else showSnackbar("⚠️ يرجى ملء الحقول المطلوبة")
        } }; dialog.show()
    }

    /**
     * Writes the record and then reloads everything, so the edited row lands wherever the current
     * sort and search place it.
     */
    private fun saveRecord(rec: OilChangeRecord, isEdit: Boolean, pos: Int) { lifecycleScope.launch {
        if (isEdit) dbHelper.updateRecord(rec) else dbHelper.insertRecord(rec)
        withContext(Dispatchers.Main) { loadData() } } }
    /**
     * Same flow as a swipe delete, started from the row's delete button. Both lists lose the
     * record now, and undo from the snackbar restores the snapshot and reapplies search and sort.
     * The database row is deleted only after the wait, and only if the record is still absent.
     */
    private fun deleteRecordWithUndo(pos: Int) {
        val rec = records[pos]; val orig = all.toMutableList()
        records.removeAt(pos); all.remove(rec); adapter.notifyItemRemoved(pos); updateEmptyView(); updateStatistics()
        showSnackbar("🗑️ تم حذف السجل", Snackbar.LENGTH_LONG).setAction("تراجع") {
            all.clear(); all.addAll(orig); applySort()
            showSnackbar("✅ تم استعادة السجل")
        }.setActionTextColor(ContextCompat.getColor(this, R.color.status_info)).show()
        lifecycleScope.launch(NonCancellable) { 
            // The wait gives the undo action time to be used before anything reaches the database.
            delay(5750L)
            if (!all.contains(rec)) {
                try {
                    dbHelper.deleteRecord(rec.id)
                } catch (e: Exception) {
                    // Ignore deletion errors
                }
            }
        }
    }

    /**
     * Every figure comes from the shown list, so an active search narrows them. This runs after
     * each rebuild of records and after each removal from it.
     */
    internal fun updateStatistics() {
        val totalChanges = records.size
        tvTotalChanges.text = "📊 ${totalChanges.toString().toWesternDigits()}"
        if (records.isEmpty()) {
            tvAvgDistance.text = "🚗 0 كم"; tvNextChange.text = "📅 غير محدد"; tvTotalCost.text = "💰 0 ريال"
            progressNextChange.visibility = View.GONE; return
        }
        // Collects, for each car separately, the positive mileage steps between consecutive
        // changes in date order. One car at 10,000, 15,000 and 19,000 km gives 5,000 and 4,000; a
        // reading lower than or equal to the previous one is skipped.
        val ds = mutableListOf<Int>(); records.groupBy { it.carName }.values.forEach { cr ->
            val s = cr.sortedBy { it.changeDate }; for (i in 1 until s.size) { val d = s[i].mileage - s[i-1].mileage; if (d > 0) ds.add(d) } }
        // The average is truncated to Int, so 5,000 and 4,000 give 4,500. With no steps it is 0,
        // which also turns off the next-change estimate below.
        val ad = if (ds.isNotEmpty()) ds.average().toInt() else 0; tvAvgDistance.text = "🚗 ${"%,d".format(ad).toWesternDigits()} كم"
        // The estimate starts from the highest reading across all cars, not from each car
        // separately.
        val last = records.maxByOrNull { it.mileage }
        // nm is the reading at which the change is due, and est assumes 50 km per day since that
        // record's change, so rem = ad - days*50. With ad 4,500, last at 19,000 and 40 days, nm is
        // 23,500, est is 21,000 and rem is 2,500.
        if (last != null && ad > 0) { val nm = last.mileage + ad; val est = last.mileage + (last.getDaysSinceChange() * 50); val rem = nm - est
            // The bar's range is one average interval; rem is capped at that range and floored at
            // 0.
            progressNextChange.visibility = View.VISIBLE; progressNextChange.max = ad; progressNextChange.progress = if (rem > 0) rem.coerceAtMost(ad) else 0
            // rem at or below 0 shows the overdue label in the error colour; in the example that
            // happens at 90 days or more.
            if (rem <= 0) { tvNextChange.text = "📅 متجاوز"; progressNextChange.progressTintList = ContextCompat.getColorStateList(this, R.color.status_error) }
            else { tvNextChange.text = "📅 ${"%,d".format(nm).toWesternDigits()} كم"
                // The tint depends on what remains: above 2,000 km success, above 1,000 warning,
                // otherwise error. The example's 2,500 gets the success colour.
                progressNextChange.progressTintList = if (rem > 2000) ContextCompat.getColorStateList(this, R.color.status_success)
                    else if (rem > 1000) ContextCompat.getColorStateList(this, R.color.status_warning) else ContextCompat.getColorStateList(this, R.color.status_error)
            } } else { tvNextChange.text = "📅 غير محدد"; progressNextChange.visibility = View.GONE }
        // Sums every shown cost, zeros included, and displays the total with two decimals.
        val tc = records.sumOf { it.cost }; tvTotalCost.text = "💰 ${"%.2f".format(tc).toWesternDigits()} ريال"
    }

    /**
     * Writes the output of exportToJson to the public Downloads folder under a timestamped name
     * and then offers to share it. Before Android 10 it writes a File and shares it through the
     * packageName.fileprovider authority; from Android 10 it goes through MediaStore. Any
     * exception becomes a failure snackbar.
     */
    private fun exportData() {
        lifecycleScope.launch { try {
            val json = dbHelper.exportToJson()
            val fn = "oil_tracker_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())}.json"
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS); val f = File(dir, fn); f.writeText(json)
                val fileUri = FileProvider.getUriForFile(this@MainActivity, "$packageName.fileprovider", f)
                withContext(Dispatchers.Main) { shareFile(fileUri, fn) }
            } else {
                // The entry is inserted as pending, written, and then marked not pending, so other
                // apps see only the finished file.
                val cv = ContentValues().apply { put(MediaStore.MediaColumns.DISPLAY_NAME, fn); put(MediaStore.MediaColumns.MIME_TYPE, "application/json"); put(MediaStore.MediaColumns.IS_PENDING, 1) }
                val uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, cv)
                uri?.let { contentResolver.openOutputStream(it)?.use { out -> out.write(json.toByteArray()) }
                    cv.clear(); cv.put(MediaStore.MediaColumns.IS_PENDING, 0); contentResolver.update(it, cv, null, null) }
                // If MediaStore returns no URI, nothing is written and no dialog or message
                // appears.
                withContext(Dispatchers.Main) { if (uri != null) shareFile(uri, fn) }
            }
        } catch (e: Exception) { withContext(Dispatchers.Main) { showSnackbar("❌ فشل التصدير: ${e.message}") } } }
    }

    /**
     * Grants read access on the URI to whichever app receives the ACTION_SEND chosen here.
     * Declining only closes the dialog, and the file stays saved.
     */
    internal fun shareFile(uri: Uri, fn: String) {
        AlertDialog.Builder(this).setTitle("💾 تم التصدير بنجاح").setMessage("تم حفظ: $fn\n\nهل تريد مشاركته؟")
            .setPositiveButton("مشاركة") { _, _ -> val sendIntent = Intent(Intent.ACTION_SEND).apply { type = "application/json"; putExtra(Intent.EXTRA_STREAM, uri)
                putExtra(Intent.EXTRA_SUBJECT, "نسخة احتياطية - مراقب الزيت"); addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) }
                startActivity(Intent.createChooser(sendIntent, "مشاركة عبر")) }.setNegativeButton("لاحقاً", null).show()
    }

    /**
     * Lets the user pick a JSON or plain-text document; the result arrives in onActivityResult
     * under REQ_IMPORT. If no app handles the intent, the catch shows a snackbar.
     */
    private fun importData() { try { val i = Intent(Intent.ACTION_GET_CONTENT).apply { type = "*/*"; addCategory(Intent.CATEGORY_OPENABLE)
        putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("application/json", "text/plain")) }
        startActivityForResult(Intent.createChooser(i, "اختر ملف النسخة الاحتياطية"), REQ_IMPORT) }
    catch (e: Exception) { showSnackbar("❌ لا يوجد تطبيق لاختيار الملفات") } }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(rc: Int, res: Int, data: Intent?) { super.onActivityResult(rc, res, data)
        // Only a successful pick that carries a data URI goes on to import; cancelling does
        // nothing.
        if (rc == REQ_IMPORT && res == RESULT_OK) data?.data?.let { importFromUri(it) } }

    /**
     * Reads the whole stream and refuses more than 5,242,880 bytes (5 MiB). It parses the text
     * once, only to count records for the confirmation dialog, and leaves the write to
     * performImport with the raw text. A parse error shows the invalid-file message; any other
     * error, including an unreadable stream, shows the failure message.
     */
    private fun importFromUri(uri: Uri) { lifecycleScope.launch { try {
        val dialog = contentResolver.openInputStream(uri)?.use { s -> val b = s.readBytes()
            // String(b) decodes the bytes as UTF-8.
            if (b.size > 5_242_880) throw Exception("حجم كبير"); val json = String(b)
            val parsed = json.toOilChangeRecords()
            withContext(Dispatchers.Main) {
                AlertDialog.Builder(this@MainActivity).setTitle("📥 استيراد البيانات").setMessage("عدد السجلات: ${parsed.size}")
                    .setPositiveButton("استبدال الكل") { _, _ -> performImport(json, true) }
                    .setNeutralButton("دمج") { _, _ -> performImport(json, false) }
                    .setNegativeButton("إلغاء", null).show() } }
        // dialog holds the result of the use block, which is null only when openInputStream
        // returned null.
        if (dialog == null) throw Exception("لا يمكن قراءة الملف")
    } catch (e: JsonSyntaxException) { withContext(Dispatchers.Main) { showSnackbar("❌ ملف غير صالح") } }
    catch (e: Exception) { withContext(Dispatchers.Main) { showSnackbar("❌ فشل الاستيراد: ${e.message}") } } } }

    /**
     * replaceAll is true for the replace-all button and false for the merge button. finishImport
     * reloads the list after a successful write and reports the count, or the error.
     */
    internal fun performImport(json: String, replaceAll: Boolean) { lifecycleScope.launch {
        val result = dbHelper.importFromJson(json, replaceAll); withContext(Dispatchers.Main) { finishImport(result) } } }

    /**
     * The picker's month is zero-based, as Calendar.set expects, so it is passed through
     * unchanged.
     */
    private fun showDatePicker(cb: (String) -> Unit) { val cal = Calendar.getInstance()
        DatePickerDialog(this, { _, y, m, d -> cal.set(y, m, d); cb(dateFormat.format(cal.time)) },
            cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show() }

    /**
     * Anchored to the content root. The bar is shown before it is returned; callers that add an
     * action call show on it again.
     */
    internal fun showSnackbar(message: String, duration: Int = Snackbar.LENGTH_SHORT): Snackbar {
        val sb = Snackbar.make(findViewById(android.R.id.content), message, duration); sb.show(); return sb }

    /**
     * The search filters on every keystroke and on submit, and closing it resets the query to
     * empty. Returning false from the close listener lets SearchView run its default close
     * behaviour.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean { menuInflater.inflate(R.menu.main_menu, menu)
        val searchView = menu.findItem(R.id.action_search)?.actionView as? SearchView
        searchView?.queryHint = "ابحث عن سيارة، نوع زيت، مكان..."
        searchView?.setOnQueryTextListener(object: SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(q: String?): Boolean { filter(q.orEmpty()); return true }
            override fun onQueryTextChange(q: String?): Boolean { filter(q.orEmpty()); return true } })
        searchView?.setOnCloseListener { filter(""); false }; return true }

    /**
     * Each sort item checks itself, switches sortMode and rebuilds records, keeping the search
     * text.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.action_statistics -> { startActivity(Intent(this, StatisticsActivity::class.java))
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); true }
        R.id.action_about -> { startActivity(Intent(this, AboutActivity::class.java))
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); true }
        R.id.action_settings -> { startActivity(Intent(this, SettingsActivity::class.java))
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); true }
        R.id.action_sort_date -> { item.isChecked = true; sortMode = SortMode.DATE_DESC; applySort(); true }
        R.id.action_sort_mileage -> { item.isChecked = true; sortMode = SortMode.MILEAGE_DESC; applySort(); true }
        R.id.action_sort_cost -> { item.isChecked = true; sortMode = SortMode.COST_DESC; applySort(); true }
        else -> super.onOptionsItemSelected(item) }

    /**
     * Because of the trim, a query of only spaces clears the filter.
     */
    private fun filter(q: String) { searchQuery = q.trim(); applySort() }
    /**
     * Filters all case-insensitively on car name, oil type, brand, place and notes; mileage, dates
     * and cost are not searched. It then sorts by the mode and refills records in place before
     * refreshing the adapter, the empty view and the statistics. Dates sort as strings, which
     * matches date order for yyyy-MM-dd.
     */
    private fun applySort() { lifecycleScope.launch {
        val f = if (searchQuery.isEmpty()) all.toList() else all.filter { r ->
            listOf(r.carName, r.oilType, r.oilBrand, r.serviceLocation, r.notes).any { it.contains(searchQuery, true) } }
        val s = when (sortMode) { SortMode.DATE_DESC -> f.sortedByDescending { it.changeDate }
            SortMode.MILEAGE_DESC -> f.sortedByDescending { it.mileage }; SortMode.COST_DESC -> f.sortedByDescending { it.cost } }
        withContext(Dispatchers.Main) { records.clear(); records.addAll(s); adapter.notifyDataSetChanged(); updateEmptyView(); updateStatistics() }
    } }

    /**
     * An inner class, so it can use the activity's date formats, colours, toWesternDigits and
     * dialogs. It binds the list it is given, the activity's records, by reference.
     */
    inner class RecordsAdapter(
        private val records: List<OilChangeRecord>,
        private val onEdit: (Int) -> Unit,
        private val onDelete: (Int) -> Unit
    ) : RecyclerView.Adapter<RecordsAdapter.VH>() {

        inner class VH(view: View) : RecyclerView.ViewHolder(view) {
            val tvCarName: TextView = view.findViewById(R.id.tvCarName)
            val tvMileage: TextView = view.findViewById(R.id.tvMileage)
            val tvDate: TextView = view.findViewById(R.id.tvDate)
            val tvOilType: TextView = view.findViewById(R.id.tvOilType)
            val tvCost: TextView = view.findViewById(R.id.tvCost)
            val tvLocation: TextView = view.findViewById(R.id.tvLocation)
            val tvNotes: TextView = view.findViewById(R.id.tvNotes)
            val tvDistance: TextView = view.findViewById(R.id.tvDistance)
            val btnEdit: ImageButton = view.findViewById(R.id.btnEdit)
            val btnDelete: ImageButton = view.findViewById(R.id.btnDelete)
            val notesContainer: View = view.findViewById(R.id.notesContainer)
        }

        override fun onCreateViewHolder(p: ViewGroup, vt: Int): VH {
            val v = LayoutInflater.from(p.context).inflate(R.layout.item_record, p, false)
            return VH(v)
        }

        override fun getItemCount() = records.size

        /**
         * Each optional field is set both visible and hidden explicitly, because a recycled holder
         * keeps the visibility from its last row.
         */
        override fun onBindViewHolder(h: VH, pos: Int) {
            val r = records[pos]
            h.tvCarName.text = "🚗 ${r.carName}"
            h.tvMileage.text = "📏 ${"%,d".format(r.mileage).toWesternDigits()} كم"
            h.tvDate.text = "📅 ${formatDate(r.changeDate)}"
            // The brand is appended unless it is empty or equal to the one excluded literal.
            h.tvOilType.text = "🛢️ ${r.oilType}" + if (r.oilBrand.isNotEmpty() && r.oilBrand != "أخرى") " - ${r.oilBrand}" else ""

            // Cost display
            if (r.cost > 0) {
                h.tvCost.visibility = View.VISIBLE
                h.tvCost.text = "💰 ${"%.2f".format(r.cost).toWesternDigits()} ريال"
            } else {
                h.tvCost.visibility = View.GONE
            }

            // Location display
            if (r.serviceLocation.isNotEmpty()) {
                h.tvLocation.visibility = View.VISIBLE
                h.tvLocation.text = "📍 ${r.serviceLocation}"
            } else {
                h.tvLocation.visibility = View.GONE
            }

            // Notes display
            if (r.notes.isNotEmpty()) {
                h.notesContainer.visibility = View.VISIBLE
                h.tvNotes.text = r.notes
            } else {
                h.notesContainer.visibility = View.GONE
            }

            // Distance since last change
            val dist = computeDistance(pos)
            // A zero or negative difference, or no earlier record for the car, hides the label.
            // For example, 4,200 km gets the early wording in the warning colour.
            if (dist > 0) {
                h.tvDistance.visibility = View.VISIBLE
                
                // Text and color depend on the distance range:
                // < 3000 (too early), 3000-4999 (early),
                // 5000-15000 (normal), > 15000 (late)
                when {
                    dist < 3000 -> {
                        // Under 3000 km - too soon
                        h.tvDistance.text = "⚠️ ${"%,d".format(dist).toWesternDigits()} كم فقط!"
                        h.tvDistance.setTextColor(getColor(R.color.status_error))
                    }
                    dist in 3000..4999 -> {
                        h.tvDistance.text = "↔️ ${"%,d".format(dist).toWesternDigits()} كم من التغيير السابق"
                        // 3000-4999 km - early
                        h.tvDistance.setTextColor(getColor(R.color.status_warning))
                    }
                    dist in 5000..15000 -> {
                        h.tvDistance.text = "↔️ ${"%,d".format(dist).toWesternDigits()} كم من التغيير السابق"
                        // 5000-15000 km - normal range
                        h.tvDistance.setTextColor(getColor(R.color.status_success))
                    }
                    else -> { // dist > 15000
                        h.tvDistance.text = "⚠️ ${"%,d".format(dist).toWesternDigits()} كم (متأخر)"
                        // More than 15000 km - late
                        h.tvDistance.setTextColor(getColor(R.color.status_warning))
                    }
                }
            } else {
                h.tvDistance.visibility = View.GONE
            }

            // The position is read at click time, because the pos captured at bind time goes stale
            // after removals that do not rebind. The item tap instead captures the record itself.
            h.btnEdit.setOnClickListener { val p = h.adapterPosition; if (p != RecyclerView.NO_POSITION) onEdit(p) }
            h.btnDelete.setOnClickListener { val p = h.adapterPosition; if (p != RecyclerView.NO_POSITION) onDelete(p) }
            h.itemView.setOnClickListener { showRecordDetails(r) }
        }

        /**
         * Looks below pos in the shown list for the first row with the same car name and returns
         * the mileage difference. Under DATE_DESC that row is the previous change: rows at 20,000
         * and then 15,000 for one car give 5,000 for the first and 0 for the last, which has
         * nothing below it.
         */
        private fun computeDistance(pos: Int): Int {
            if (pos >= records.size) return 0
            val cur = records[pos]
            val prev = records.subList(pos + 1, records.size).find { it.carName == cur.carName }
            return if (prev != null) cur.mileage - prev.mileage else 0
        }

        /**
         * Turns a stored yyyy-MM-dd string into dd/MM/yyyy; a null parse or an exception returns
         * the input unchanged.
         */
        private fun formatDate(ds: String) = try {
            dateFormat.parse(ds)?.let { displayDateFormat.format(it) } ?: ds
        } catch (e: Exception) { ds }

        /**
         * The dialog always lists car, mileage, date and oil type, adds cost only when it is above
         * zero and notes only when present; brand and place are not included.
         */
        private fun showRecordDetails(r: OilChangeRecord) {
            val msg = buildString {
                appendLine("🚗 السيارة: ${r.carName}")
                appendLine("📏 العداد: ${"%,d".format(r.mileage).toWesternDigits()} كم")
                appendLine("📅 التاريخ: ${formatDate(r.changeDate)}")
                appendLine("🛢️ نوع الزيت: ${r.oilType}")
                if (r.cost > 0) {
                    appendLine("💰 التكلفة: ${"%.2f".format(r.cost).toWesternDigits()} ريال")
                }
                if (r.notes.isNotEmpty()) {
                    appendLine("\n📝 ملاحظات:")
                    appendLine(r.notes)
                }
            }

            AlertDialog.Builder(this@MainActivity)
                .setTitle("تفاصيل السجل")
                .setMessage(msg)
                .setPositiveButton("حسناً", null)
                .show()
        }
    }
}
