package sound;

/**
 * Stand-in for sound playback (no audio device): a named sound that is started, stopped and panned,
 * remembering its state; nothing is heard.
 */
public class SoundPlayback {
    private final String name;
    private final boolean loop;
    private boolean playing;
    private float pan;

    public SoundPlayback(String name, boolean loop) {
        this.name = name;
        this.loop = loop;
    }

    public SoundPlayback(String name) {
        this(name, false);
    }

    public String getName() {
        return name;
    }

    public boolean isLoop() {
        return loop;
    }

    public void play() {
        playing = true;
    }

    public void stop() {
        playing = false;
    }

    /** Playing from play() until stop(). */
    public boolean isPlaying() {
        return playing;
    }

    public float getPan() {
        return pan;
    }

    public void setPan(float pan) {
        this.pan = Math.max(-1f, Math.min(1f, pan));
    }
}
