package com.norlenia

/**
 * Reordering entries changes their ordinals, and renaming them changes name().
 */
enum class ChangeStatus {
    NORMAL,    // جيد
    WARNING,   // يحتاج تغيير قريب
    DANGER,    // يحتاج تغيير فوري
    OVERDUE,   // متأخر جداً
    UNKNOWN    // غير معروف
}
