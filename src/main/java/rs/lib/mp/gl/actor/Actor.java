package rs.lib.mp.gl.actor;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import landscape.LandscapeView;
import math.Vector2;
import math.Vector3;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.spine.Skeleton;
import rs.lib.mp.spine.SpineObject;
import scene.LandscapeContext;

/**
 * A character or prop of a landscape: a display object placed in world coordinates (x, y up, z
 * depth), showing a spine object and run by a script controller. Its skeleton "files" are names
 * only: loading completes at once (see the spine stand-in). Rotation, mode, variant, handler and
 * atlas only matter to a renderer: the stand-in keeps none of them.
 */
public class Actor extends Container {
    private LandscapeView landscapeView;
    private LandscapeContext context;
    private ActorScriptController script;
    private final SpineObject spineObject = new SpineObject();
    private float worldX;
    private float worldY;
    private float worldZ;
    private float scale = 1f;
    /**
     * Starts facing left.
     */
    private int direction = 1;
    private String directory = "";
    private String animationName = "";
    /**
     * Empty by default, so load then sets no skeleton.
     */
    private String[] skeletonFiles = new String[0];
    private boolean loaded;

    public Actor() {
    }

    /** host: the landscape context (which becomes the actor's context) or the scene it is made in. */
    public Actor(Object host) {
        // Any other host leaves the context null until setContext.
        if (host instanceof LandscapeContext) context = (LandscapeContext) host;
    }

    // Position

    public float getWorldX() {
        return worldX;
    }

    public void setWorldX(float worldX) {
        this.worldX = worldX;
    }

    public float getWorldY() {
        return worldY;
    }

    public void setWorldY(float worldY) {
        this.worldY = worldY;
    }

    public float getWorldZ() {
        return worldZ;
    }

    public void setWorldZ(float worldZ) {
        this.worldZ = worldZ;
    }

    /** The stand-in has no projection: screen x is world x. */
    public float getScreenX() {
        return worldX;
    }

    public void setScreenX(float screenX) {
        // Setting screen x moves the actor in the world.
        worldX = screenX;
    }

    public Vector3 getWorldPosition() {
        // A new vector on each call; changing it does not move the actor.
        return new Vector3(worldX, worldY, worldZ);
    }

    public void setWorldPosition(Vector3 position) {
        worldX = position.getX();
        worldY = position.getY();
        worldZ = position.getZ();
    }

    /** The position on the ground: (x, z). */
    public Vector2 getWorldPositionXZ() {
        return new Vector2(worldX, worldZ);
    }

    /** The position in the picture plane: (x, y). */
    public Vector2 getWorldPositionXY() {
        return new Vector2(worldX, worldY);
    }

    public void setWorldPositionXY(Vector2 position) {
        worldX = position.getX();
        worldY = position.getY();
    }

    /** The stand-in has no depth projection: every actor is at distance 0. */
    public float getDistanceMeters() {
        return 0f;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setRotation(float rotation) {
    }

    /** 1 faces left, 2 faces right. */
    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setMode(int mode) {
    }

    public void setVariant(int variant) {
    }

    // Where the actor lives

    public LandscapeView getLandscapeView() {
        return landscapeView;
    }

    public void setLandscapeView(LandscapeView landscapeView) {
        this.landscapeView = landscapeView;
    }

    public LandscapeContext getContext() {
        return context;
    }

    public void setContext(LandscapeContext context) {
        this.context = context;
    }

    public ActorScriptController getScript() {
        return script;
    }

    public void setScript(ActorScriptController script) {
        this.script = script;
    }

    public void setHandler(Function0<Unit> handler) {
    }

    // Spine

    public SpineObject getSpineObject() {
        // All five spine getters return the same object, made with the actor.
        return spineObject;
    }

    public SpineObject spineObject() {
        return spineObject;
    }

    public SpineObject getSpine() {
        return spineObject;
    }

    public SpineObject spine() {
        return spineObject;
    }

    public SpineObject getContent() {
        return spineObject;
    }

    public Skeleton skeleton() {
        return spineObject.getSkeleton();
    }

    // Loading: the skeleton names are set, then a load call completes at once and runs its callback.

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setSkeletonPath(String directory) {
        setDirectory(directory);
    }

    public void setSkeletonFolder(String directory) {
        setDirectory(directory);
    }

    public void setAtlasName(String atlasName) {
    }

    public void setAtlasPath(String atlasName) {
        setAtlasName(atlasName);
    }

    public void setAtlasFolder(String atlasName) {
        setAtlasName(atlasName);
    }

    public void setSkeletonFiles(String[] files) {
        skeletonFiles = files;
    }

    public void setSkeletonNames(String[] files) {
        setSkeletonFiles(files);
    }

    public void setAnimationName(String animationName) {
        this.animationName = animationName;
    }

    public void setAnimationFolder(String animationName) {
        setAnimationName(animationName);
    }

    public void load() {
        // Loads once: later calls change nothing, even if the names changed since.
        if (loaded) return;
        loaded = true;
        // Only the first skeleton file is used, joined to the directory with a slash when one is
        // set. E.g. directory "horse", files ["a.skel"] gives "horse/a.skel".
        if (skeletonFiles.length > 0) spineObject.setSkeleton(directory.isEmpty() ? skeletonFiles[0] : directory + "/" + skeletonFiles[0]);
        // A set animation name starts looping on track 0; an empty one leaves the spine as it is.
        if (!animationName.isEmpty()) spineObject.setAnimation(0, animationName, true);
    }

    public void load(Function1<Actor, Unit> callback) {
        load();
        // The callback runs synchronously on every call, even when the actor was already loaded.
        callback.invoke(this);
    }

    public void onLoad(Function1<Actor, Unit> callback) {
        load(callback);
    }

    public void whenReady(Function1<Actor, Unit> callback) {
        load(callback);
    }

    public void onLoadFinish(Function0<Unit> callback) {
        load();
        // Runs synchronously on every call, like load with a callback.
        callback.invoke();
    }
}
