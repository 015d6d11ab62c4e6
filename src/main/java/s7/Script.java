package s7;

import rs.lib.mp.pixi.Ticker;

/**
 * A script: something that runs over time. It is started once, ticked with the elapsed milliseconds
 * while it runs (by its ticker, when it has one), and ends by finishing or by being cancelled;
 * either way the listener hears of it.
 */
public class Script {
    public interface Listener {
        void onFinish(Script script);
    }

    private boolean running;
    private boolean started;
    private boolean cancelled;
    private boolean finished;
    private Listener listener;
    private Ticker ticker;
    /**
     * One listener instance, so end removes the same object that start added.
     */
    private final Ticker.Listener tickListener = this::tick;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setTicker(Ticker ticker) {
        this.ticker = ticker;
    }

    public Ticker getTicker() {
        return ticker;
    }

    public void start() {
        // A script starts only once; after it ends, start does nothing, so a script cannot be run
        // again.
        if (started) return;
        started = true;
        running = true;
        if (ticker != null) ticker.add(tickListener);
        doStart();
    }

    public void tick(long ms) {
        // Ticks before start or after the end are ignored.
        if (!running) return;
        doTick(ms);
    }

    public void cancel() {
        // Cancel and finish act only while running: the first of them wins, and either one before
        // start does nothing.
        if (!running) return;
        cancelled = true;
        end();
    }

    public void finish() {
        if (!running) return;
        finished = true;
        end();
    }

    private void end() {
        // Running is cleared before doFinish and the listener, so cancel or finish called from
        // them does nothing.
        running = false;
        if (ticker != null) ticker.remove(tickListener);
        doFinish();
        if (listener != null) listener.onFinish(this);
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isFinished() {
        return finished;
    }

    protected void doStart() {
    }

    protected void doTick(long ms) {
    }

    protected void doFinish() {
    }
}
