/*
 * Declares a single release() call for objects whose use can be ended.
 */
package si.ralvelix.hhone.concurrent

interface Releasable {
    fun release()
}
