package app.listener

/**
 * Completion signal that carries no result value.
 */
interface Callback {
    fun onComplete()
}
