package si.ralvelix.hhone.concurrent

import java.util.concurrent.Executor

class CyclicTaskExecutor(
        val task: Runnable,
        val period: Long,
        val executor: Executor = FAIR_THREAD_POOL
) {
    enum class States { STOPPED, STOPPING, RUNNING }

    @get:Synchronized
    var state = States.STOPPED
        private set

    /**
     * The loop checks for a stop before every run, so a task never starts after the stop is seen;
     * the sleep between runs still finishes first. A loop that a failed run or an interrupted sleep
     * ends leaves STOPPED, so start() runs the task again.
     */
    private val coreTask = Runnable {
        try {
            while (!checkStop()) {
                task.run()
                Thread.sleep(period)
            }
        } catch (e: Throwable) {
            synchronized(this) { state = States.STOPPED }
            throw e
        }
    }

    @Synchronized
    fun start() {
        when (state) {
            States.STOPPED -> {
                state = States.RUNNING
                executor.execute(coreTask)
            }
            // Going back to RUNNING before the loop sees STOPPING keeps the same loop going, so no
            // second loop is started.
            States.STOPPING -> state = States.RUNNING
            States.RUNNING -> return
        }
    }

    @Synchronized
    fun stop() {
        if (state == States.RUNNING) {
            state = States.STOPPING
        }
    }

    @Synchronized
    private fun checkStop(): Boolean {
        // Only the loop calls this, and it is what finally moves STOPPING to STOPPED, so stop()
        // never waits for the loop to end.
        when (state) {
            States.STOPPED -> return true
            States.STOPPING -> {
                state = States.STOPPED
                return true
            }
            States.RUNNING -> return false
        }
    }
}
