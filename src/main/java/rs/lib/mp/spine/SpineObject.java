package rs.lib.mp.spine;

/**
 * Stand-in for the spine runtime's drawable object (no skeleton files exist, nothing is drawn): it
 * holds a skeleton and an animation state whose clips all play one second; slot colours,
 * attachments and visibility are not kept.
 */
public class SpineObject {
    /**
     * With no file, isLoaded is false until setSkeleton.
     */
    private Skeleton skeleton = new Skeleton(null);
    private final SpineAnimationState state = new SpineAnimationState();
    /**
     * The identity transform: multipliers 1, offsets 0.
     */
    private float[] colorTransform = new float[]{1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f};
    private float alpha = 1f;
    private float defaultMix;
    private boolean playing = true;
    private boolean useCulling = true;

    public void setSkeleton(String file) {
        skeleton = new Skeleton(file);
        // A new skeleton drops all tracks and queued clips.
        state.clearTracks();
    }

    public Skeleton getSkeleton() {
        return skeleton;
    }

    public boolean isLoaded() {
        return skeleton.isLoaded();
    }

    public SpineAnimationState getState() {
        return state;
    }

    public SpineTrackEntry setAnimation(int track, String name, boolean loop) {
        return state.setAnimation(track, name, loop);
    }

    /** With add set, the clip is queued after the current one of the track. */
    public SpineTrackEntry setAnimation(int track, String name, boolean loop, boolean add) {
        // An added clip has no delay; with nothing playing on the track it starts at once.
        return add ? state.addAnimation(track, name, loop, 0f) : state.setAnimation(track, name, loop);
    }

    public void update(float dt) {
        // While not playing, no clip advances, so no events or completions fire.
        if (playing) state.update(dt);
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setVisible(boolean visible) {
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean getUseCulling() {
        return useCulling;
    }

    public void setUseCulling(boolean useCulling) {
        this.useCulling = useCulling;
    }

    public float getDefaultMix() {
        return defaultMix;
    }

    public void setDefaultMix(float defaultMix) {
        this.defaultMix = defaultMix;
    }

    public void setSlotColorTransform(String slot, float[] transform) {
    }

    public void setSlotColorTransform(String slot, float[] transform, boolean premultiplied) {
    }

    /** The object's colour transform (8 values: multipliers then offsets), to be edited in place. */
    public float[] requestColorTransform() {
        // Returns the held array itself, so edits to it take effect without setColorTransform.
        return colorTransform;
    }

    public void setColorTransform(float[] transform) {
        // Keeps the caller's array; later changes the caller makes to it apply here.
        colorTransform = transform;
    }

    public void applyColorTransform() {
    }

    public void setAttachment(String slot, String attachment) {
    }
}
