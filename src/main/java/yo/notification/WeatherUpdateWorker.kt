package yo.notification

import android.content.Context

/** The weather-update worker: a run ends with [FinishTask]. */
class WeatherUpdateWorker(context: Context) : AbstractWeatherUpdateWorker(context)
