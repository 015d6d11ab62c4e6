package s7;

/** Waits the given number of milliseconds of its ticker's time, then finishes. */
public class WaitScript extends Script {
    private final int delay;
    private long elapsed;

    public WaitScript(int delay) {
        this.delay = delay;
    }

    @Override
    protected void doTick(long ms) {
        elapsed += ms;
        // The >= lets a delay of 0 finish on the first tick. A delay of 100 with 16 ms ticks
        // finishes on the 7th tick, at 112.
        if (elapsed >= delay) finish();
    }
}
