/*
 * Checks that every drawer item and every options-menu item on the main screen starts its screen.
 * Each action is matched right away against the activity started next.
 */
package com.norlenia

import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class NavigationTest : ScreenTest() {

    @Test
    fun drawerAndOptionsMenuOpenTheirScreens() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val drawer = main.findViewById<NavigationView>(R.id.navView).menu
        // The records item and the cars item both open RecordsActivity.
        val screens = mapOf(
            R.id.nav_records to RecordsActivity::class.java, R.id.nav_cars to RecordsActivity::class.java,
            R.id.nav_statistics to StatisticsActivity::class.java, R.id.nav_settings to SettingsActivity::class.java,
            R.id.nav_about to AboutActivity::class.java)
        screens.forEach { (item, screen) ->
            drawer.performIdentifierAction(item, 0)
            // Checked right after each action, so each started screen is paired with its own item.
            nextStarted(main, screen)
        }
        val menu = mapOf(R.id.action_statistics to StatisticsActivity::class.java,
            R.id.action_about to AboutActivity::class.java, R.id.action_settings to SettingsActivity::class.java)
        menu.forEach { (item, screen) ->
            assertEquals(true, shadowOf(main).clickMenuItem(item))
            nextStarted(main, screen)
        }
    }
}
