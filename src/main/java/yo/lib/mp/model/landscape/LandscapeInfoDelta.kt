package yo.lib.mp.model.landscape

/** What changed in a landscape info; [all] = anything may have changed (LandscapeInfo.apply does not say what). */
class LandscapeInfoDelta(val all: Boolean)
