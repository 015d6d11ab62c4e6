package character;

import ch.House;
import ch.Movement;
import ch.PathGraph;
import ch.PathNode;
import ch.SpineAnimator;
import ch.VillageLandscape;
import ch.World;
import events.EventBus;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import math.Transform;
import math.Vector2;
import platform.PlatformInfo;
import random.RandomPicker;
import rs.lib.mp.gl.actor.Actor;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.Stage;
import rs.lib.mp.spine.SpineAnimationState;
import rs.lib.mp.spine.SpineObject;
import rs.lib.mp.spine.SpineTrackEntry;
import s7.Script;
import sound.SoundPlayback;
import util.DisplayInfo;
import scene.LandscapeContext;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The script that moves a character through a queue of states. Each state is a code and an
 * argument; codes below 500 are handled here (walking on the path graph, waiting, offsets, the
 * door, finishing), higher ones by subclasses. A state that is done hands over with state 3: the
 * next queued state is applied, and when the queue is empty decideNextAction() is asked for more.
 * Each frame update2 moves a walking character and counts time; scenes advance the clips of their
 * own states (advanceTrack and its other names), and the clips of tracks a frame leaves alone play
 * on by themselves.
 * <p>
 * The scenes call many members under several names: each has one implementation, and the other
 * names are one-line delegates next to it.
 */
public class MoveController extends Script {
    public enum MoveMode {RANDOM, RANDOM_FORWARD, TARGET}

    /** A queued state: its code and argument. */
    public static final class QueuedState {
        private final int state;
        private final int arg;

        QueuedState(int state, int arg) {
            this.state = state;
            this.arg = arg;
        }

        public int state() {
            return state;
        }

        public int arg() {
            return arg;
        }
    }

    public static final int STATE_WALK = 1;
    public static final int STATE_DONE = 3;
    public static final int STATE_WAIT = 4;
    public static final int STATE_FINISH = 5;
    public static final int STATE_STOP = 7;
    public static final int STATE_WALK_MODE = 8;
    public static final int STATE_RUN_MODE = 9;
    public static final int STATE_WALK_OFFSET = 11;
    public static final int STATE_OFFSET_X = 12;
    public static final int STATE_OFFSET_Z = 13;
    public static final int STATE_PATH = 14;
    public static final int STATE_PATH_OFFSET = 15;
    public static final int STATE_DOOR = 18;
    public static final int STATE_IDLE = 19;
    /** The home point of the path graph, by the door. */
    public static final int HOME_NODE = 2;
    /**
     * Tracks 0 to 7; the per-track arrays have this length, so a higher track index throws.
     */
    private static final int TRACKS = 8;

    private final String id;
    private final Actor actor;
    private final int flags;
    private final ArrayDeque<QueuedState> queue = new ArrayDeque<>();
    private int state;
    private int stateArg;
    private float elapsed;
    private float stateTime;
    private float tempo = 1f;
    /**
     * Seeded from the platform's seed.
     */
    private final RandomPicker random = new RandomPicker(PlatformInfo.seed());

    // Walking
    private final List<Vector2> walkPoints = new ArrayList<>();
    private final List<Integer> walkNodes = new ArrayList<>();
    private final Vector2 offset = new Vector2(0f, 0f);
    private final Transform velocity = new Transform();
    /**
     * A character starts at the home node until a walk moves it.
     */
    private int currentNode = HOME_NODE;
    private float walkSpeed = 50f;
    private float runSpeed = 100f;
    private float speedFactor = 1f;
    private float pace = 1f;
    private float moveAcceleration = 4f;
    private boolean running;
    private boolean roaming;
    private boolean roundQueued;
    /**
     * A negative value means no timed target is running.
     */
    private float timedTargetEnd = -1f;
    private Actor target;
    private Movement movement;
    /**
     * Called on arrival instead of handing over with state 3.
     */
    private Function0<Unit> walkDone;

    // Body and entry
    private float boundsWidth;
    private float entrySpeed = 1f;
    private float entryDuration = 1f;
    private float scale = 1f;
    private final Transform baseTransform = new Transform(1f, 1f, 1f);
    private int variant;

    // Tracks
    private final String[] trackAnimations = new String[TRACKS];
    private final SpineTrackEntry[] trackEntries = new SpineTrackEntry[TRACKS];
    private final List<Pair<SpineTrackEntry, SpineTrackEntry>> syncedTracks = new ArrayList<>();
    /**
     * Which tracks were moved this frame; cleared at the start of every tick.
     */
    private final boolean[] advanced = new boolean[TRACKS];

    // Props and side actors
    private final List<Actor> childActors = new ArrayList<>();
    private final List<Actor> actions = new ArrayList<>();
    private final List<Actor> watchList = new ArrayList<>();
    private boolean interactive = true;
    private boolean looping = true;
    private boolean movable = true;
    private final List<SpineAnimator> spriteAnimations = new ArrayList<>();
    private boolean shouldClearTransform;
    private boolean controllFly = true;
    private float stripStartWalkStood;
    private float maxExcursionRatio;
    private long idleTimer;
    private int targetNode = HOME_NODE;
    private final List<SoundPlayback> sounds = new ArrayList<>();
    private final List<Pair<Float, Runnable>> delayed = new ArrayList<>();

    public MoveController(String id, Actor actor, int flags) {
        this.id = id;
        this.actor = actor;
        this.flags = flags;
        // Empty rather than null, so a track's first clip mixes from "".
        for (int i = 0; i < TRACKS; i++) trackAnimations[i] = "";
    }

    // Script

    @Override
    protected void doStart() {
        // The character's clips are advanced by this script, not by the stage.
        getSpine().setPlaying(false);
        // A false onActivate cancels before onEnter runs or anything is queued.
        if (!onActivate(flags)) {
            cancel();
            return;
        }
        // The scene looks at the world and queues its states first; its props are made after.
        onEnter();
        // onEnter may finish or cancel the script, and then no props are made.
        if (!isRunning()) return;
        initUmbrella();
        // A state applied by onEnter is kept; otherwise the first queued state is taken.
        if (state == 0 || state == STATE_DONE) next();
    }

    @Override
    protected void doTick(long ms) {
        // Cleared first, so each track moves at most once per frame: either in update2 or in the
        // loop below.
        Arrays.fill(advanced, false);
        update2(ms);
        // The clips of tracks that the frame did not advance play on by themselves.
        for (int track = 0; track < TRACKS; track++) {
            if (!advanced[track] && getSpine().getState().getCurrent(track) != null) advance(track, ms / 1000f);
        }
        // Runs after all tracks have moved, so the followers take this frame's time.
        syncTracks();
    }

    /** Moves a track's clips on by dt seconds, once per frame. */
    private void advance(int track, float dt) {
        advanced[track] = true;
        getSpine().getState().updateTrack(track, dt);
    }

