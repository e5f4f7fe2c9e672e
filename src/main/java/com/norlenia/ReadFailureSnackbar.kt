/*
 * Shows a file-read failure snackbar with the exception message, and returns it.
 */
package com.norlenia

import com.google.android.material.snackbar.Snackbar

internal fun MainActivity.readFailureSnackbar(e: Exception): Snackbar =
    showSnackbar("❌ فشل قراءة الملف: ${e.message}")
