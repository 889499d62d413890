/*
 * Declares three argument-free hooks named prepare, execute and finish, none returning values.
 */
package app.events

interface Callbacks {
    fun prepare()
    fun execute()
    fun finish()
}
