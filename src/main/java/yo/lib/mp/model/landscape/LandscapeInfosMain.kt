@file:JvmName("LandscapeInfosMain")

package yo.lib.mp.model.landscape

/** Loads the built-in landscape infos and prints them. */
fun main() {
    // Load first: getAll is empty until the infos are put.
    NativeLandscapeInfos.load()
    LandscapeInfoCollection.getAll().values.forEach { println(it) }
}
