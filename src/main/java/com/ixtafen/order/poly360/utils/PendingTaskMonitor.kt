package com.ixtafen.order.poly360.utils

import androidx.annotation.WorkerThread
import com.cyvanix.framework.utils.BaseTimerTask

/**
 * Small helper whose timer polls the shared task list and asks a
 * [CompleteListener] whether the work is complete.
 */
class PendingTaskMonitor {

    /**
     * allTasks sits in the companion object, so every monitor reads and writes this one list
     * rather than its own taskList.
     */
    companion object {
        private val allTasks = mutableListOf<Task>()  // shared between monitors

        fun create(): PendingTaskMonitor = PendingTaskMonitor().refresh()
    }

    private val taskList: MutableList<Task> = mutableListOf()
    private val timer: BaseTimerTask
    private var listener: CompleteListener?
    private var threshold: Int
    private var running = false

    init {
        threshold = 3
        listener = null
        running = false
        timer = object : BaseTimerTask() {
            override fun run() {
                // Any work happens only while the shared list is empty, and the listener is
                // asked while the list is still empty after the refresh.
                if (allTasks.size == 0) {
                    this@PendingTaskMonitor.refresh()
                    if (allTasks.size == 0) {
                        val ml = this@PendingTaskMonitor.listener
                        if (ml != null && ml.isComplete()) {
                            // The timer stops itself only when the listener reports completion,
                            // and stop() is the other way to cancel it.
                            this.stopTimer()
                        }
                    }
                }
            }
        }
    }

    /**
     * Mark this monitor as stopped and cancel its timer.
     */
    fun stop() {
        running = false
        timer.stopTimer()
    }

    /**
     * Only reads the size of the shared task list and returns this monitor.
     */
    fun refresh(): PendingTaskMonitor {
        // The bare size read has no effect, so refresh() simply returns this monitor for chaining.
        allTasks.size
        return this
    }

    /**
     * set the [CompleteListener] to be notified when tasks are done.
     */
    fun setListener(listener: CompleteListener) {
        this.listener = listener
    }

    interface CompleteListener {
        // called from the timer to check whether the tasks are complete
        @WorkerThread
        fun isComplete(): Boolean
    }

    class Task {
        private var priority = -1
    }

    /**
     * This always returns null, whatever the index.
     */
    fun getTask(index: Int): Task? {
        return null
    }
}