    @Override
    protected void doFinish() {
        reset();
    }

    public String configKey() {
        return id;
    }

    /** The controller's tempo: a multiplier on the speed of every clip. */
    public void setTempo(float tempo) {
        this.tempo = tempo;
    }

    // Hooks

    /** Start of the scene: subclasses queue their opening states, then call super. */
    protected void onEnter() {
    }

    /** Called when the queue is empty: subclasses queue the next states. */
    protected void decideNextAction() {
    }

    /** One-time set-up of props and side actors, after onEnter. */
    protected void initUmbrella() {
    }

    /** Teardown when the script ends or is cancelled. */
    protected void reset() {
        // Side actors, synced pairs, started sounds and pending delayed actions all end with the
        // script.
        for (Actor child : new ArrayList<>(childActors)) child.dispose();
        childActors.clear();
        syncedTracks.clear();
        for (SoundPlayback sound : sounds) sound.stop();
        sounds.clear();
        delayed.clear();
        // The base transform is (1, 1, 1), so this puts the body back at its set scale.
        if (shouldClearTransform) applyTransform(baseTransform);
    }

    /** Called when a watched actor comes within its radius. */
    protected void onTargetLinked(ActorUtils.Data data) {
    }

    // The state queue

    public void queueState(int state, int arg) {
        // Added at the tail, so states run in the order they were queued.
        queue.add(new QueuedState(state, arg));
    }

    public void queueState(int state) { queueState(state, 0); }
    public void addState(int state, int arg) { queueState(state, arg); }
    public void addState(int state) { queueState(state, 0); }
    public void addAction(int state, int arg) { queueState(state, arg); }
    public void addAction(int state) { queueState(state, 0); }
    public void queueAction(int state, int arg) { queueState(state, arg); }
    public void queueAction(int state) { queueState(state, 0); }
    public void scheduleState(int state, int arg) { queueState(state, arg); }
    public void scheduleState(int state) { queueState(state, 0); }
    public void queueCommand(int state) { queueState(state, 0); }
    public void addStep(int state, int arg) { queueState(state, arg); }
    public void addCommand(int state, int arg) { queueState(state, arg); }
    public void pushCommand(int state) { queueState(state, 0); }
    public void pushState(int state) { queueState(state, 0); }
    public void pushAction(int state, int arg) { queueState(state, arg); }
    public void schedule(int state, int arg) { queueState(state, arg); }
    public void schedule(int state) { queueState(state, 0); }
    public void dispatch(int state) { queueState(state, 0); }

    /** Queues a walk to node from, then along the path graph to node to. */
    public void queueWalk(int from, int to) {
        // Walks straight to from, then along the graph to to.
        queueState(STATE_WALK, from);
        queueState(STATE_PATH, to);
    }

    public void walkBetween(int from, int to) { queueWalk(from, to); }

    /** Queues a path walk to the node; returns the number of hops (0 when already there). */
    public int goToPoint(int node) {
        // Path [2, 5, 7] gives 2 hops. An unreachable node gives an empty path, so the result is 0
        // and nothing is queued.
        int hops = Math.max(0, findPath(currentNode, node).size() - 1);
        if (hops > 0) queueState(STATE_PATH, node);
        return hops;
    }

    public void clearQueue() {
        queue.clear();
    }

    public void clearActions() { clearQueue(); }
    public void clearStates() { clearQueue(); }
    public void clearSchedule() { clearQueue(); }

    public void removeStates(Function1<QueuedState, Boolean> predicate) {
        // Removes every queued state the predicate accepts.
        queue.removeIf(predicate::invoke);
    }

    public void removeQueued(Function1<Pair<Integer, Integer>, Boolean> predicate) {
        removeStates(q -> predicate.invoke(new Pair<>(q.state(), q.arg())));
    }

    /** Takes the next queued state, asking decideNextAction for more when the queue is empty. */
    private void next() {
        if (queue.isEmpty()) {
            // A roaming character walks one round: the queue running dry after it ends the script.
            if (roaming && roundQueued) {
                queueState(STATE_FINISH);
            } else {
                // If this queues nothing, the state stays 3, and update2 calls next again on the
                // next frame, which asks once more.
                decideNextAction();
                // Records that a round was queued; the end of that round finishes a roaming
                // character.
                roundQueued = !queue.isEmpty();
            }
        }
        QueuedState q = queue.poll();
        // With nothing queued, the current state stays as it is.
        if (q != null) applyState(q.state(), q.arg());
    }

    /**
     * Applies a state at once. Codes handled here: 1 walk to node arg; 3 done, take the next; 4
     * wait arg ms; 5 finish; 7 stop and stand; 8 walk mode; 9 run mode; 11 walk to node arg plus the
     * offset; 12/13 set the x/z offset; 14 walk the path graph to node arg; 15 the same plus the
     * offset; 18 stand at the door; 19 stand idle.
     */
    public void applyState(int state, int arg) {
        // After the script ends, states are ignored.
        if (!isRunning()) return;
        this.state = state;
        this.stateArg = arg;
        // Every state counts its time from zero.
        stateTime = 0f;
        switch (state) {
            case STATE_DONE:
                next();
                break;
            case STATE_WALK:
                // A single node gives a straight walk, not one along the graph.
                startWalk(List.of(arg), false);
                break;
            case STATE_WALK_OFFSET:
                startWalk(List.of(arg), true);
                break;
            case STATE_PATH:
                startWalk(route(arg), false);
                break;
            case STATE_PATH_OFFSET:
                startWalk(route(arg), true);
                break;
            case STATE_WAIT:
                // Only the idle clip starts here; update2 counts the arg milliseconds.
                playAnimation(0, getIdleAnimation(), true);
                break;
            case STATE_FINISH:
                finish();
                break;
            case STATE_OFFSET_X:
                // The int arg becomes the x offset in world units.
                offset.getValues()[0] = arg;
                applyState(STATE_DONE, 0);
                break;
            case STATE_OFFSET_Z:
                offset.getValues()[1] = arg;
                applyState(STATE_DONE, 0);
                break;
            case STATE_RUN_MODE:
            case STATE_WALK_MODE:
                running = state == STATE_RUN_MODE;
                applyState(STATE_DONE, 0);
                break;
            case STATE_DOOR: {
                // The character is put at the door at once, with no walk.
                Vector2 door = nodePosition(HOME_NODE);
                actor.setWorldX(door.getX());
                actor.setWorldZ(door.getY());
                currentNode = HOME_NODE;
                applyState(STATE_DONE, 0);
                break;
            }
            case STATE_STOP:
            case STATE_IDLE:
                // Stops the walk where the character is.
                walkPoints.clear();
                playAnimation(0, getIdleAnimation(), true);
                applyState(STATE_DONE, 0);
                break;
            default:
                // Any other code hands over at once, so a subclass has to handle its states before
                // they reach here. update2's case 501 is reached only through setState.
                applyState(STATE_DONE, 0);
        }
    }

