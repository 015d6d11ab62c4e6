/*
 * Builds and starts a VillageLandscape on a fresh LandscapeContext, then drives it in two ways.
 * Weather changes go through the context; dog events go through the world's event bus, with
 * simulated time passed by the stage ticker. The asserts look at bus events, stick signals and dog
 * position.
 */
package ch

import events.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import scene.LandscapeContext

class WorldTest {
    private val landscapeContext = LandscapeContext()
    private val village = VillageLandscape().apply {
        init(this@WorldTest.landscapeContext, null)
        start()
    }
    private val world = village.world()

    /**
     * One second is 60 advances of 16 each, so tick(2) makes 120 advances totalling 1920.
     */
    private fun tick(seconds: Int) = repeat(seconds * 60) { village.stage().getTicker().advance(16) }

    @Test
    fun rainIsPostedOnceWhenItStarts() {
        val events = mutableListOf<String>()
        world.eventBus().subscribe("rain", EventBus.EventListener<EventBus.Event> { events.add(it.type) })
        // "rain" is posted on the first rain and again when rain follows "no". A second rain
        // setting while it is already raining posts nothing, which gives two events in all.
        landscapeContext.weather().set(15f, "rain", 2f)
        landscapeContext.weather().set(14f, "rain", 5f)
        landscapeContext.weather().set(14f, "no", 5f)
        landscapeContext.weather().set(14f, "rain", 5f)
        assertEquals(listOf("rain", "rain"), events)
    }

    @Test
    fun dogPlaysFetchAndGoesHome() {
        val dog = world.dogActor()
        val script = dog.getScript() as dog.ScriptDogController
        val controller = checkNotNull(script.currentScript())
        var sticks = 0
        controller.stickSignal().add { sticks++ }
        world.eventBus().post(EventBus.Event("dog_fetch_start"))
        tick(2)
        assertTrue(controller.isRunning())
        // A stick thrown over the dog lands far to the left: it runs there, takes it and brings it
        // back, busy until then.
        world.eventBus().post(EventBus.Event("dog_fetch_throwover_start", null, 40))
        assertFalse(controller.isRunning())
        tick(5)
        assertEquals(1, sticks)
        tick(4)
        assertTrue(controller.isRunning())
        // It stops to jump for a stick thrown at it and, once it has caught it, brings it back.
        world.eventBus().post(EventBus.Event("dog_fetch_jump"))
        assertFalse(controller.isRunning())
        world.eventBus().post(EventBus.Event("dog_fetch_catch"))
        assertEquals(2, sticks)
        world.eventBus().post(EventBus.Event("dog_fetch_finish"))
        tick(6)
        // Six seconds after finish, the dog stands at (740, 330) with controller mode 0.
        assertEquals(listOf(740f, 330f, 0f), listOf(dog.worldX, dog.worldZ, controller.mode().toFloat()))
        assertFalse(controller.isRunning())
    }
}
