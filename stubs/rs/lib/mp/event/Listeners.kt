// Stand-in for the maker's rs.lib listener helper: makes an EventListener from a function.
@file:JvmName("Listeners")

package rs.lib.mp.event

/** A listener that calls [f] with each dispatched value. */
fun <T> createListener(f: (T) -> Unit): EventListener<T> = EventListener { f(it) }
