package lighting

import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.pixi.Container

/**
 * Lights the colour transform [ct] the way the landscape lights the actors in this container at
 * that distance: by the lighting of their context. Unchanged when the container holds no actor.
 */
fun Container.applyTint(ct: FloatArray, distanceMeters: Float, layer: String) {
    // Only the first Actor child decides the lighting, whatever the other children are.
    val actor = children.firstOrNull { it is Actor } as Actor? ?: return
    actor.getContext().getLighting().applyTo(ct, distanceMeters, layer)
}
