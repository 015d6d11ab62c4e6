package ch

import landscape.LandscapeView

/** The grandpa's village: a landscape view whose world holds the path graph, the house and the animals. */
class VillageLandscape : LandscapeView() {
    private lateinit var world: World
    private lateinit var style: VillageStyle

    fun world(): World = world

    fun style(): VillageStyle = style

    override fun doInit() {
        // The stage is sized before World is built, since World adds its container to it.
        stage().setSize(getViewWidth(), getViewport().height)
        // Only the exact name "Americana" gives the west; no info falls back to the east.
        style = VillageStyle(if (getInfo()?.name == AMERICANA) VillageStyle.Region.WEST else VillageStyle.Region.EAST)
        world = World(this)
    }

    override fun doStart() = world.start()

    override fun doDispose() {
        // The world is disposed first, then the view's own teardown runs.
        world.dispose()
        super.doDispose()
    }

    companion object {
        const val AMERICANA = "Americana"
    }
}
