/*
 * Sorts the list in place so the largest changeDate comes first.
 */
package com.norlenia

fun MutableList<OilChangeRecord>.sortRecordsByDateDescending() {
    sortByDescending { it.changeDate }
}
