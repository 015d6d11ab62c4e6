package rs.lib.mp.spine;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the spine runtime's drawable object (no skeleton files exist, nothing is drawn): it
 * holds a skeleton, an animation state whose clips all play one second, slot colours and
 * attachments.
 */
public class SpineObject {
    private Skeleton skeleton = new Skeleton(null);
    private final SpineAnimationState state = new SpineAnimationState();
    private final Map<String, float[]> slotColorTransforms = new HashMap<>();
    private final Map<String, String> attachments = new HashMap<>();
    private float[] colorTransform = new float[]{1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f};
    private float alpha = 1f;
    private float defaultMix;
    private boolean visible = true;
    private boolean playing = true;
    private boolean useCulling = true;

    public void setSkeleton(String file) {
        skeleton = new Skeleton(file);
        state.clearTracks();
    }

    public Skeleton getSkeleton() {
        return skeleton;
    }

    public Skeleton skeleton() {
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
        return add ? state.addAnimation(track, name, loop, 0f) : state.setAnimation(track, name, loop);
    }

    public void update(float dt) {
        if (playing) state.update(dt);
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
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
        slotColorTransforms.put(slot, transform.clone());
    }

    public void setSlotColorTransform(String slot, float[] transform, boolean premultiplied) {
        setSlotColorTransform(slot, transform);
    }

    /** The object's colour transform (8 values: multipliers then offsets), to be edited in place. */
    public float[] requestColorTransform() {
        return colorTransform;
    }

    public void setColorTransform(float[] transform) {
        colorTransform = transform;
    }

    public void applyColorTransform() {
    }

    public void setAttachment(String slot, String attachment) {
        attachments.put(slot, attachment);
    }

    public String getAttachment(String slot) {
        return attachments.get(slot);
    }
}
