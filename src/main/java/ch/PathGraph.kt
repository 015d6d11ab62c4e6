package ch

import math.Vector2
import java.util.PriorityQueue

/**
 * The village's walk network, read from ch/village_graph.txt: nodes at ground positions, the links
 * between them and the lanes that cross the village; the file also places the bench seats, the
 * chickens and the dog. Every walk of the scenes goes from node to node along it.
 */
class PathGraph private constructor() {
    /**
     * LinkedHashMap keeps the nodes in file order.
     */
    private val nodes = LinkedHashMap<Int, PathNode>()
    /**
     * Links are kept in both directions, so the graph is undirected.
     */
    private val links = HashMap<Int, MutableSet<Int>>()
    private val tracks = HashMap<String, Track>()
    var seatOffsets: List<Int> = emptyList()
        private set
    var flockNodes: List<Int> = emptyList()
        private set
    var dogPlaces: List<Vector2> = emptyList()
        private set

    /**
     * An unknown id throws; the getters below are the same lookup under other names.
     */
    fun getNode(id: Int): PathNode = nodes[id] ?: throw IllegalArgumentException("No path node $id")

    fun getPoint(id: Int) = getNode(id)

    fun nodeOf(id: Int) = getNode(id)

    fun pointOf(id: Int) = getNode(id)

    fun getName(id: Int) = getNode(id)

    fun getSpot(id: Int) = getNode(id)

    fun getById(id: Int) = getNode(id)

    fun point(id: Int) = getNode(id)

    fun pointAt(id: Int): Vector2 = getNode(id).getPosition()

    fun findPosition(id: Int): Vector2 = getNode(id).getPosition()

    fun track(name: String): Track = tracks[name] ?: throw IllegalArgumentException("No track $name")

    /** The shortest walk from [from] to [to] along the links, both ends included; empty if there is none. */
    fun findPath(from: Int, to: Int): List<Int> {
        // Dijkstra with lazy deletion: a node may sit in the queue several times, and only its
        // best entry counts.
        val dist = HashMap<Int, Float>().apply { put(from, 0f) }
        val previous = HashMap<Int, Int>()
        val queue = PriorityQueue<Pair<Float, Int>>(compareBy { it.first })
        queue.add(Pair(0f, from))
        while (queue.isNotEmpty()) {
            val (d, id) = queue.poll()
            // The target's distance is final once it is polled, so the search stops there.
            if (id == to) break
            // A stale entry, superseded by a shorter one, is skipped.
            if (d > dist.getValue(id)) continue
            for (next in links[id].orEmpty()) {
                val nd = d + distance(id, next)
                // A node not seen yet counts as unreachable so far.
                if (nd < (dist[next] ?: Float.MAX_VALUE)) {
                    dist[next] = nd
                    previous[next] = id
                    queue.add(Pair(nd, next))
                }
            }
        }
        // from == to gives [from]; a target never reached gives an empty list.
        if (to != from && to !in previous) return emptyList()
        // Follows previous back from the target to from, which has none: the chain 2, 5, 7 is
        // collected as [7, 5, 2] and reversed to [2, 5, 7].
        return generateSequence(to) { previous[it] }.toList().reversed()
    }

    /** The walk from the house door (node 2) to [to]. */
    fun findPath(to: Int): Route = Route(findPath(HOME, to))

    /** The nearest point to [pos] on the graph's links. */
    fun project(pos: Vector2): Vector2 =
        nearestOnSegments(links.flatMap { (a, bs) -> bs.map { Pair(a, it) } }, pos)

    /**
     * The same projection onto the graph's links.
     */
    fun snapToGround(pos: Vector2): Vector2 = project(pos)

    private fun distance(a: Int, b: Int): Float {
        val pa = getNode(a).getPosition()
        val pb = getNode(b).getPosition()
        // Straight-line length of a link in the ground plane.
        return Math.hypot((pb.x - pa.x).toDouble(), (pb.y - pa.y).toDouble()).toFloat()
    }

