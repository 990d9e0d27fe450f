package tv.branerex.utils.bus

/* Empty object helper
 */
object EmptyHolder
