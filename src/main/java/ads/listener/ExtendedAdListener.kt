/*
 * Callbacks for an ad's show, hide, failure, click and load, plus category/action events.
 */
package ads.listener

interface ExtendedAdListener {
    fun onShow()
    fun onEvent(category: String, action: String)
    fun onHide()
    fun onFail()
    fun onClick()
    fun onLoad()
}
