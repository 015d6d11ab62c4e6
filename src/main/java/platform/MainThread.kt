package platform

import java.util.PriorityQueue

/**
 * The app's main thread: a queue of work that runs in the order it was posted (delayed work at its
 * time). Whoever owns the thread pumps it with [runPending] or [runUntil]; [post] may be called
 * from any thread.
 */
class MainThread {
    private class Item(val time: Long, val seq: Long, val runnable: Runnable)

    /**
     * Earlier time runs first; seq breaks ties so items due at the same time run in posting order,
     * which PriorityQueue alone does not keep.
     */
    private val queue = PriorityQueue<Item>(compareBy<Item>({ it.time }, { it.seq }))
    private val lock = Object()
    private var seq = 0L

    @Volatile
    private var thread: Thread? = null

    fun post(runnable: Runnable) = postDelayed(runnable, 0)

    fun postDelayed(runnable: Runnable, delayMs: Long) {
        synchronized(lock) {
            // The due time is absolute: a delay of 0 or less is due at once.
            queue.add(Item(System.currentTimeMillis() + delayMs, seq++, runnable))
            // Wakes a runUntil blocked in lock.wait so the new work runs without waiting out the
            // timeout.
            lock.notifyAll()
        }
    }

    /** Runs [runnable] at once when called on the main thread, else posts it. */
    fun execute(runnable: Runnable) {
        if (isMainThread()) runnable.run() else post(runnable)
    }

    /**
     * While no item is running, every thread counts as the main thread, so execute runs inline.
     */
    fun isMainThread(): Boolean = thread == null || thread === Thread.currentThread()

    /** Runs the work that is due now, including work that it posts; returns how many items ran. */
    fun runPending(): Int {
        var count = 0
        while (true) {
            // The item is taken under the lock but run outside it, so other threads can post while
            // it runs.
            val item = synchronized(lock) {
                val head = queue.peek()
                if (head != null && head.time <= System.currentTimeMillis()) queue.poll() else null
            } ?: return count
            runItem(item)
            count++
        }
    }

    /** Runs the queue, waiting for posted or delayed work, until [done] holds or ten seconds pass. */
    fun runUntil(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            runPending()
            if (done()) break
            val now = System.currentTimeMillis()
            if (now >= end) return false
            synchronized(lock) {
                val head = queue.peek()
                // Sleeps until the head is due, at least 1 ms, 50 ms when the queue is empty,
                // never past the end. E.g. head due in 300 ms with 9 s left: waits 300 ms.
                val wait = minOf(end - now, if (head == null) 50 else maxOf(1, head.time - now))
                if (head == null || head.time > now) lock.wait(wait)
            }
        }
        return true
    }

    private fun runItem(item: Item) {
        // Restoring the previous value keeps nested runs correct and leaves thread null once the
        // outer item ends.
        val previous = thread
        thread = Thread.currentThread()
        try {
            item.runnable.run()
        } finally {
            thread = previous
        }
    }
}
