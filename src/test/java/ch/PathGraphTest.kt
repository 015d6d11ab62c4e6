/*
 * Loads the bundled path graph and checks shortest-path search, which returns node ids from start
 * to end inclusive. It also checks projection of points onto a named track and snapping of far
 * points to the ground.
 */
package ch

import math.Vector2
import org.junit.Assert.assertEquals
import org.junit.Test

class PathGraphTest {
    private val graph = PathGraph.load()

    @Test
    fun findPathTakesTheShortestWay() {
        assertEquals(listOf(2, 3, 18), graph.findPath(2, 18))
        assertEquals(listOf(36, 13, 11, 10, 15), graph.findPath(36, 15))
        assertEquals(listOf(2), graph.findPath(2, 2))
    }

    @Test
    fun projectLandsOnTheNearestLink() {
        // 50 units square off the middle of the lane between nodes 5 (105, 590) and 0 (266, 560).
        val p = graph.track("left").project(Vector2(194.66f, 624.15f))
        // The expected point is the lane's midpoint: (105+266)/2 = 185.5 and (590+560)/2 = 575.
        assertEquals(185.5f, p.x, 0.05f)
        assertEquals(575f, p.y, 0.05f)
        // A point far to the right snaps to node 22's x.
        assertEquals(graph.findPosition(22).x, graph.snapToGround(Vector2(2000f, 600f)).x, 0.01f)
    }
}
