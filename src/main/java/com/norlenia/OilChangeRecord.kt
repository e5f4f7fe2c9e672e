/*
 * Holds one oil change entry, with dates stored as yyyy-MM-dd strings, and derives display text, a
 * validity check, elapsed days, a status band and a due-soon flag from its fields. Both date
 * helpers parse with the device default locale and compare against the current clock, returning 0
 * or false when parsing fails. Only distanceFromLast is mutable; it defaults to 0, which maps to
 * UNKNOWN.
 */
package com.norlenia

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID

/**
 * يمثل سجل تغيير الزيت
 */
data class OilChangeRecord(
    val id: String = UUID.randomUUID().toString(),
    val carName: String,
    val mileage: Int,
    val oilType: String,
    val oilBrand: String = "",
    val changeDate: String,
    val nextChangeDate: String = "",
    val cost: Double = 0.0,
    val serviceLocation: String = "",
    val notes: String = "",
    var distanceFromLast: Int = 0
) {
    companion object {
        val commonOilTypes = listOf(
            "0W-20", "5W-20", "5W-30", "5W-40", "10W-30",
            "10W-40", "15W-40", "20W-50"
        )

        val commonOilBrands = listOf(
            "كاسترول", "موبيل", "شل", "توتال", "بترومين",
            "إيفرست", "فالفولين", "موتول"
        )

        // قيم افتراضية للتجربة
        fun createDummy(): OilChangeRecord {
            return OilChangeRecord(
                carName = "كامري",
                mileage = 50000,
                oilType = "5W-30",
                oilBrand = "كاسترول",
                changeDate = "2024-01-15",
                cost = 150.0,
                serviceLocation = "ورشة الأمانة",
                notes = "تم تغيير الفلتر أيضاً"
            )
        }
    }

    /**
     * A mileage of zero fails here. The date is only checked for being non-blank, not for its
     * format.
     */
    fun isValid(): Boolean {
        return carName.isNotBlank() && 
               mileage > 0 && 
               oilType.isNotBlank() && 
               changeDate.isNotBlank()
    }

    fun getSummary(): String {
        return "$carName - $mileage كم - $changeDate"
    }

    fun getDaysSinceChange(): Int {
        return try {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            // A null parse result returns 0 from the whole method, and parse errors reach the
            // catch, which also yields 0.
            val changeDateTime = sdf.parse(changeDate)?.time ?: return 0
            val currentTime = System.currentTimeMillis()
            // Dividing by 86,400,000 ms truncates toward zero, so 36 hours counts as 1 day and a
            // future date gives zero or a negative count.
            val diffInMillis = currentTime - changeDateTime
            (diffInMillis / (1000 * 60 * 60 * 24)).toInt()
        } catch (e: Exception) {
            0
        }
    }

    /**
     * يحسب حالة التغيير بناءً على المسافة من آخر تغيير
     */
    fun getChangeStatus(): ChangeStatus {
        // Branches are tested in order: 2,500 gives DANGER, 4,000 gives WARNING, 10,000 gives
        // NORMAL and 20,000 gives OVERDUE. Exactly 15,000 stays NORMAL.
        return when {
            distanceFromLast <= 0 -> ChangeStatus.UNKNOWN
            distanceFromLast < 3000 -> ChangeStatus.DANGER
            distanceFromLast < 5000 -> ChangeStatus.WARNING
            distanceFromLast > 15000 -> ChangeStatus.OVERDUE
            else -> ChangeStatus.NORMAL
        }
    }

    /**
     * ينسق التكلفة للعرض
     */
    fun getFormattedCost(): String {
        // A zero or negative cost shows the not-specified text. The number is formatted with the
        // default locale, so the decimal separator can vary.
        return if (cost > 0) "%.2f ريال".format(cost) else "غير محدد"
    }

    /**
     * يتحقق من توقيت التغيير القادم
     */
    fun isNextChangeDue(): Boolean {
        if (nextChangeDate.isBlank()) return false
        return try {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val nextDate = sdf.parse(nextChangeDate)?.time ?: return false
            val currentTime = System.currentTimeMillis()
            val diffInMillis = nextDate - currentTime
            // Truncation means a date 7.9 days ahead counts as 7 and is due. Any past date gives
            // zero or a negative count and is also due.
            val daysUntilDue = diffInMillis / (1000 * 60 * 60 * 24)
            daysUntilDue <= 7  // خلال أسبوع أو أقل
        } catch (e: Exception) {
            false
        }
    }
}
