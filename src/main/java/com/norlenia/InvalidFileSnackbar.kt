/*
 * Shows an invalid-file error snackbar and returns it to the caller.
 */
package com.norlenia

import com.google.android.material.snackbar.Snackbar

internal fun MainActivity.invalidFileSnackbar(): Snackbar =
    showSnackbar("❌ الملف غير صالح")
