/*
 * A Robolectric test for the settings screen. It confirms the reset dialog, checks that the seeded
 * records are gone and that the snackbar reports their count, then checks that the dark-mode
 * switch sets the global night mode.
 */
package com.norlenia

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class SettingsActivityTest : ScreenTest() {

    /**
     * Night mode is static state of AppCompatDelegate, so it is reset after each test to keep
     * later screens from inheriting it.
     */
    @After
    fun followTheSystemAgain() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    @Test
    fun resetDeletesEveryRecordAfterAskingAndTheSwitchSetsNightMode() {
        seed(rec("كامري", 50000, "2024-01-15"), rec("أكورد", 30000, "2024-03-01"))
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.btnReset).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The deletion finishes off the main thread, so the store is checked only after the
        // snackbar appears.
        waitUntil { snackbarText(settings) != null }

        assertEquals("✅ تم حذف 2 سجل", snackbarText(settings))
        assertTrue(allRecords().isEmpty())
        settings.findViewById<View>(R.id.switchDarkMode).performClick()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }
}
