/*
 * A releasable queue whose add reports whether the element was kept.
 */
package si.ralvelix.hhone.concurrent

interface SkippableQueue : Releasable {
    fun add(element: SkippableQueueElement): Boolean

    @Throws(ReleasedException::class, InterruptedException::class)
    fun take(): SkippableQueueElement
}
