package rs.lib.mp.spine;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function4;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a spine track entry (no skeleton files exist): the clip plays for
 * {@link SpineAnimationState#CLIP_DURATION} seconds at time scale 1, completes, and loops when asked.
 */
public class SpineTrackEntry {
    /** Kotlin callers name the companion of this class; it holds nothing. */
    public static final Object Companion = new Object();

    /** The listener's event type for a user event of the clip. */
    public static final int EVENT = 5;

    private final SpineAnimationState state;
    private final int trackIndex;
    private final String animationName;
    private final boolean loop;
    private float trackTime;
    private float timeScale = 1f;
    private float mixDuration;
    private float alpha = 1f;
    private float delay;
    /**
     * Called with the state, the event type (COMPLETE with an empty name, or EVENT with the
     * event's name), this entry and the name.
     */
    private Function4<SpineAnimationState, Integer, SpineTrackEntry, String, Unit> listener;
    private final List<Function0<Unit>> onComplete = new ArrayList<>();

    SpineTrackEntry(SpineAnimationState state, int trackIndex, String animationName, boolean loop) {
        this.state = state;
        this.trackIndex = trackIndex;
        this.animationName = animationName;
        this.loop = loop;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public String getAnimationName() {
        return animationName;
    }

    public boolean getLoop() {
        return loop;
    }

    public float getTrackTime() {
        return trackTime;
    }

    public void setTrackTime(float trackTime) {
        this.trackTime = trackTime;
    }

    public float getTrackDuration() {
        return SpineAnimationState.CLIP_DURATION;
    }

    public float getTrackRemainingTime() {
        // Never negative; a looping entry past its first play-through reads 0.
        return Math.max(0f, getTrackDuration() - trackTime);
    }

    /** True once the clip has played to its end (a looping clip: once it has played through once). */
    public boolean isComplete() {
        // Track time only grows, so once true this stays true for a looping entry. A negative
        // time, meaning still waiting, is not complete.
        return trackTime >= getTrackDuration();
    }

    public float getTimeScale() {
        return timeScale;
    }

    public void setTimeScale(float timeScale) {
        this.timeScale = timeScale;
    }

    public float getMixDuration() {
        return mixDuration;
    }

    public void setMixDuration(float mixDuration) {
        this.mixDuration = mixDuration;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    float getDelay() {
        return delay;
    }

    void setDelay(float delay) {
        this.delay = delay;
    }

    public void setListener(Function4<SpineAnimationState, Integer, SpineTrackEntry, String, Unit> listener) {
        this.listener = listener;
    }

    public void removeListener() {
        listener = null;
    }

    /** Runs the callback once, when the clip next completes. */
    public void runOnComplete(Function0<Unit> callback) {
        // Callbacks are cleared before they run, so one added during a completion waits for the
        // next.
        onComplete.add(callback);
    }

    /**
     * Moves the clip on by dt seconds (times its time scale) and returns the seconds left over past
     * its end, or 0 while it is still playing or loops.
     */
    float advance(float dt) {
        float before = trackTime;
        // A time scale of 0 freezes the clip.
        trackTime += dt * timeScale;
        float end = getTrackDuration();
        fireEvents(before, trackTime, end);
        // Fires once when the end is first crossed; a looping clip fires again each time the count
        // of whole play-throughs rises. From 0.9 to 2.1 it fires once, though two ends are passed.
        // The int cast truncates toward zero, so waiting at -0.5 and moving to 0.3 fires nothing.
        if (before < end && trackTime >= end || loop && (int) (trackTime / end) > (int) (before / end)) {
            complete();
        }
        // Time scale 0 returns 0 rather than dividing by it.
        if (loop || trackTime < end || timeScale == 0f) return 0f;
        // Leftover is returned in the caller's seconds. At scale 2, moving from 0.9 by dt 0.1
        // reaches 1.1, leaving 0.1 / 2 = 0.05.
        return (trackTime - end) / timeScale;
    }

    /** Tells the listener of the clip's events whose time falls in (from, to] of this play-through. */
    private void fireEvents(float from, float to, float end) {
        // Nothing fires without a listener, or when time did not move forward.
        if (listener == null || to <= from) return;
        for (SpineAnimationState.ClipEvent event : SpineAnimationState.eventsOf(animationName)) {
            float t = event.time;
            while (loop && t + end <= from) t += end;
            // The listener is checked again because an earlier event call may have removed it.
            if (t > from && t <= to && listener != null) listener.invoke(state, EVENT, this, event.name);
        }
    }

    private void complete() {
        // The listener hears of the completion before the one-shot callbacks run.
        if (listener != null) listener.invoke(state, SpineAnimationState.COMPLETE, this, "");
        List<Function0<Unit>> callbacks = new ArrayList<>(onComplete);
        onComplete.clear();
        for (Function0<Unit> callback : callbacks) callback.invoke();
    }
}
