/*
 * Orders records newest change date first, the same ordering ChangeDateDescendingComparator gives.
 */
package com.norlenia

import kotlin.comparisons.compareValues

class DeleteUndoChangeDateComparator : Comparator<OilChangeRecord> {
    override fun compare(a: OilChangeRecord, b: OilChangeRecord): Int =
        compareValues(b.changeDate, a.changeDate)
}
