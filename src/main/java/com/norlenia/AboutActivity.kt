/*
 * Shows the app's about screen: a toolbar with an up arrow, the installed version name, buttons
 * that open an email app or the store listing, and a statistics card filled from DatabaseHelper.
 * onCreate inflates the layout and then sets up each part in turn. Each external launch is wrapped
 * so that a missing handler app shows a toast instead of crashing. The statistics load runs in the
 * activity's lifecycle coroutine scope, so it is cancelled if the activity is destroyed first.
 */
package com.norlenia

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * شاشة حول - AboutActivity
 * تعرض معلومات التطبيق
 */
class AboutActivity : AppCompatActivity() {

    /**
     * Contact and store targets for the click listeners below; PLAY_STORE_URL uses the market
     * scheme, which only store apps handle.
     */
    companion object {
        private const val EMAIL_ADDRESS = "support@mail.example"
        private const val WEBSITE_URL = "https://www.example"
        private const val PLAY_STORE_URL = "market://details?id=com.norlenia"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the setup calls, since each of them looks up views in this layout with
        // findViewById.
        setContentView(R.layout.activity_about)

        setupToolbar()
        setupVersionInfo()
        setupContactLinks()
        loadStatistics()
    }

    private fun setupToolbar() {
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = "ℹ️ حول التطبيق"
        }
        // The up arrow closes this screen instead of navigating to a parent activity.
        toolbar.setNavigationOnClickListener { finish() }
    }

    /**
     * عرض رقم الإصدار
     */
    private fun setupVersionInfo() {
        val tvVersion = findViewById<TextView>(R.id.tvVersion)
        
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            val versionName = packageInfo.versionName
            tvVersion.text = "الإصدار $versionName"
        } catch (e: Exception) {
            // Any failure in the package lookup shows this fixed version text instead.
            tvVersion.text = "الإصدار 1.0.0"
        }
    }

    /**
     * إعداد روابط التواصل
     */
    private fun setupContactLinks() {
        // بريد إلكتروني
        findViewById<View>(R.id.btnEmail).setOnClickListener {
            // ACTION_SENDTO with a mailto URI limits the handlers to email apps, and the subject
            // is prefilled.
            val intent = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse("mailto:$EMAIL_ADDRESS")
                putExtra(Intent.EXTRA_SUBJECT, "استفسار - مراقب الزيت")
            }
            
            try {
                startActivity(intent)
            } catch (e: Exception) {
                // startActivity throws ActivityNotFoundException when no app handles the intent,
                // which lands here.
                Toast.makeText(this, "لا يوجد تطبيق بريد متاح", Toast.LENGTH_SHORT).show()
            }
        }

        // تقييم متجر جوجل
        findViewById<View>(R.id.btnRate).setOnClickListener {
            // Tries the store app first. If no app handles the market URI, the catch opens the
            // same listing over https. Only if that also fails does it show a toast.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_URL))
            try {
                startActivity(intent)
            } catch (e: Exception) {
                // إذا لم يوجد متجر جوجل، افتح في المتصفح
                try {
                    val webIntent = Intent(Intent.ACTION_VIEW, 
                        Uri.parse("https://play.google.com/store/apps/details?id=com.norlenia"))
                    startActivity(webIntent)
                } catch (e2: Exception) {
                    Toast.makeText(this, "لا يمكن فتح المتجر حالياً", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * تحميل وعرض الإحصائيات السريعة
     */
    private fun loadStatistics() {
        val dbHelper = DatabaseHelper(this)
        
        // Both queries and the view updates run inside this coroutine. Any exception from them is
        // swallowed, leaving the card as the layout defines it.
        lifecycleScope.launch {
            try {
                val stats = dbHelper.getStatistics()
                val carNames = dbHelper.getDistinctCarNames()
                
                withContext(Dispatchers.Main) {
                    // The card is shown only when at least one record exists; with zero records,
                    // no view is changed.
                    if (stats.totalRecords > 0) {
                        val cardStats = findViewById<MaterialCardView>(R.id.cardStatistics)
                        cardStats.visibility = View.VISIBLE
                        
                        findViewById<TextView>(R.id.tvStatsRecords).text = stats.totalRecords.toString()
                        findViewById<TextView>(R.id.tvStatsCars).text = carNames.size.toString()
                        // Uses the default locale's grouping separator and no decimals, so 12345.6
                        // becomes "12,346" in an English locale.
                        findViewById<TextView>(R.id.tvStatsCost).text = 
                            "%,.0f".format(stats.totalCost)
                    }
                }
            } catch (e: Exception) {
                // تجاهل الخطأ
            }
        }
    }
}
