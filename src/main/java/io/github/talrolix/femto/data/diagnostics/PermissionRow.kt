package io.github.talrolix.femto.data.diagnostics

/**
 * One row of the permission table: a permission name, whether it is
 * currently granted, and whether the permission is dangerous.
 */
internal data class PermissionRow(
    val name: String,
    val granted: Boolean,
    val dangerous: Boolean,
)
