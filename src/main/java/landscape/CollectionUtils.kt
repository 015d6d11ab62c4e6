package landscape

/** The helpers a landscape view hands to its collection of parts; it knows the view it serves. */
class CollectionUtils(val view: LandscapeView)
