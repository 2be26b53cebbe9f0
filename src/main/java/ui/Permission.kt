package ui

/** Permissions the app's storage code asks about. */
enum class Permission {
    STORAGE
}
