package rs.lib.mp.pixi;

import java.util.ArrayList;
import java.util.List;

/** The frame clock of a stage: each advance hands the elapsed milliseconds to every listener. */
public class Ticker {
    public interface Listener {
        void onTick(long ms);
    }

    private final List<Listener> listeners = new ArrayList<>();

    public void add(Listener listener) {
        // A listener is held once; adding it again is ignored, so one remove takes it off.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void remove(Listener listener) {
        listeners.remove(listener);
    }

    /** Moves the clock on by ms and ticks the listeners (a listener may add or remove listeners). */
    public void advance(long ms) {
        // Iterates over a snapshot so listeners may add or remove others. The contains check skips
        // a listener removed earlier in this same advance. A listener added during the advance
        // first ticks on the next one.
        for (Listener listener : new ArrayList<>(listeners)) {
            if (listeners.contains(listener)) listener.onTick(ms);
        }
    }
}