    public void applyState(int state) { applyState(state, 0); }
    public void completeState(int state) { applyState(state, 0); }

    public int getState() {
        return state;
    }

    public int getCurrentState() { return getState(); }
    public int currentState() { return getState(); }
    public int getStateId() { return getState(); }
    public int stateId() { return getState(); }

    /** Sets the current state without applying it (a state set to 3 hands over on the next frame). */
    public void setState(int state) {
        // Unlike applyState, this starts nothing and does not reset stateTime.
        this.state = state;
    }

    public void setCurrentState(int state) { setState(state); }
    public void setStateId(int state) { setState(state); }
    public void enterState(int state) { setState(state); }
    public void switchState(int state) { setState(state); }

    public int getStateArg() {
        return stateArg;
    }

    public int getCurrentStep() { return getStateArg(); }
    public int currentParam() { return getStateArg(); }
    public int getCurrentParam() { return getStateArg(); }
    public int getStateParam() { return getStateArg(); }
    public int getStateValue() { return getStateArg(); }
    public int getAnimIndex() { return getStateArg(); }
    public int phase() { return getStateArg(); }
    public int getPhase() { return getStateArg(); }

    public void setStateArg(int arg) {
        stateArg = arg;
    }

    public void setCurrentStep(int arg) { setStateArg(arg); }
    public void setCurrentParam(int arg) { setStateArg(arg); }
    public void setStateParam(int arg) { setStateArg(arg); }
    public void setStateValue(int arg) { setStateArg(arg); }
    public void setPhase(int arg) { setStateArg(arg); }

    public String getStateName(int state) {
        switch (state) {
            case STATE_WALK: return "WALK";
            case STATE_DONE: return "DONE";
            case STATE_WAIT: return "WAIT";
            case STATE_FINISH: return "FINISH";
            case STATE_STOP: return "STOP";
            case STATE_WALK_MODE: return "WALK_MODE";
            case STATE_RUN_MODE: return "RUN_MODE";
            case STATE_WALK_OFFSET: return "WALK_OFFSET";
            case STATE_OFFSET_X: return "OFFSET_X";
            case STATE_OFFSET_Z: return "OFFSET_Z";
            case STATE_PATH: return "PATH";
            case STATE_PATH_OFFSET: return "PATH_OFFSET";
            case STATE_DOOR: return "DOOR";
            case STATE_IDLE: return "IDLE";
            default: return String.valueOf(state);
        }
    }

    // Flags, logging, time, randomness

    public boolean hasFlag(int flag) {
        // True if any bit of flag is set: hasFlag(3) holds when flags is 1.
        return (flags & flag) != 0;
    }

    public boolean isFlagSet(int flag) { return hasFlag(flag); }
    public boolean hasStartFlag(int flag) { return hasFlag(flag); }
    public boolean isStartMode(int flag) { return hasFlag(flag); }
    public boolean isSpawnMode(int flag) { return hasFlag(flag); }

    /** Whether this script writes its state lines (with DebugFlags on). */
    public boolean isLogEnabled() {
        // Always true here.
        return true;
    }


    public boolean isDebugEnabled() { return isLogEnabled(); }
    public boolean isDebugging() { return isLogEnabled(); }
    public boolean isLogging() { return isLogEnabled(); }
    public boolean isLive() { return isLogEnabled(); }
    public boolean isDebug() { return isLogEnabled(); }
    public boolean isLoggingEnabled() { return isLogEnabled(); }

    /** Seconds since the script started. */
    public float getElapsedTime() {
        // The sum of frame times since start, in seconds. getTimeInState returns this too, not the
        // time in the current state.
        return elapsed;
    }

    public float getElapsed() { return getElapsedTime(); }
    public float activityTime() { return getElapsedTime(); }
    public float getTimeInState() { return getElapsedTime(); }

    public float getTimeScale() {
        // Multiplies both walk steps and every clip's speed.
        return 1f;
    }

    public float timeScale() { return getTimeScale(); }

    public RandomPicker getRandom() {
        return random;
    }

    public RandomPicker rng() { return getRandom(); }
    public RandomPicker random() { return getRandom(); }
    public RandomPicker randomizer() { return getRandom(); }
    public RandomPicker getDice() { return getRandom(); }

    // Busy checks: the character is busy while it hurries (run mode)

    public boolean isHurrying() {
        // Run mode is the only thing all the busy checks below look at.
        return running;
    }

    public boolean isHurried() { return isHurrying(); }
    public boolean isBusy() { return isHurrying(); }
    public boolean isOccupied() { return isHurrying(); }
    public boolean isLocked() { return isHurrying(); }
    public boolean isRestricted() { return isHurrying(); }
    public boolean isSheltered() { return isHurrying(); }
    public boolean isBlocked() { return isHurrying(); }
    public boolean isHidden() { return isHurrying(); }
    public boolean hasTargets() { return isHurrying(); }
    public boolean isTired() { return isHurrying(); }

    // The actor

    public Actor getActor() {
        return actor;
    }

    public Actor getBody() { return getActor(); }
    public Actor getSprite() { return getActor(); }
    public Actor getView() { return getActor(); }

    public int getFacing() {
        // updateWalk sets 1 when moving toward smaller x and 2 when moving toward larger x.
        return actor.getDirection();
    }

    public void setFacing(int direction) {
        actor.setDirection(direction);
    }

    public int getDirection() { return getFacing(); }
    public void setDirection(int direction) { setFacing(direction); }
    public int direction() { return getFacing(); }
    public int getCurrentDirection() { return getFacing(); }
    public int getLookSide() { return getFacing(); }
    public void setLookSide(int direction) { setFacing(direction); }
    public void setDepthMode(int direction) { setFacing(direction); }
    public void applyDirection() { setFacing(getFacing()); }

    public void setScale(float scale) {
        this.scale = scale;
        // Kept so applyTransform can scale from this value.
        actor.setScale(scale);
    }

    public void setVariant(int variant) {
        this.variant = variant;
    }

    public void setZOrder(int zOrder) {
    }

    /** The character's position on the ground: (x, z). */
    public Vector2 getPosition() {
        // A new vector; changing it does not move the actor.
        return new Vector2(actor.getWorldX(), actor.getWorldZ());
    }

    public Vector2 position() { return getPosition(); }
    public Vector2 currentPosition() { return getPosition(); }
    public Vector2 getCurrentPosition() { return getPosition(); }

    public void setLocation(Vector2 position) {
        actor.setWorldX(position.getX());
        actor.setWorldZ(position.getY());
    }

    public void refreshPosition() {
        // Writes the current place back unchanged.
        setLocation(getPosition());
    }

    /** The x/z offset set by states 12 and 13, added to the target of states 11 and 15. */
    public Vector2 offset() {
        // The live vector: changes to it show up in the next offset walk.
        return offset;
    }

