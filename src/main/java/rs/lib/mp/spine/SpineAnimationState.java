package rs.lib.mp.spine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the spine animation state (no skeleton files exist): every clip name is there and
 * plays for one second at time scale 1. Each track holds its current entry and the entries queued
 * after it.
 */
public class SpineAnimationState {
    public static final float CLIP_DURATION = 1f;
    /** The listener's event type for a completed clip. */
    public static final int COMPLETE = 3;

    /** An event of a clip: its name and its time in the clip. */
    static final class ClipEvent {
        final float time;
        final String name;

        ClipEvent(float time, String name) {
            this.time = time;
            this.name = name;
        }
    }

    /**
     * Loaded lazily on first use and shared by every state; the synchronized method guards that
     * first load.
     */
    private static Map<String, List<ClipEvent>> clipEvents;

    /** The events of a clip, from the placeholder list clip_events.txt beside this class. */
    static synchronized List<ClipEvent> eventsOf(String clip) {
        if (clipEvents == null) {
            clipEvents = new HashMap<>();
            try (InputStream in = SpineAnimationState.class.getResourceAsStream("clip_events.txt")) {
                // A missing resource leaves the map empty, so no clip has events.
                if (in != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                    for (String line; (line = reader.readLine()) != null; ) {
                        // Each line holds a clip, a time in seconds and an event name, separated
                        // by whitespace. For example, "walk 0.5 step" gives walk an event step at
                        // 0.5 s. Extra fields are ignored. A time that is not a number throws
                        // NumberFormatException out of this call.
                        String[] parts = line.trim().split("\\s+");
                        if (parts.length < 3 || parts[0].startsWith("#")) continue;
                        clipEvents.computeIfAbsent(parts[0], k -> new ArrayList<>())
                                .add(new ClipEvent(Float.parseFloat(parts[1]), parts[2]));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read the clip events", e);
            }
        }
        // An unknown clip gives an empty, unmodifiable list.
        return clipEvents.getOrDefault(clip, List.of());
    }

    private final Map<Integer, SpineTrackEntry> current = new HashMap<>();
    private final Map<Integer, List<SpineTrackEntry>> queued = new HashMap<>();
    private float timeScale = 1f;

    public boolean hasAnimation(String name) {
        // Any non-empty name counts as an existing clip.
        return name != null && !name.isEmpty();
    }

    public SpineTrackEntry getCurrent(int track) {
        return current.get(track);
    }

    public SpineTrackEntry setAnimation(int track, String name, boolean loop) {
        SpineTrackEntry entry = new SpineTrackEntry(this, track, name, loop);
        current.put(track, entry);
        // Setting a clip drops whatever was queued on the track.
        queued.remove(track);
        return entry;
    }

    /** Queues a clip to start delay seconds after the current one ends (at once if none plays). */
    public SpineTrackEntry addAnimation(int track, String name, boolean loop, float delay) {
        if (current.get(track) == null) {
            SpineTrackEntry entry = setAnimation(track, name, loop);
            // A negative track time is the wait before the clip starts. A delay of 0.5 starts the
            // clip at -0.5, so it completes after 1.5 s.
            entry.setTrackTime(-delay);
            return entry;
        }
        SpineTrackEntry entry = new SpineTrackEntry(this, track, name, loop);
        // A queued entry keeps its delay until it takes over the track.
        entry.setDelay(delay);
        queued.computeIfAbsent(track, k -> new ArrayList<>()).add(entry);
        return entry;
    }

    public void clearTrack(int track) {
        current.remove(track);
        queued.remove(track);
    }

    public void clearTracks() {
        current.clear();
        queued.clear();
    }

    /** True while the track has queued entries after its current one. */
    public boolean hasQueued(int track) {
        List<SpineTrackEntry> list = queued.get(track);
        return list != null && !list.isEmpty();
    }

    public float getTimeScale() {
        return timeScale;
    }

    public void setTimeScale(float timeScale) {
        this.timeScale = timeScale;
    }

    public void update(float dt) {
        // Iterates over a snapshot of the tracks because callbacks may set or clear tracks during
        // the update.
        for (Integer track : new ArrayList<>(current.keySet())) updateTrack(track, dt);
    }

    /** Moves one track on by dt seconds; a finished entry hands over to the next queued one. */
    public void updateTrack(int track, float dt) {
        // The state's time scale applies here; each entry's own scale applies inside advance.
        float left = dt * timeScale;
        SpineTrackEntry entry = current.get(track);
        while (entry != null) {
            float over = entry.advance(left);
            List<SpineTrackEntry> next = queued.get(track);
            // Stops while the entry is still playing, and while a looping entry has nothing
            // queued.
            if (!entry.isComplete() || entry.getLoop() && over == 0f && (next == null || next.isEmpty())) return;
            // Also stops when a completion callback during advance has replaced or cleared the
            // track's entry. A finished clip with nothing queued stays current.
            if (next == null || next.isEmpty() || current.get(track) != entry) return;
            SpineTrackEntry following = next.remove(0);
            // The next entry waits out its delay as negative track time.
            following.setTrackTime(-following.getDelay());
            current.put(track, following);
            entry = following;
            // Leftover time goes to the next entry, so one long update can pass several clips.
            // With dt 2.5 and 1 s clips without delays, the third clip ends at 0.5.
            left = over;
        }
    }
}
