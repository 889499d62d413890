/*
 * Paired notices for when something is shown and when it is hidden.
 */
package app.listener

interface VisibilityListener {
    fun onShow()
    fun onHide()
}
