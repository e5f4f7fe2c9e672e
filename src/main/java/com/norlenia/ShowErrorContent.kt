/*
 * Switches the screen to the error state, hiding progress and main content.
 */
package com.norlenia

import android.view.View

fun MainActivity.showErrorContent() {
    progressBar.visibility  = View.GONE
    errorLayout.visibility  = View.VISIBLE
    mainContent.visibility  = View.GONE
}