    public int getCurrentNodeId() {
        return currentNode;
    }

    public int getCurrentLocation() { return getCurrentNodeId(); }

    public Transform getBaseTransform() {
        return baseTransform;
    }

    public void applyTransform(Transform transform) {
        // Only the transform's first value is used, as a factor on the set scale.
        actor.setScale(scale * transform.getValues()[0]);
    }

    // Speeds and walking

    public void setWalkSpeed(float speed) {
        walkSpeed = speed;
    }

    public float getWalkSpeed() {
        return walkSpeed;
    }

    public float walkSpeed() { return getWalkSpeed(); }
    public float baseSpeed() { return getWalkSpeed(); }
    public float getBaseSpeed() { return getWalkSpeed(); }

    /** A scene's pace: a multiplier on the walk and run speeds (1 by default). */
    public void setSpeed(float pace) {
        this.pace = pace;
    }

    public float getSpeed() {
        return pace;
    }

    public void setMoveSpeed(float pace) { setSpeed(pace); }

    public float getRunSpeed() {
        return runSpeed;
    }

    public void setSpeedFactor(float factor) {
        speedFactor = factor;
    }

    public float getSpeedMultiplier() {
        return speedFactor;
    }

    public float speedMultiplier() { return getSpeedMultiplier(); }

    /** The stand-in turns at once. */
    public void setTurnSpeed(float speed) {
    }

    public float moveAcceleration() {
        return moveAcceleration;
    }

    public void setBoundsWidth(float width) {
        boundsWidth = width;
    }

    public float bodyWidth() {
        return boundsWidth;
    }

    public void setBoundsDepth(float depth) {
    }

    public void setBoundsHeight(float height) {
    }

    public void setEntrySpeed(float speed) {
        entrySpeed = speed;
    }

    /** The share of the entry clip during which the body moves into the door. */
    public float getEntryMoveTime() {
        // Speed 0.5 and duration 2 give 1.
        return entrySpeed * entryDuration;
    }

    public void setEntryDuration(float duration) {
        entryDuration = duration;
    }

    public void setStartOffset(float offset) {
    }

    public int getExitVariant() {
        // The state arg doubles as the exit variant.
        return stateArg;
    }

    /** A simple entry (variant 0 only) is used when the scene started in place, not at the house. */
    public boolean isSimpleEntry() {
        // Bit 1 of the start flags.
        return hasFlag(1);
    }

    /** Speed of the current clip, in world units per second. */
    public float getMoveSpeed() {
        // A walk speed of 50 at factor 1 and pace 1 gives 50; a run speed of 100 at factor 0.5 and
        // pace 2 gives 100.
        return (running ? runSpeed : walkSpeed) * speedFactor * pace;
    }

    public float getStepSpeed() { return getMoveSpeed(); }
    public float getDigSpeed() { return getMoveSpeed(); }

    /** The walk clip for a speed; isWalk false asks for the clip of a standing turn. */
    public String getMoveAnimation(float speed, boolean isWalk) {
        // Only run mode picks the clip; speed and isWalk do not change it.
        return running ? "run/run" : "walk/0";
    }

    public float getWalkTimeScale() {
        return getTimeScale();
    }

    public void prepareRunMode() {
        running = true;
    }

    public void prepareWalkMode() {
        running = false;
    }

    public void prepareWalk() {
        walkPoints.clear();
        walkNodes.clear();
    }

    /** The clip played while standing. */
    protected String getIdleAnimation() {
        return "idle";
    }

    /** The stand-in moves without inertia. */
    public void setInertiaMode(ActorUtils.InertiaMode mode) {
    }

    public void setRoaming(boolean roaming) {
        this.roaming = roaming;
    }

    public void setManualMove(boolean manualMove) {
    }

    public void setMoveMode(MoveMode mode) {
        setTarget(mode, null);
    }

    public void setMoveMode(MoveMode mode, Actor target) { setTarget(mode, target); }

    /** The character keeps to his queued walks; the target is kept for the scenes. */
    public void setTarget(MoveMode mode, Actor target) {
        this.target = target;
    }

    public void setTarget(MoveMode mode) { setTarget(mode, null); }

    /** Follows the target for ms milliseconds of script time, then goes back to random moves. */
    public void setTimedTarget(MoveMode mode, Actor target, long ms) {
        setTarget(mode, target);
        // At 10 s of script time, 2500 ms ends it at 12.5 s; update2 checks every frame.
        timedTargetEnd = elapsed + ms / 1000f;
    }

    public Actor getTarget() {
        return target;
    }


    public void setMovement(Movement movement) {
        this.movement = movement;
    }

    public boolean isMovable() {
        return movable;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /** Actors the scene acts on. */
    public List<Actor> getActions() {
        return actions;
    }

    /** Actors watched for coming near (see watchFor). */
    public List<Actor> getWatchList() {
        return watchList;
    }

    private final List<ActorUtils.Data> watches = new ArrayList<>();

    /** Watches for an actor named data's name within its radius; onTargetLinked is called once. */
    public void watchFor(ActorUtils.Data data) {
        // update2 checks the watches every frame until each one is found.
        watches.add(data);
    }

    /** The character's velocity (x, y, z) in world units per second. */
    public Transform getVelocity() {
        return velocity;
    }

    public Transform velocity() { return getVelocity(); }
    public Transform getSpeedVector() { return getVelocity(); }
    public Transform transform() { return getVelocity(); }
    public Transform getTransform() { return getVelocity(); }
    public Transform motion() { return getVelocity(); }

    public void setVelocity(Transform v) {
        // Copies the three values; v itself is not kept.
        System.arraycopy(v.getValues(), 0, velocity.getValues(), 0, 3);
    }

    public void resetMotion() {
        setVelocity(new Transform(0f, 0f, 0f));
    }

    /** Moves the character by its velocity for dt seconds. */
    public void updateMotion(float dt) {
        float[] v = velocity.getValues();
        actor.setWorldX(actor.getWorldX() + v[0] * dt);
        // The y value changes the height, which walks never touch.
        actor.setWorldY(actor.getWorldY() + v[1] * dt);
        actor.setWorldZ(actor.getWorldZ() + v[2] * dt);
    }

    /**
     * Brings the velocity toward target (x, z) at the given acceleration (a share of the gap per
     * second), then moves the character by it for dt seconds.
     */
    public void updateVelocity(Vector2 target, float acceleration, float dt) {
        // Capped at 1, so a long frame reaches the target velocity but never passes it.
        // Acceleration 4 and dt 0.05 give k = 0.2, a fifth of the gap. The vertical value is left
        // alone.
        float k = Math.min(1f, acceleration * dt);
        float[] v = velocity.getValues();
        v[0] += (target.getX() - v[0]) * k;
        // The vector's y is the ground depth z.
        v[2] += (target.getY() - v[2]) * k;
        updateMotion(dt);
    }

    public void moveWithVelocity(Vector2 target, float acceleration, float dt) { updateVelocity(target, acceleration, dt); }

    public float getMoveDuration() {
        // An acceleration of 4 gives 0.25 s; an acceleration of 0 gives infinity.
        return 1f / moveAcceleration;
    }

    public int getMoveDirection() {
        return getFacing();
    }

    /**
     * The path graph route to the node from the last node walked to; a character placed elsewhere
     * since joins the route at its node nearest to him.
     */
    private List<Integer> route(int node) {
        // The path starts from currentNode, the last node reached, not from the actor's place.
        List<Integer> path = findPath(currentNode, node);
        // With no route, the walk goes straight to the node.
        if (path.isEmpty()) return List.of(node);
        int start = 0;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < path.size(); i++) {
            Vector2 p = nodePosition(path.get(i));
            float dx = p.getX() - actor.getWorldX();
            float dz = p.getY() - actor.getWorldZ();
            // The comparison is strictly less, so on a tie the earlier node wins. Path [2, 5, 7,
            // 9] with the actor by 7 gives [7, 9].
            if (dx * dx + dz * dz < best) {
                best = dx * dx + dz * dz;
                start = i;
            }
        }
        return path.subList(start, path.size());
    }

