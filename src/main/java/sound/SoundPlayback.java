package sound;

/** Stand-in for sound playback (no audio device): a named sound that is started, stopped and panned; nothing is heard. */
public class SoundPlayback {
    /**
     * The name is not kept.
     */
    public SoundPlayback(String name) {
    }

    public void play() {
    }

    public void stop() {
    }

    public void setPan(float pan) {
    }
}
