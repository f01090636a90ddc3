/*
 * A new element compares itself with a queued one and returns DROP, SKIP or BLOCK.
 */
package si.ralvelix.hhone.concurrent

interface SkippableQueueElement {
    fun skippableCompareTo(nextElement: SkippableQueueElement): SkippableQueueCompareResult
}
