/*
 * Callbacks for an ad being shown, hidden or failing, plus category/action events.
 */
package ads.listener

interface AdListener {
    fun onShow()
    fun onEvent(category: String, action: String)
    fun onHide()
    fun onFail()
}
