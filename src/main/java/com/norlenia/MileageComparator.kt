package com.norlenia

/**
 * Lowest mileage first.
 */
class MileageComparator : Comparator<OilChangeRecord> {
    override fun compare(a: OilChangeRecord, b: OilChangeRecord) =
        compareValues(a.mileage, b.mileage)
}
