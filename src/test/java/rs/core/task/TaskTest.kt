package rs.core.task

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.core.RsError

class TaskTest {
    @Test
    fun parentFinishesAfterChildListenersAddedMoreWork() {
        val parent = Task()
        val first = ManualTask()
        val second = ManualTask()
        first.onFinishSignal.addListener { parent.add(second) }
        parent.add(first)
        parent.start()
        first.done()
        assertFalse(parent.isFinished)
        second.done()
        assertTrue(parent.isSuccess)
    }

    @Test
    fun successiveChildStartsAfterEarlierOnes() {
        val parent = CompositeTask()
        val first = ManualTask()
        val second = ManualTask()
        parent.add(first)
        parent.add(second, false, "successive")
        parent.start()
        assertFalse(second.isStarted)
        first.done()
        assertTrue(second.isStarted)
    }

    @Test
    fun failedChildFailsParentUnlessOptional() {
        val parent = CompositeTask()
        val optional = ManualTask()
        val required = ManualTask()
        val sibling = ManualTask()
        parent.add(optional, true)
        parent.add(required)
        parent.add(sibling)
        parent.start()
        optional.errorFinish(RsError("e", "optional"))
        assertFalse(parent.isFinished)
        required.errorFinish(RsError("e", "required"))
        assertTrue(parent.isFinished)
        assertFalse(parent.isSuccess)
        assertEquals("required", parent.error?.message)
        assertTrue(sibling.isCancelled)
    }
}