    /** Starts walking through the nodes; with offset, the last point is shifted by the x/z offset. */
    private void startWalk(List<Integer> nodes, boolean withOffset) {
        walkPoints.clear();
        walkNodes.clear();
        for (int node : nodes) {
            // Ends as the last node, which is the walk's target.
            targetNode = node;
            walkNodes.add(node);
            walkPoints.add(nodePosition(node).copy());
        }
        // Only the last point moves; the nodes along the way are walked as they are.
        if (withOffset && !walkPoints.isEmpty()) {
            Vector2 last = walkPoints.get(walkPoints.size() - 1);
            last.setX(last.getX() + offset.getX());
            last.setY(last.getY() + offset.getY());
        }
        // The clip loops, and an unfinished run of the same clip is kept rather than restarted.
        playAnimation(0, getMoveAnimation(getMoveSpeed(), true), true);
    }

    /** Walks to the door playing the given clip, then calls done (HomeCharacter's way in). */
    public void startWalk(boolean isWalk, String animation, Function0<Unit> done) {
        walkDone = done;
        // With no nodes, reaching the door does not change currentNode.
        walkNodes.clear();
        walkPoints.clear();
        walkPoints.add(nodePosition(HOME_NODE).copy());
        playAnimation(0, animation, true);
    }

    private boolean isWalking() {
        return !walkPoints.isEmpty();
    }

    /** Moves toward the next walk point; returns true when the last one is reached. */
    private boolean updateWalk(float dt) {
        Vector2 p = walkPoints.get(0);
        float dx = p.getX() - actor.getWorldX();
        float dz = p.getY() - actor.getWorldZ();
        float dist = (float) Math.sqrt(dx * dx + dz * dz);
        // 50 units/s at tempo 1 over 0.016 s gives a step of 0.8.
        float step = getMoveSpeed() * getTimeScale() * tempo * dt;
        // Nearly vertical moves keep the current facing.
        if (Math.abs(dx) > 0.01f) setFacing(dx < 0 ? 1 : 2);
        // Within one step the actor lands on the point, and the rest of the step is not carried
        // on. A zero distance always counts as arrived, so the division below never sees it.
        if (dist <= step || dist == 0f) {
            actor.setWorldX(p.getX());
            actor.setWorldZ(p.getY());
            walkPoints.remove(0);
            // Door walks carry no nodes, and currentNode follows only the nodes.
            if (!walkNodes.isEmpty()) currentNode = walkNodes.remove(0);
            return walkPoints.isEmpty();
        }
        actor.setWorldX(actor.getWorldX() + dx / dist * step);
        actor.setWorldZ(actor.getWorldZ() + dz / dist * step);
        return false;
    }

    // Per frame

    /** The per-frame update, ms milliseconds after the last one. */
    protected void update2(long ms) {
        float dt = ms / 1000f;
        elapsed += dt;
        stateTime += dt;
        if (timedTargetEnd >= 0f && elapsed >= timedTargetEnd) {
            timedTargetEnd = -1f;
            // Goes back to random moves once the timed target's time is up.
            setTarget(MoveMode.RANDOM);
        }
        updateWatches();
        runDelayed();
        if (isWalking()) {
            // Track 0 moves with the walk, so the tick loop leaves it alone.
            advance(0, dt);
            if (updateWalk(dt)) {
                Function0<Unit> done = walkDone;
                // Cleared before the call, so the callback may start another walk with a new
                // callback.
                walkDone = null;
                if (done != null) {
                    done.invoke();
                } else {
                    applyState(STATE_DONE, 0);
                }
            }
        } else {
            switch (state) {
                case STATE_DONE:
                    // With an empty queue, this asks decideNextAction again every frame.
                    next();
                    break;
                case STATE_WAIT:
                    advance(0, dt);
                    // arg is in ms: 1500 waits 1.5 s.
                    if (stateTime * 1000f >= stateArg) applyState(STATE_DONE, 0);
                    break;
                case 501:
                    // Case 501 moves track 0 and hands over with 3 once its clips end.
                    advanceTrack(0, dt);
                    break;
                default:
            }
        }
    }

    private void updateWatches() {
        // An actor with no parent has no siblings to watch.
        if (watches.isEmpty() || actor.getParent() == null) return;
        for (Iterator<ActorUtils.Data> it = watches.iterator(); it.hasNext(); ) {
            ActorUtils.Data data = it.next();
            for (Object child : actor.getParent().getChildren()) {
                if (!(child instanceof Actor) || child == actor) continue;
                Actor other = (Actor) child;
                // Only siblings under the same parent with the watched name count.
                if (!other.getName().equals(data.getName())) continue;
                float dx = other.getWorldX() - actor.getWorldX();
                float dz = other.getWorldZ() - actor.getWorldZ();
                // Distances are compared squared, so radius 30 matches within 900.
                if (dx * dx + dz * dz <= data.getRadius() * data.getRadius()) {
                    data.setActor(other);
                    // A found watch is removed, so onTargetLinked runs once for it.
                    it.remove();
                    onTargetLinked(data);
                    // The first match ends the search for this watch.
                    break;
                }
            }
        }
    }

    /** Keeps the second entry of each synced pair at the track time of the first. */
    private void syncTracks() {
        for (Pair<SpineTrackEntry, SpineTrackEntry> pair : syncedTracks) {
            pair.getSecond().setTrackTime(pair.getFirst().getTrackTime());
        }
    }

    // Tracks

    public SpineObject getSpine() {
        return actor.getSpineObject();
    }

