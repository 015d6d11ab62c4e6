package math

/** A tint colour with alpha (r, g, b, a): colour multipliers like a ColorTransform. */
typealias ColorTint = ColorTransform