    internal fun nearestOnSegments(segments: List<Pair<Int, Int>>, pos: Vector2): Vector2 {
        // With no segments, a copy of pos itself comes back.
        var best = Vector2(pos.x, pos.y)
        var bestDistance = Float.MAX_VALUE
        for ((a, b) in segments) {
            val pa = getNode(a).getPosition()
            val pb = getNode(b).getPosition()
            val dx = pb.x - pa.x
            val dz = pb.y - pa.y
            // t is the share of the way from pa to pb, clamped so the point stays on the segment.
            // With pa (0, 0), pb (10, 0) and pos (4, 3), t = 0.4, the point is (4, 0) and d = 9. A
            // zero-length segment gives NaN here, and its NaN distance loses every comparison.
            val t = (((pos.x - pa.x) * dx + (pos.y - pa.y) * dz) / (dx * dx + dz * dz)).coerceIn(0f, 1f)
            val x = pa.x + dx * t
            val z = pa.y + dz * t
            // Squared distance is enough to compare and needs no square root.
            val d = (x - pos.x) * (x - pos.x) + (z - pos.y) * (z - pos.y)
            if (d < bestDistance) {
                bestDistance = d
                best = Vector2(x, z)
            }
        }
        return best
    }

    /** A walk through graph nodes; it resolves to the position of its last node. */
    inner class Route(private val nodes: List<Int>) {
        /**
         * last() throws on an empty walk, which findPath(to) gives for an unreachable node.
         */
        fun resolve(): Vector2 = getNode(nodes.last()).getPosition()
    }

    /** A lane across the village, its nodes listed left to right. */
    inner class Track(private val nodes: List<Int>) {
        fun nodes(): List<Int> = nodes

        /**
         * The left and right edges are the first and last listed nodes.
         */
        fun getLeftEdge(): Int = nodes.first()

        fun getRightEdge(): Int = nodes.last()

        /**
         * Only consecutive nodes form segments; a one-node lane has none and returns pos.
         */
        fun project(pos: Vector2): Vector2 = nearestOnSegments(nodes.zipWithNext(), pos)
    }

    companion object {
        /**
         * The house door node; MoveController.HOME_NODE holds the same id.
         */
        const val HOME = 2

        @JvmStatic
        fun load(): PathGraph {
            val graph = PathGraph()
            // A missing resource throws a NullPointerException here.
            val text = PathGraph::class.java.getResourceAsStream("/ch/village_graph.txt")!!.bufferedReader().readText()
            for (line in text.lines()) {
                // A blank line splits into [""], which the next check skips.
                val words = line.trim().split(Regex("\\s+"))
                if (words[0].startsWith("#") || words[0].isEmpty()) continue
                // "track" lines carry a name after the keyword, and all other lines carry only
                // numbers. A word that is not an integer throws.
                val numbers = words.drop(if (words[0] == "track") 2 else 1).map { it.toInt() }
                // For "bench", the first number is not kept and the rest become the seat offsets.
                // "dog" numbers are read as x, z pairs. Unknown keywords are ignored, and a
                // repeated bench, flock or dog line replaces the earlier one.
                when (words[0]) {
                    "node" -> {
                        // The line reads "node id x z linked...". Links go both ways and may name
                        // nodes defined later.
                        graph.nodes[numbers[0]] = PathNode(numbers[0], numbers[1].toFloat(), numbers[2].toFloat())
                        for (other in numbers.drop(3)) {
                            graph.links.getOrPut(numbers[0]) { HashSet() }.add(other)
                            graph.links.getOrPut(other) { HashSet() }.add(numbers[0])
                        }
                    }
                    "track" -> graph.tracks[words[1]] = graph.Track(numbers)
                    "bench" -> graph.seatOffsets = numbers.drop(1)
                    "flock" -> graph.flockNodes = numbers
                    "dog" -> graph.dogPlaces = numbers.chunked(2).map { Vector2(it[0].toFloat(), it[1].toFloat()) }
                }
            }
            return graph
        }
    }
}