    public SpineObject spine() { return getSpine(); }
    public SpineObject spineActor() { return getSpine(); }
    public SpineObject spineObject() { return getSpine(); }
    public SpineObject getSpineObject() { return getSpine(); }

    public rs.lib.mp.spine.Skeleton skeleton() {
        return getSpine().getSkeleton();
    }

    /**
     * Plays a clip on a track and returns its entry. With add, it is queued after the current clip;
     * without force, a clip that already plays on the track is kept. The clip's speed is the time
     * scale times getAnimationDuration; clips from getAnimationChain are played first.
     */
    public SpineTrackEntry playAnimation(int track, String name, boolean loop, boolean add, boolean force) {
        SpineAnimationState animationState = getSpine().getState();
        SpineTrackEntry current = animationState.getCurrent(track);
        // The same unfinished clip keeps playing instead of restarting; a finished one starts
        // anew.
        if (!add && !force && current != null && name.equals(current.getAnimationName()) && !current.isComplete()) {
            return current;
        }
        String previous = trackAnimations[track];
        // Queued clips skip the chain.
        String[] chain = add ? null : getAnimationChain(previous, name);
        boolean queued = add;
        if (chain != null) {
            for (String clip : chain) {
                // Only the first chain clip replaces the current one; the rest, and the clip
                // itself, queue behind it.
                startEntry(track, clip, false, queued, previous);
                queued = true;
            }
        }
        SpineTrackEntry entry = startEntry(track, name, loop, queued, previous);
        // Turn clips are not recorded, so the next clip mixes from the base clip before the turn.
        if (isBaseAnimAllowed(name)) trackAnimations[track] = name;
        return entry;
    }

    private SpineTrackEntry startEntry(int track, String name, boolean loop, boolean add, String previous) {
        SpineTrackEntry entry = getSpine().setAnimation(track, name, loop, add);
        // Time scale 1, duration factor 1 and tempo 1.5 make the clip play at 1.5.
        entry.setTimeScale(getTimeScale() * getAnimationDuration(track, name) * tempo);
        // The mix time runs from the last recorded clip of the track.
        entry.setMixDuration(getBlendDuration(previous == null ? "" : previous, name));
        trackEntries[track] = entry;
        return entry;
    }

    public SpineTrackEntry playAnimation(int track, String name, boolean loop, boolean add) {
        return playAnimation(track, name, loop, add, false);
    }

    public SpineTrackEntry playAnimation(int track, String name, boolean loop) {
        return playAnimation(track, name, loop, false, false);
    }

    public SpineTrackEntry playAnimation(int track, String name) {
        return playAnimation(track, name, false, false, false);
    }

    public SpineTrackEntry setSpineAnimation(int track, String name, boolean loop, boolean add) {
        return playAnimation(track, name, loop, add, false);
    }

    /** startAnimation(track, name, loop, add, force, timeScale): playAnimation with its own speed. */
    public SpineTrackEntry startAnimation(int track, String name, boolean loop, boolean add, boolean force, float timeScale) {
        SpineTrackEntry entry = playAnimation(track, name, loop, add, force);
        // Multiplies on top of the speed startEntry set.
        entry.setTimeScale(entry.getTimeScale() * timeScale);
        return entry;
    }

    public void stopAllTracks() {
        getSpine().getState().clearTracks();
        // trackAnimations is kept, so the next clip still mixes from the last base clip.
        for (int i = 0; i < TRACKS; i++) trackEntries[i] = null;
    }

    public void stopPlayback() { stopAllTracks(); }

    /** The base clip of each track (transitions such as turns are not recorded). */
    public String[] trackAnimations() {
        // The live array, not a copy.
        return trackAnimations;
    }

    public String[] getTrackAnimations() { return trackAnimations(); }
    public String[] currentAnimations() { return trackAnimations(); }
    public String[] getCurrentAnimations() { return trackAnimations(); }
    public String[] getAnimationNames() { return trackAnimations(); }
    public String[] getSlotNames() { return trackAnimations(); }

    /** The current entry of each track. */
    public SpineTrackEntry[] trackEntries() {
        SpineAnimationState animationState = getSpine().getState();
        // Refreshed from the spine state on each call, and the same array comes back every time.
        for (int i = 0; i < TRACKS; i++) trackEntries[i] = animationState.getCurrent(i);
        return trackEntries;
    }

    public SpineTrackEntry[] getTrackEntries() { return trackEntries(); }
    public SpineTrackEntry[] tracks() { return trackEntries(); }
    public SpineTrackEntry[] getTracks() { return trackEntries(); }

    public List<Pair<SpineTrackEntry, SpineTrackEntry>> syncedTracks() {
        return syncedTracks;
    }

    /**
     * Advances the track by dt seconds; once its clips have all played (the last not looping), runs
     * onComplete and hands over with state 3.
     */
    public void advanceTrack(int track, float dt, Function0<Unit> onComplete) {
        SpineAnimationState animationState = getSpine().getState();
        advance(track, dt);
        SpineTrackEntry entry = animationState.getCurrent(track);
        // The track is done when it is empty, or when its clip has finished, does not loop and has
        // nothing queued.
        if (entry == null || entry.isComplete() && !entry.getLoop() && !animationState.hasQueued(track)) {
            int before = state;
            if (onComplete != null) onComplete.invoke();
            // If onComplete changed the state or ended the script, there is no hand-over here.
            if (state == before && isRunning()) applyState(STATE_DONE, 0);
        }
    }

    public void advanceTrack(int track, float dt) { advanceTrack(track, dt, null); }
    public void updateTrack(int track, float dt) { advanceTrack(track, dt, null); }
    public void scheduleTimedAction(int track, float dt) { advanceTrack(track, dt, null); }
    public void scheduleTimedAction(int track, float dt, Function0<Unit> onComplete) { advanceTrack(track, dt, onComplete); }
    public void scheduleAction(int track, float dt) { advanceTrack(track, dt, null); }
    public void scheduleAction(int track, float dt, Function0<Unit> onComplete) { advanceTrack(track, dt, onComplete); }
    public void advanceAnimation(int track, float dt) { advanceTrack(track, dt, null); }
    public void advanceAnimation(int track, float dt, Function0<Unit> onComplete) { advanceTrack(track, dt, onComplete); }
    public void updateAnimation(int track, float dt) { advanceTrack(track, dt, null); }
    public void updateAnimation(int track, float dt, Function0<Unit> onComplete) { advanceTrack(track, dt, onComplete); }
    public void updateMovement(int track, float dt) { advanceTrack(track, dt, null); }

    /**
     * Advances the track by dt seconds while check holds; when it returns false the state hands over
     * with 3.
     */
    public void waitFor(float dt, Function0<Boolean> check) {
        // Only track 0 moves, whatever the scene plays on other tracks.
        advance(0, dt);
        if (!check.invoke() && isRunning()) applyState(STATE_DONE, 0);
    }

