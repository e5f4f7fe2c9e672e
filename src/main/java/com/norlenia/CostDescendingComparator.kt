/*
 * Orders records by cost, highest first, by swapping the compared operands.
 */
package com.norlenia

import kotlin.comparisons.compareValues

class CostDescendingComparator : Comparator<OilChangeRecord> {
    override fun compare(a: OilChangeRecord, b: OilChangeRecord): Int =
        compareValues(b.cost, a.cost)
}
