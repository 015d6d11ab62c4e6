package permission

/** Receives the answer to a permission request, granted or denied, one result per permission. */
interface PermissionCallback {
    fun onResult(grantResults: IntArray)
}