    public void stepUntil(float dt, Function0<Boolean> check) { waitFor(dt, check); }

    public float getAnimationSpeed() {
        return getSpine().getState().getTimeScale();
    }

    public void setAnimationSpeed(float speed) {
        getSpine().getState().setTimeScale(speed);
    }

    /** The new skeleton starts from its setup pose with no clips. */
    public void onSkeletonChanged() {
        stopAllTracks();
        getSpine().getSkeleton().setToSetupPose();
    }

    public void resetSpine() { onSkeletonChanged(); }

    public void resetPose() {
        getSpine().getSkeleton().setToSetupPose();
    }

    /** Speed factor of a clip: its entry plays at getTimeScale() times this. */
    public float getAnimationDuration(int track, String name) {
        return 1f;
    }

    /** Mix time from one clip to the next. */
    public float getBlendDuration(String current, String next) {
        return getSpine().getDefaultMix();
    }

    /** The clip to turn with from the given clip (a rotation when turning is set), or null. */
    public String mapWalkAnimation(String animation, boolean turning) {
        return null;
    }

    /** Clips to play between two clips, or null. */
    public String[] getAnimationChain(String current, String next) {
        return null;
    }

    /** Whether a clip is recorded as the base clip of its track (turns are not). */
    public boolean isBaseAnimAllowed(String name) {
        return !name.startsWith("rotation/");
    }

    public float getHeadWeight(String name) {
        return 1f;
    }

    public Pair<String, String> getEntryAnimations(int variant) {
        return new Pair<>("home_in", "open_home_in");
    }

    public Pair<String, String> getEntryAnimations() { return getEntryAnimations(0); }

    public Pair<String, String> getExitAnimations(boolean zoomed) {
        return new Pair<>("home_out", "open_home_out");
    }

    /** Plays the entry clip into the house. */
    public void playEntrance(boolean add) {
        playAnimation(0, getEntryAnimations().getFirst(), false, add);
    }

    public void playEntrance() { playEntrance(false); }

    /** The character shows as he comes out of the house (the exit clip is chosen). */
    public void leaveHome() {
        getSpine().setAlpha(1f);
    }


    /** Walks into the house: faces the door and plays the entry clip (state 500 runs it to its end). */
    public void enterHome() {
        // Faces 1, the side updateWalk uses when moving toward smaller x.
        setFacing(1);
        // All tracks are cleared first, so nothing else plays over the entry clip.
        stopAllTracks();
        playEntrance();
    }

    // Props: attachments held on a slot, drawn by the renderer (the stand-in keeps none); side actors made for the scene

    public void attachProp(int track, int slot, String name, Object skin, float x, float scale, Vector2 offset, Vector2 offset2, float rotation, float alpha) {
    }

    public void attachProp(int track, int slot, String name, Object skin, float x, float scale, Vector2 offset) { attachProp(track, slot, name, skin, x, scale, offset, null, 0f, 1f); }
    public void attachProp(int track, int slot, String name, Object skin, float x, float scale) { attachProp(track, slot, name, skin, x, scale, null, null, 0f, 1f); }
    public void attachItem(int track, int slot, String name, Object skin, float x, float scale, Vector2 offset, Vector2 offset2, float rotation, float alpha) { attachProp(track, slot, name, skin, x, scale, offset, offset2, rotation, alpha); }
    public void attachItem(int track, int slot, String name, Object skin, float x, float scale, Vector2 offset, Vector2 offset2, float rotation) { attachProp(track, slot, name, skin, x, scale, offset, offset2, rotation, 1f); }
    public void attachSprite(int track, int slot, String name, Object skin, float x, float scale, Vector2 offset) { attachProp(track, slot, name, skin, x, scale, offset, null, 0f, 1f); }
    public void holdItem(int track, int slot, String name, Object skin, float x, float scale, Vector2 offset) { attachProp(track, slot, name, skin, x, scale, offset, null, 0f, 1f); }

    public void detachProp(String name) {
    }

    public void detachItem(String name) { detachProp(name); }
    public void removeProp(String name) { detachProp(name); }
    public void loadSkin(String name) { detachProp(name); }


    public void releaseItem() {
    }

    public void setHoldingItem(boolean holding) {
    }

    /** Plays a clip of a prop (the prop's own animation runs with the renderer: nothing to do). */
    public void playPropAnimation(String name, String animation, float timeScale) {
    }

    public void loadAnimation(String name, String animation, float timeScale) { playPropAnimation(name, animation, timeScale); }

    /**
     * Makes a side actor with the named skeleton playing the clip, beside the character (same
     * parent), and runs onLoad with it once loaded. It is disposed when the script ends.
     */
    public Actor createSpineActor(String name, String animation, float scale, Function1<Actor, Unit> onLoad) {
        // Added to the world first, so the side actor has its landscape and context before it
        // loads.
        Actor item = getWorld().add(new Actor(actor.getContext()));
        item.setName(name);
        item.setSkeletonFiles(new String[]{name + ".skel"});
        item.setAnimationName(animation);
        item.setScale(scale);
        item.setWorldX(actor.getWorldX());
        item.setWorldZ(actor.getWorldZ());
        // The world's tick moves its clips, not this script's tracks.
        getWorld().registerSpineObject(item.getSpineObject());
        // Listed so reset disposes it when the script ends.
        childActors.add(item);
        item.load(a -> {
            // onLoad may be null.
            if (onLoad != null) onLoad.invoke(a);
            return Unit.INSTANCE;
        });
        return item;
    }

    public Actor createSpineActor(String name, String animation, float scale) { return createSpineActor(name, animation, scale, null); }
    public Actor addChildActor(String name, String animation, float scale) { return createSpineActor(name, animation, scale, null); }
    public Actor createProp(String name, String animation, float scale, Function1<Actor, Unit> onLoad) { return createSpineActor(name, animation, scale, onLoad); }
    public Actor loadItem(String name, String animation, float scale, Function0<Unit> onLoad) { return createSpineActor(name, animation, scale, a -> onLoad.invoke()); }

    // Scene odds and ends

    /** The parameter the scene's events carry: the character's actor. */
    public Actor eventParam() {
        return actor;
    }

    /** The area an interaction request covers: the character's place. */
    public Vector2 getInteractionArea() {
        return getPosition();
    }

    /** The node the character walks to, or stands at. */
    public int getTargetPoint() {
        return targetNode;
    }

    public PathNode getWalkTarget() {
        // An unknown node throws.
        return getPath().getNode(targetNode);
    }

    /** Called when the script starts, before onEnter; false cancels the start. */
    protected boolean onActivate(int code) {
        return true;
    }

    /** The stand-in renderer draws at the baseline density. */
    public DisplayInfo getDisplayInfo() {
        return new DisplayInfo(1f);
    }

