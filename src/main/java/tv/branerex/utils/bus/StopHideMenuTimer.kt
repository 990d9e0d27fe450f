/*
 * Immutable event payload whose stop flag defaults to true.
 */
package tv.branerex.utils.bus

data class StopHideMenuTimer(val stop: Boolean = true)
