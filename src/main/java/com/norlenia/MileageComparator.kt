package com.norlenia

/**
 * Every compared element must be an OilChangeRecord at runtime, or the cast throws
 * ClassCastException.
 */
class MileageComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T) =
        compareValues((a as OilChangeRecord).mileage, (b as OilChangeRecord).mileage)
}
