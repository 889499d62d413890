/*
 * Single-method functional interface, so a lambda can serve as the completion notice.
 */
package app.listener

fun interface Callback {
    fun onComplete()
}
