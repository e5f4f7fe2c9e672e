/*
 * Shows a form for entering one oil change record and saves it through DatabaseHelper. onCreate
 * creates the helper first, then each setup method wires one part of the form: dropdown
 * suggestions, a date field prefilled with today, mileage step buttons, an image picker whose
 * reply arrives in onActivityResult, and the save button. Saving reads every field and rejects the
 * form if any of the four required fields is blank. Otherwise it builds an OilChangeRecord with a
 * random id, inserts it inside the activity's lifecycle scope, then shows a toast and closes.
 */
package com.norlenia

import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AddRecordActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate before any setup method runs; setupDropdowns and the save handler both
     * read it, so moving the assignment later would throw on first access.
     */
    lateinit var dbHelper: DatabaseHelper
    /**
     * Assigned only from the picker's reply in onActivityResult, where the chosen image is also
     * shown as a preview.
     */
    private var imageUri: Uri? = null
    /**
     * The fixed English locale keeps the yyyy-MM-dd text in ASCII digits whatever the device
     * language is.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale("en"))
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_record)
        
        dbHelper = DatabaseHelper(this)
        
        setupToolbar()
        setupDropdowns()
        setupDatePicker()
        setupMileageButtons()
        setupImagePicker()
        setupSaveButton()
    }
    
    private fun setupToolbar() {
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = "🔧 ورشة العمل"
        }
        
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }
    
    private fun setupDropdowns() {
        // Runs in the activity's lifecycle scope, so the work is cancelled if the screen is
        // destroyed before the car names come back; the oil types and brands are fixed lists.
        lifecycleScope.launch {
            // Car names from database
            val carNames = dbHelper.getDistinctCarNames()
            val carAdapter = ArrayAdapter(this@AddRecordActivity, 
                android.R.layout.simple_dropdown_item_1line, carNames)
            findViewById<AutoCompleteTextView>(R.id.spCarName).setAdapter(carAdapter)
            
            // Oil types
            val oilTypes = listOf("5W-30", "5W-40", "10W-30", "10W-40", "15W-40", 
                                  "20W-50", "0W-20", "5W-20")
            val oilAdapter = ArrayAdapter(this@AddRecordActivity,
                android.R.layout.simple_dropdown_item_1line, oilTypes)
            findViewById<AutoCompleteTextView>(R.id.spOilType).setAdapter(oilAdapter)
            
            // Oil brands
            val brands = resources.getStringArray(R.array.oil_brands)
            val brandAdapter = ArrayAdapter(this@AddRecordActivity,
                android.R.layout.simple_dropdown_item_1line, brands.toList())
            findViewById<AutoCompleteTextView>(R.id.spOilBrand).setAdapter(brandAdapter)
        }
    }
    
    private fun setupDatePicker() {
        val etDate = findViewById<TextInputEditText>(R.id.etChangeDate)
        // Prefilling keeps the required date field filled unless the user clears it.
        etDate.setText(dateFormat.format(Date()))
        
        etDate.setOnClickListener {
            // A new Calendar on each click means the dialog always opens on today's date, not on
            // the date already in the field.
            val c = Calendar.getInstance()
            DatePickerDialog(this, { _, year, month, day ->
                c.set(year, month, day)
                etDate.setText(dateFormat.format(c.time))
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show()
        }
    }
    
    private fun setupMileageButtons() {
        val etMileage = findViewById<TextInputEditText>(R.id.etMileage)
        
        findViewById<MaterialButton>(R.id.btnPlus).setOnClickListener {
            // Empty or non-numeric text counts as 0, so the first press on an empty field gives
            // 1000.
            val current = etMileage.text.toString().toIntOrNull() ?: 0
            etMileage.setText((current + 1000).toString())
        }
        
        findViewById<MaterialButton>(R.id.btnMinus).setOnClickListener {
            // Unparsable text counts as 1000 so one press gives 0, and the result is clamped at 0,
            // e.g. 500 becomes 0 rather than -500.
            val current = etMileage.text.toString().toIntOrNull() ?: 1000
            val newValue = maxOf(0, current - 1000)
            etMileage.setText(newValue.toString())
        }
    }
    
    private fun setupImagePicker() {
        findViewById<MaterialButton>(R.id.btnPickImage).setOnClickListener {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            // Request code 1001 is what onActivityResult checks to recognise this picker's reply.
            startActivityForResult(intent, 1001)
        }
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or another request code leaves imageUri and the preview as they were.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            imageUri = data?.data
            imageUri?.let { uri ->
                findViewById<ImageView>(R.id.imgCar).apply {
                    setImageURI(uri)
                    visibility = View.VISIBLE
                }
            }
        }
    }
    
    private fun setupSaveButton() {
        findViewById<MaterialButton>(R.id.btnSave).setOnClickListener {
            val carName = findViewById<AutoCompleteTextView>(R.id.spCarName).text.toString().trim()
            val oilType = findViewById<AutoCompleteTextView>(R.id.spOilType).text.toString().trim()
            val mileage = findViewById<TextInputEditText>(R.id.etMileage).text.toString().trim()
            val oilBrand = findViewById<AutoCompleteTextView>(R.id.spOilBrand).text.toString().trim()
            val changeDate = findViewById<TextInputEditText>(R.id.etChangeDate).text.toString().trim()
            val cost = findViewById<TextInputEditText>(R.id.etCost).text.toString().trim()
            val location = findViewById<TextInputEditText>(R.id.etServiceLocation).text.toString().trim()
            val notes = findViewById<TextInputEditText>(R.id.etNotes).text.toString().trim()
            
            // Brand, cost, location and notes may stay blank; they are saved as empty text or 0.0.
            if (carName.isEmpty() || oilType.isEmpty() || mileage.isEmpty() || changeDate.isEmpty()) {
                showSnackbar("⚠️ يرجى ملء الحقول المطلوبة")
                return@setOnClickListener
            }
            
            // Mileage that fails to parse, such as 12a, is stored as 0, and an unparsable cost as
            // 0.0, instead of blocking the save.
            val record = OilChangeRecord(
                id = UUID.randomUUID().toString(),
                carName = carName,
                mileage = mileage.toIntOrNull() ?: 0,
                oilType = oilType,
                oilBrand = oilBrand,
                changeDate = changeDate,
                cost = cost.toDoubleOrNull() ?: 0.0,
                serviceLocation = location,
                notes = notes
            )
            
            // finish runs only after insertRecord returns, so the screen stays open while the
            // insert is in progress.
            lifecycleScope.launch {
                dbHelper.insertRecord(record)
                withContext(Dispatchers.Main) {
                    // A toast outlives the closing screen, where a snackbar would go with it.
                    Toast.makeText(this@AddRecordActivity, "✅ تم الحفظ بنجاح", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
        }
    }
    
    /**
     * Used for the validation message; it is attached to the activity's content view.
     */
    fun showSnackbar(message: String) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show()
    }
}
