package app.listener

import kit.base.app.dialog.LicenseDialog as Screen

/**
 * Lifecycle notifications for a Screen: attach, detach, selection and removal.
 */
interface StateListener {
    fun onAttach(path: Screen)
    fun onDetach(path: Screen)
    fun onSelected(path: Screen)
    fun onRemoved(path: Screen)
}
