package audio

import android.content.Context

/** The app's sounds, read from the asset folder [folder]. */
class SoundManager(val context: Context, val folder: String)
