package ch

import events.EventBus
import org.junit.Assert.assertEquals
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

    private fun tick(seconds: Int) = repeat(seconds * 60) { village.stage().getTicker().advance(16) }

    @Test
    fun rainIsPostedOnceWhenItStarts() {
        val events = mutableListOf<String>()
        world.eventBus().subscribe("rain", EventBus.EventListener<EventBus.Event> { events.add(it.type) })
        landscapeContext.weather().set(15f, "rain", 2f)
        landscapeContext.weather().set(14f, "rain", 5f)
        landscapeContext.weather().set(14f, "no", 5f)
        landscapeContext.weather().set(14f, "rain", 5f)
        assertEquals(listOf("rain", "rain"), events)
    }

    @Test
    fun dogFetchesAndComesBack() {
        val dog = world.dogActor()
        val script = dog.getScript() as dog.ScriptDogController
        val controller = script.currentScript() as dog.DogController
        var sticks = 0
        controller.stickSignal().add { sticks++ }
        script.requestMode(3)
        tick(5)
        assertEquals(880f, dog.worldX, 0.01f)
        // A stick thrown over the dog lands far to the left; it takes it and brings it back near.
        world.eventBus().post(EventBus.Event("dog_fetch_throwover_start", null, 40))
        tick(10)
        assertEquals(1, sticks)
        assertEquals(650f, dog.worldX, 0.01f)
        assertTrue(controller.canBePetted())
        world.eventBus().post(EventBus.Event("dog_fetch_finish"))
        tick(5)
        assertEquals(listOf(740f, 330f), listOf(dog.worldX, dog.worldZ))
        assertEquals(0, controller.mode())
    }
}
