package viewmodel

import permission.PermissionCallback

/**
 * A screen asks its host for location permission; [callback] gets the answer.
 */
class PermissionDialogState(val callback: PermissionCallback?)
