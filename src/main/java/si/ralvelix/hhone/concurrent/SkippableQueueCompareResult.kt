/*
 * Possible outcomes when a new queue element is judged against a queued one.
 */
package si.ralvelix.hhone.concurrent

enum class SkippableQueueCompareResult {
    DROP, SKIP, BLOCK;
}
