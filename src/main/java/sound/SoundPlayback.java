package sound;

/**
 * Stand-in for sound playback (no audio device): a named sound that is started, stopped and panned,
 * remembering its state; nothing is heard.
 */
public class SoundPlayback {
    private final String name;
    private final boolean loop;
    private boolean playing;
    private int playCount;
    private float pan;
    private float volume = 1f;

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
        playCount++;
    }

    public void stop() {
        playing = false;
    }

    /** A one-shot sound counts as playing only while it is started; a loop until it is stopped. */
    public boolean isPlaying() {
        return playing;
    }

    public int getPlayCount() {
        return playCount;
    }

    public float getPan() {
        return pan;
    }

    public void setPan(float pan) {
        this.pan = Math.max(-1f, Math.min(1f, pan));
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }
}
