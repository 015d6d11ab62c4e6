package landscape

/**
 * Stand-in for the GL renderer's display tree: an ordered list of children, the first drawn first
 * (beneath the others). Nothing is drawn; the order is what the landscape code sets up.
 */
open class DisplayList {
    val children: MutableList<Any> = mutableListOf()

    fun addChild(child: Any) = addChildAt(child, children.size)

    fun addChildAt(child: Any, index: Int) {
        children.remove(child)
        children.add(index.coerceIn(0, children.size), child)
    }

    fun removeChild(child: Any) {
        children.remove(child)
    }
}
