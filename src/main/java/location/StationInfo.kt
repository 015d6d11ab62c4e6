package location

/** The weather station a location takes its current weather from. */
class StationInfo(var id: String?)
