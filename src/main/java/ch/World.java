package ch;

import dog.ScriptDogController;
import events.EventBus;
import java.util.ArrayList;
import java.util.List;
import math.Vector2;
import nh.ScriptHorseController;
import rs.core.event.Event;
import rs.core.event.EventListener;
import rs.lib.mp.gl.actor.Actor;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.Ticker;
import rs.lib.mp.spine.SpineObject;
import scene.LandscapeContext;
import scene.Lighting;
import yo.lib.mp.model.landscape.LandscapeInfo;

/**
 * The village's world: the actors on the landscape's stage (the house door and its umbrella actor,
 * the grandma, the pig, the dog, the horse, the chickens, the apple tree, the well), the path graph,
 * and the scene events (it posts "rain" when the rain starts). Each frame it moves its actors' spine
 * objects on; the scenes' own characters are moved by their scripts.
 */
public class World {
    private final VillageLandscape landscape;
    private final Container container = new Container();
    /**
     * Each world reads the graph file anew, so a missing file fails construction.
     */
    private final PathGraph graph = PathGraph.load();
    private final EventBus eventBus = new EventBus();
    private final List<SpineObject> spineObjects = new ArrayList<>();
    private final House house;
    private final SpineAnimator companion;
    private final Actor grandma;
    private final Actor pig;
    private final Actor chicken;
    private final Actor dog;
    private final Actor horse;
    private final Flock flock;
    private final Seating seating;
    private final ScriptDogController dogController;
    private final ScriptHorseController horseController;
    private final SoundManager soundManager = new SoundManager();
    /**
     * Kept in a field so dispose removes the very instance start added; a new method reference
     * would not match it.
     */
    private final Ticker.Listener tickListener = this::tick;
    /**
     * Held for the same reason: removeListener needs the instance that was added.
     */
    private final EventListener<Event> onWeatherChange = e -> checkRain();
    private boolean raining;
    private boolean disposed;

    public World(VillageLandscape landscape) {
        this.landscape = landscape;
        landscape.stage().addChild(container);
        // Everything around the house is placed relative to the home node.
        Vector2 door = graph.findPosition(PathGraph.HOME);
        // The door stands just behind the point where the grandpa comes out, the grandma beside it.
        Actor doorActor = addActor("door", door.getX(), door.getY() - 3f);
        // The umbrella waits hidden and frozen until a scene uses it.
        Actor umbrella = addActor("umbrella", door.getX(), door.getY() - 2f);
        umbrella.setVisible(false);
        umbrella.spineObject().setPlaying(false);
        // The grandma stands 40 units to the right of the door.
        grandma = addActor("grandma", door.getX() + 40f, door.getY() - 4f);
        seating = new Seating(graph.getSeatOffsets());
        house = new House(umbrella, doorActor, seating);
        companion = new SpineAnimator(grandma);
        // The pig shows only in its scenes.
        pig = addActor("pig", 0f, 0f);
        pig.setVisible(false);
        // The chickens start at the first flock node; an empty flock line throws here.
        Vector2 chickens = graph.findPosition(graph.getFlockNodes().get(0));
        chicken = addActor("chicken", chickens.getX(), chickens.getY());
        flock = new Flock(graph.getFlockNodes(), chicken, graph);
        // The tree and the well stand 1 unit behind graph nodes 8 and 33.
        Vector2 tree = graph.findPosition(8);
        addActor("tree_spn", tree.getX(), tree.getY() - 1f);
        Vector2 well = graph.findPosition(33);
        addActor("well_spn", well.getX(), well.getY() - 1f);
        // The first dog place is where the dog starts.
        Vector2 kennel = graph.getDogPlaces().get(0);
        dog = addActor("dog", kennel.getX(), kennel.getY());
        // The horse starts at the first node of the left lane; its controller gets the x of the
        // lane's first and last nodes.
        List<Integer> ride = graph.track("left").nodes();
        Vector2 rideStart = graph.findPosition(ride.get(0));
        horse = addActor("horse", rideStart.getX(), rideStart.getY());
        dogController = new ScriptDogController(dog, graph.getDogPlaces(), eventBus);
        horseController = new ScriptHorseController(horse, rideStart.getX(), graph.findPosition(ride.get(ride.size() - 1)).getX());
    }

    private Actor addActor(String name, float x, float z) {
        // Added before it loads, so the actor already has its landscape and context.
        Actor actor = add(new Actor(landscape.getContext()));
        actor.setName(name);
        actor.setSkeletonFiles(new String[]{name + ".skel"});
        actor.setAnimationName("idle");
        actor.load();
        actor.setWorldX(x);
        actor.setWorldZ(z);
        // Registered so tick updates its spine every frame.
        registerSpineObject(actor.spineObject());
        return actor;
    }

