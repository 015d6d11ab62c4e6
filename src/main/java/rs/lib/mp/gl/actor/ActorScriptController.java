package rs.lib.mp.gl.actor;

import rs.lib.mp.pixi.Stage;
import rs.lib.mp.pixi.Ticker;
import s7.Script;

/**
 * Runs scripts on an actor, one at a time. Once started it is ticked by the ticker of the actor's
 * stage; each script it runs is ticked by that ticker too (unless it has its own).
 */
public class ActorScriptController {
    /**
     * Set once; the constructor also registers this controller with the actor through setScript,
     * so one controller serves each actor.
     */
    private final Actor actor;
    private Script script;
    private Ticker ticker;
    private boolean started;
    private boolean disposed;
    /**
     * One listener instance for the controller's life, so dispose removes the very object that
     * start added.
     */
    private final Ticker.Listener tickListener = this::tick;

    public ActorScriptController(Actor actor) {
        this.actor = actor;
        actor.setScript(this);
    }

    public Actor getActor() {
        return actor;
    }

    public Script getScript() {
        return script;
    }

    public void setScript(Script script) {
        this.script = script;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void start() {
        // Starts at most once, and never after dispose.
        if (started || disposed) return;
        started = true;
        Stage stage = actor.getStage();
        // An actor not yet on a stage is not ticked by the controller, but doStart still runs.
        if (stage != null) {
            ticker = stage.getTicker();
            ticker.add(tickListener);
        }
        doStart();
    }

    public void tick(long ms) {
        if (!started || disposed) return;
        doTick(ms);
    }

    public void dispose() {
        if (disposed) return;
        disposed = true;
        // The ticker is set only when start found a stage.
        if (ticker != null) ticker.remove(tickListener);
        Script current = script;
        script = null;
        if (current != null) {
            // The listener is cleared before cancel, so a script cancelled by dispose reports no
            // finish.
            current.setListener(null);
            current.cancel();
        }
        doDispose();
    }

    /**
     * Replaces the running script (cancelled without telling its listener) with the given one and
     * starts it; the listener hears when it ends.
     */
    public void runScript(Script script, Script.Listener listener) {
        Script old = this.script;
        // Passing the current script again does not cancel it, and its start returns at once
        // because it has already started.
        if (old != null && old != script && old.isRunning()) {
            old.setListener(null);
            old.cancel();
        }
        this.script = script;
        script.setListener(s -> {
            // The slot is cleared only if this script is still the current one, so a script that
            // ends late cannot drop its successor.
            if (this.script == s) this.script = null;
            if (listener != null) listener.onFinish(s);
        });
        // A ticker the script already has is kept.
        if (script.getTicker() == null) {
            Stage stage = actor.getStage();
            if (stage != null) script.setTicker(stage.getTicker());
        }
        script.start();
    }

    protected void doStart() {
    }

    protected void doTick(long ms) {
    }

    protected void doDispose() {
    }
}
