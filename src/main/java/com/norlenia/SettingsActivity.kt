/*
 * Settings screen with a dark-mode switch and a "delete all records" button. onCreate creates
 * dbHelper first, then wires the toolbar, the switch and the button, so every listener finds the
 * helper assigned. The switch applies its state app-wide through AppCompatDelegate. The reset
 * button only opens a confirmation dialog, and only its positive button reaches resetRecords,
 * which deletes in lifecycleScope and reports the count in a snackbar.
 */
package com.norlenia

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.switchmaterial.SwitchMaterial
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * الإعدادات: الوضع الليلي وحذف جميع السجلات
 */
class SettingsActivity : AppCompatActivity() {

    /**
     * Assigned at the start of onCreate, before any listener can fire; only resetRecords reads it.
     */
    private lateinit var dbHelper: DatabaseHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        dbHelper = DatabaseHelper(this)

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = "⚙️ الإعدادات"
        }
        toolbar.setNavigationOnClickListener { finish() }

        val switchDarkMode = findViewById<SwitchMaterial>(R.id.switchDarkMode)
        // The switch shows on only for MODE_NIGHT_YES, so a follow-system or unspecified default
        // shows it off. It is set before the listener is attached, so this first assignment does
        // not call setDefaultNightMode.
        switchDarkMode.isChecked = AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES
        // Turning the switch off selects MODE_NIGHT_NO, not follow-system, and the choice applies
        // to the whole app, not just this screen.
        switchDarkMode.setOnCheckedChangeListener { _, isChecked ->
            AppCompatDelegate.setDefaultNightMode(
                if (isChecked) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
            )
        }

        findViewById<MaterialButton>(R.id.btnReset).setOnClickListener {
            // The negative button has a null listener, so cancelling only dismisses the dialog and
            // nothing is deleted.
            AlertDialog.Builder(this)
                .setTitle("🗑️ حذف جميع السجلات")
                .setMessage("سيتم حذف جميع السجلات نهائياً. هل أنت متأكد؟")
                .setPositiveButton("حذف") { _, _ -> resetRecords() }
                .setNegativeButton("إلغاء", null)
                .show()
        }
    }

    private fun resetRecords() {
        // The coroutine belongs to lifecycleScope and is cancelled when the activity is destroyed.
        // The count is put into the text by a string template, which formats the Int as plain
        // digits; for example, three deleted rows show "3".
        lifecycleScope.launch {
            val deleted = dbHelper.deleteAllRecords()
            withContext(Dispatchers.Main) {
                Snackbar.make(findViewById(android.R.id.content),
                    "✅ تم حذف $deleted سجل", Snackbar.LENGTH_SHORT).show()
            }
        }
    }
}
