package yo.lib.mp.model.landscape

/** What changed in a landscape info (LandscapeInfo.apply does not say what: anything may have changed). */
class LandscapeInfoDelta
