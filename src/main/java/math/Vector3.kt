/*
 * Three float components x, y, z; the one-value constructor repeats it.
 */
package math

class Vector3(val x: Float, val y: Float, val z: Float) {
    constructor(value: Float) : this(value, value, value)
}
