/*
 * Declares an empty class with no members, state or behavior.
 */
package lib.core.ui.util

class AppConstants : Any() {
}
