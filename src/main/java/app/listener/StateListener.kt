package app.listener

import kit.base.app.dialog.LicenseDialog

/**
 * Lifecycle notifications for a LicenseDialog: attach, detach, selection and removal.
 */
interface StateListener {
    fun onAttach(dialog: LicenseDialog)
    fun onDetach(dialog: LicenseDialog)
    fun onSelected(dialog: LicenseDialog)
    fun onRemoved(dialog: LicenseDialog)
}
