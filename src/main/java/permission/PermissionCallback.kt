package permission

/**
 * The answer to a runtime-permission request.
 */
fun interface PermissionCallback {
    fun onResult(grantResults: IntArray)
}
