package com.norlenia

/** Called when insert/update throws an exception. */
fun MainActivity.showSaveError(e: Exception) =
    showSnackbar("❌ خطأ: ${e.message}")