    /** The variants the character can take (its current one). */
    public List<Integer> getVariants() {
        // A one-element list holding the current variant.
        return List.of(variant);
    }

    /** The walk gait: "run" in run mode, else "walk". */
    public String gaitName() {
        return running ? "run" : "walk";
    }

    public String stage() { return gaitName(); }

    /** Opens the umbrella while it rains, else puts it away. */
    public void updateUmbrella() {
        // Only the "rain" mode opens it; any other precipitation puts it away.
        if ("rain".equals(getContext().weather().getCurrent().getPrecipitation().mode())) {
            openUmbrella();
        } else {
            detachProp("umbrella");
        }
    }

    /** Holds the umbrella prop open (scenes whose hands are busy override it). */
    protected void openUmbrella() {
        attachProp(0, 0, "umbrella", null, 0f, 0.93f);
    }

    /** Starts the scene with no props held. */
    public void initProps() {
    }

    /** Held props are attachments of the character's skeleton and move with its clips: nothing to do. */
    public void updateItems(float dt) {
    }

    public void updateFishing(float dt) { updateItems(dt); }

    /** setupPose(prop, clip, ..., owner): the character takes the prop (a sled the pig rides). */
    public void setupPose(String prop, String animation, float scale, float alpha, float x, float y, float z, float dx, float dy, float rotation, boolean flip, String owner) {
        playPropAnimation(prop, animation, scale);
    }

    /** psetup(owner, prop): the prop set up by setupPose is put away. */
    public void psetup(String owner, String prop) {
        detachProp(prop);
    }

    public long getIdleTimer() {
        return idleTimer;
    }

    public void setIdleTimer(long idleTimer) {
        this.idleTimer = idleTimer;
    }

    public boolean getShouldClearTransform() {
        return shouldClearTransform;
    }

    /** With it set, the body's scale goes back to the base transform when the script ends. */
    public void setShouldClearTransform(boolean clear) {
        shouldClearTransform = clear;
    }

    public boolean getControllFly() {
        return controllFly;
    }

    public void setControllFly(boolean controllFly) {
        this.controllFly = controllFly;
    }

    public void setUpHeadMaxHealth(float value) {
    }

    /** Animators of the house that play along with the scene. */
    public List<SpineAnimator> getSpriteAnimations() {
        return spriteAnimations;
    }

    public float getStripStartWalkStood() {
        return stripStartWalkStood;
    }

    public void setStripStartWalkStood(float value) {
        stripStartWalkStood = value;
    }

    public float getMaxExcursionRatio() {
        return maxExcursionRatio;
    }

    public void setMaxExcursionRatio(float value) {
        maxExcursionRatio = value;
    }

    // Sounds (through the sound stand-in); delayed ones are timed in script time

    public SoundPlayback createSound(String name) {
        return new SoundPlayback(name);
    }

    public void playSound(SoundPlayback sound) {
        sound.play();
    }

    public void playSound(String name) { playSound(createSound(name)); }

    /** Starts a sound (looping when asked); it is stopped when the script ends. */
    public SoundPlayback startSound(String name, boolean loop) {
        SoundPlayback sound = new SoundPlayback(name);
        sound.play();
        // Kept so reset stops it.
        sounds.add(sound);
        return sound;
    }

    /** Pans the sound to the character's place on the stage. */
    public void updateSound(SoundPlayback sound) {
        Stage stage = actor.getStage();
        // On a stage 800 wide, x 0 pans to -1, x 200 to -0.5 and x 800 to 1. With no stage or a
        // zero width, the pan stays as it was.
        if (stage != null && stage.width() > 0f) sound.setPan(actor.getWorldX() / stage.width() * 2f - 1f);
    }

    public void playSoundDelayed(long ms, SoundPlayback sound) {
        runAfter(ms, () -> playSound(sound));
    }

    public void playSoundDelayed(long ms, String name) { playSoundDelayed(ms, createSound(name)); }

    /** Runs the action once ms milliseconds of script time have passed. */
    private void runAfter(long ms, Runnable action) {
        // At 3 s of script time, 500 ms runs the action on the first frame at or past 3.5 s.
        delayed.add(new Pair<>(elapsed + ms / 1000f, action));
    }

    private void runDelayed() {
        // Iterates a copy, so actions may add more; remove succeeds only once, so each action runs
        // once.
        for (Pair<Float, Runnable> item : new ArrayList<>(delayed)) {
            if (item.getFirst() <= elapsed && delayed.remove(item)) item.getSecond().run();
        }
    }

    // The world: the village the actor lives in, its path graph, house, containers and events

    public World getWorld() {
        // Works only for actors in a village landscape; any other landscape fails this cast.
        return ((VillageLandscape) actor.getLandscapeView().landscape()).world();
    }

    public World world() { return getWorld(); }
    public World getVillage() { return getWorld(); }
    public World getLandscape() { return getWorld(); }
    public World scene() { return getWorld(); }
    public World getScene() { return getWorld(); }
    public World getController() { return getWorld(); }
    public World sceneController() { return getWorld(); }

    public LandscapeContext getContext() {
        return actor.getContext();
    }

    public PlatformInfo getEngine() {
        return PlatformInfo.INSTANCE;
    }

    public MoveController getHost() {
        return this;
    }

    public PathGraph getPath() {
        return getWorld().pathGraph();
    }

    public PathGraph getPathGraph() { return getPath(); }
    public PathGraph getWalkGraph() { return getPath(); }
    public PathGraph getNavigation() { return getPath(); }
    public PathGraph landscapePoints() { return getPath(); }
    public PathGraph pathfinder() { return getPath(); }
    public PathGraph umbrella() { return getPath(); }
    public PathGraph getUmbrella() { return getPath(); }
    public PathGraph getSpots() { return getPath(); }
    public PathGraph getLocations() { return getPath(); }
    public PathGraph points() { return getPath(); }
    public PathGraph getPicnic() { return getPath(); }

    public PathGraph.Track getTrack() {
        return getWorld().getTrack();
    }

    public House getHouse() {
        return getWorld().getHouse();
    }

    public Container getContainer() {
        return getWorld().getContainer();
    }

    public Container container() { return getContainer(); }
    public Container view() { return getContainer(); }

    public EventBus getEventBus() {
        return getWorld().eventBus();
    }

    public EventBus eventBus() { return getEventBus(); }
    public EventBus getEvents() { return getEventBus(); }

    /** Position (x, z) of a node of the path graph. */
    protected Vector2 nodePosition(int node) {
        return getPath().getNode(node).getPosition();
    }

    /** Nodes from one node to another (along the movement set for the scene, if any), both ends included. */
    public List<Integer> findPath(int from, int to) {
        // A movement set for the scene ignores from and uses its own route.
        if (movement != null) return movement.pathTo(to);
        return getPath().findPath(from, to);
    }
}
