package com.norlenia

/**
 * Reordering entries changes their ordinals, and renaming them changes name().
 */
enum class ChangeStatus {
    NORMAL,
    WARNING,
    DANGER,
    OVERDUE,
    UNKNOWN
}
