/*
 * Opens the About screen over two seeded records. It checks the version line built from
 * BuildConfig, the statistics card, and that the email and rate buttons start the expected
 * intents.
 */
package com.norlenia

import android.content.Intent
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AboutActivityTest : ScreenTest() {

    @Test
    fun showsTheVersionTheStatisticsCardAndTheLinks() {
        seed(rec("كامري", 50000, "2024-01-15", 100.0), rec("أكورد", 30000, "2024-03-01", 50.0))
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val card = about.findViewById<View>(R.id.cardStatistics)
        // The card's numbers are read only after it becomes visible.
        waitUntil { card.visibility == View.VISIBLE }

        assertEquals("الإصدار ${BuildConfig.VERSION_NAME}", about.findViewById<TextView>(R.id.tvVersion).text.toString())
        assertEquals("2", about.findViewById<TextView>(R.id.tvStatsRecords).text.toString())
        assertEquals("2", about.findViewById<TextView>(R.id.tvStatsCars).text.toString())
        // The two seeded costs, 100.0 + 50.0, are expected as "150" with no decimal part.
        assertEquals("150", about.findViewById<TextView>(R.id.tvStatsCost).text.toString())

        about.findViewById<View>(R.id.btnEmail).performClick()
        // Each click is checked against the next started activity, so the checks must follow the
        // same order as the clicks.
        assertEquals(Intent.ACTION_SENDTO, shadowOf(about).nextStartedActivity.action)
        about.findViewById<View>(R.id.btnRate).performClick()
        assertEquals("market://details?id=com.norlenia", shadowOf(about).nextStartedActivity.dataString)
    }
}
