/*
 * Shared executors: a cached pool, which CyclicTaskExecutor uses by default, and a work-stealing
 * pool.
 */
package si.ralvelix.hhone.concurrent

import java.util.concurrent.Executors

val FAIR_THREAD_POOL = Executors.newCachedThreadPool()!!
val CPU_BOUND_THREAD_POOL = Executors.newWorkStealingPool()!!
