/*
 * Orders records by mileage, highest first, by comparing b before a.
 */
package com.norlenia

import kotlin.comparisons.compareValues

class MileageDescendingComparator : Comparator<OilChangeRecord> {
    override fun compare(a: OilChangeRecord, b: OilChangeRecord): Int =
        compareValues(b.mileage, a.mileage)
}