    /** Puts an actor into the world: on its stage, in its landscape and context. */
    public Actor add(Actor actor) {
        // The landscape and context are set before the actor joins the container.
        actor.setLandscapeView(landscape);
        actor.setContext(landscape.getContext());
        container.addChild(actor);
        return actor;
    }

    /** Starts the dog's and the horse's controllers and the frame updates. */
    public void start() {
        landscape.stage().getTicker().add(tickListener);
        landscape.getContext().weather().getOnChange().add(onWeatherChange);
        // The weather is read at start, so rain already falling then posts no event.
        raining = isRain();
        dogController.start();
        horseController.start();
    }

    public void dispose() {
        // A second call does nothing.
        if (disposed) return;
        disposed = true;
        landscape.stage().getTicker().remove(tickListener);
        landscape.getContext().weather().getOnChange().removeListener(onWeatherChange);
        dogController.dispose();
        horseController.dispose();
        container.dispose();
    }

    private void tick(long ms) {
        // Iterates a copy, so objects registered during an update do not disturb the loop. ms
        // becomes seconds: 16 ms is 0.016.
        for (SpineObject spineObject : new ArrayList<>(spineObjects)) spineObject.update(ms / 1000f);
    }

    private boolean isRain() {
        return landscape.getContext().weather().getCurrent().getPrecipitation().mode().equals("rain");
    }

    private void checkRain() {
        boolean rain = isRain();
        // Only the change from dry to rain posts; steady rain and stopping post nothing.
        if (rain && !raining) eventBus.post(new EventBus.Event("rain", null, null, false));
        raining = rain;
    }

    /** The world updates a registered spine object every frame. */
    public void registerSpineObject(SpineObject spineObject) {
        // Null and repeated objects are ignored, so each one updates once per frame.
        if (spineObject != null && !spineObjects.contains(spineObject)) spineObjects.add(spineObject);
    }

    public boolean isDisposed() {
        return disposed;
    }

    /** A disposed world is frozen: nothing more is added to its stage. */
    public boolean isFrozen() {
        return disposed;
    }

    /**
     * getContainer, container, stage and pixiRoot all return the same container.
     */
    public Container getContainer() {
        return container;
    }

    public Container container() {
        return container;
    }

    public Container stage() {
        return container;
    }

    public Container pixiRoot() {
        return container;
    }

    public PathGraph pathGraph() {
        return graph;
    }

    public EventBus eventBus() {
        return eventBus;
    }

    public House getHouse() {
        return house;
    }

    /** The house door, as the swimming scene calls it. */
    public SpineAnimator getHomeActor() {
        return house.getDoorAnimator();
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public SpineAnimator getCompanion() {
        return companion;
    }

    public Actor getCompanionActor() {
        return grandma;
    }

    /** The grandma: the actor the bench scene watches for and takes interaction requests from. */
    public Actor getMainActor() {
        return grandma;
    }

    public Actor pigActor() {
        return pig;
    }

    /**
     * partnerActor is the dog, the same actor dogActor returns.
     */
    public Actor partnerActor() {
        return dog;
    }

    public Actor dogActor() {
        return dog;
    }

    public Actor horseActor() {
        return horse;
    }

    public Actor getChickenActor() {
        return chicken;
    }

    public Flock flock() {
        return flock;
    }

    public Flock getChickens() {
        return flock;
    }

    /**
     * getBenches and getSeating return the same seating.
     */
    public Seating getBenches() {
        return seating;
    }

    public Seating getSeating() {
        return seating;
    }

    /** The ski track. */
    public PathGraph.Track getTrack() {
        // The same track as leftTracks; an absent track name throws.
        return graph.track("left");
    }

    public List<Integer> leftTracks() {
        return graph.track("left").nodes();
    }

    public List<Integer> rightTracks() {
        // The graph file has to define "right", or this throws.
        return graph.track("right").nodes();
    }

    public MovementFactory movementFactory() {
        // The Kotlin object's single instance, as Java sees it.
        return MovementFactory.INSTANCE;
    }

    public LandscapeContext getContext() {
        return landscape.getContext();
    }

    public Lighting getLighting() {
        return landscape.getContext().getLighting();
    }

    public LandscapeInfo getInfo() {
        return landscape.getInfo();
    }

    public ViewInfo getViewInfo() {
        // A new snapshot on each call, holding the stage width at that moment.
        return new ViewInfo(landscape.stage().width());
    }

    /** The size of the view, in landscape pixels. */
    public static class ViewInfo {
        public final Bounds bounds;

        ViewInfo(float width) {
            bounds = new Bounds(width);
        }
    }

    public static class Bounds {
        private final float width;

        Bounds(float width) {
            this.width = width;
        }

        public float getWidth() {
            return width;
        }
    }
}
