/*
 * Keeps a blocking FIFO of elements in which each new element is compared, from the newest queued
 * one backward, with what is already queued. A SKIP result removes the queued element, DROP
 * discards the new one, and BLOCK ends the walk. One ReentrantLock guards the deque and the last
 * taken element, and take waits on a condition that add signals. After release, add and take throw
 * ReleasedException, and any take that is waiting wakes and throws too.
 */
package si.ralvelix.hhone.concurrent

import java.util.LinkedList
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import si.ralvelix.hhone.concurrent.SkippableQueueCompareResult.BLOCK
import si.ralvelix.hhone.concurrent.SkippableQueueCompareResult.DROP
import si.ralvelix.hhone.concurrent.SkippableQueueCompareResult.SKIP

class LinkedSkippableQueue : SkippableQueue {
    private val deque = LinkedList<SkippableQueueElement>()
    private val modifyDequeLock = ReentrantLock()
    /**
     * Keeps the element that take last returned, so later elements can still be dropped against it
     * after it has left the deque.
     */
    private var lastElementTaken: SkippableQueueElement? = null
    private var released: Boolean = false
    private val needElementCondition = modifyDequeLock.newCondition()

    /**
     * Signalling all waiters under the lock wakes every blocked take; each one calls take again
     * and throws.
     */
    override fun release() {
        released = true
        modifyDequeLock.withLock {
            needElementCondition.signalAll()
        }
    }

    @Throws(ReleasedException::class)
    override fun add(element: SkippableQueueElement): Boolean {
        modifyDequeLock.withLock {
            if (released) {
                throw ReleasedException()
            } else if (!skipAndDrop(element)) {
                deque.add(element)
                needElementCondition.signal()
                return true
            }
            return false
        }
    }

    @Throws(ReleasedException::class, InterruptedException::class)
    override fun take(): SkippableQueueElement {
        modifyDequeLock.withLock {
            if (released) {
                throw ReleasedException()
            } else {
                return deque.poll()?.also {
                    lastElementTaken = it
                } ?: run {
                    needElementCondition.await()
                    // Calling take again checks released and polls again, so a wakeup with the
                    // deque still empty waits once more.
                    return take()
                }
            }
        }
    }

    /**
     * Example: for deque [A, B] and new C, if C against B gives SKIP, B is removed; if C against A
     * then gives BLOCK, A stays and C is appended after it. The lock is reentrant, so taking it
     * again inside add is allowed.
     */
    private fun skipAndDrop(element: SkippableQueueElement): Boolean {
        var drop = false
        modifyDequeLock.withLock {
            var blocked = false
            val it = deque.descendingIterator()
            while (it.hasNext() && !blocked && !drop) {
                when (element.skippableCompareTo(it.next())) {
                    DROP -> drop = true
                    SKIP -> it.remove()
                    BLOCK -> blocked = true
                }
            }
            // The last element taken is checked when no BLOCK ended the walk, so a new element can
            // be dropped against it even when the deque is empty.
            lastElementTaken?.also {
                if (!drop && !blocked && element.skippableCompareTo(it) == DROP) {
                    drop = true
                }
            }
        }
        return drop
    }
}
