/*
 * Runs a scene in which the character kicks, shakes and harvests an apple tree, while the tree and
 * a second "tree_add" actor animate in step. onEnter builds a queue of action states, and the
 * landscape season sets their parameters. applyState turns each state 2000 or 2001 into a
 * character animation, a matching tree spine animation, an optional add-on animation and listeners
 * for spine sound events. While those states run, update2 pulls the character to spot 8 and keeps
 * the add-on actor beside it. A rain event or decideNextAction replaces the queue with a closing
 * sequence.
 */
package app.grandpa

import util.DebugFlags
import util.Logger
import events.EventBus.Event
import events.EventBus.EventListener
import mood.Mood
import math.Transform
import math.Vector2
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry
import graphics.FloatArrays
import rs.lib.mp.gl.actor.Actor

class GrandpaAppleTreeScene(
  controller: SceneController,
  actor: Actor,
  private val mood: Mood,
  flags: Int = 0
) : HomeCharacter("grandpa_apple_tree", controller, actor, flags), EventListener<Any?> {
  /**
   * Set only by decideNextAction and never cleared here; once true, update2 lowers the add-on
   * spine's alpha on every frame.
   */
  private var fading: Boolean = false
  /**
   * The state 2000 parameter indexes this array, after winterAdjustedIndex may remap it. For
   * example, parameter 4 plays "mini_scene/look_in_the_sky" and parameter 7 plays
   * "apple/collection".
   */
  private val actionAnimations: Array<String> = arrayOf(
    "mini_scene/kick_the_apple_tree",
    "apple/shake_apple_tree",
    "apple/shake_apple_tree_mega",
    "apple/juggle apples",
    "mini_scene/look_in_the_sky",
    "mini_scene/kick_the_winter_tree",
    "mini_scene/shake_winter_tree_mega",
    "apple/collection",
    "apple/eat"
  )
  /**
   * Tree spine animations picked by getSeasonAnimationIndex, by the season branch of state 2001,
   * and by returnToIdle through index 8 ("idle").
   */
  private val spineAnimations: Array<String> = arrayOf(
    "kick_apple_tree",
    "shake_apple_tree",
    "shake_apple_tree_mega",
    "shake_apple_tree_mega2",
    "kick_autumn_tree",
    "shake_autumn_tree_mega",
    "kick_winter_tree",
    "shake_winter_tree_mega",
    "idle"
  )
  /**
   * Animations for the "tree_add" actor, indexed by getSeasonVariant; initUmbrella also uses index
   * 2.
   */
  private val sideAnimations: Array<String> = arrayOf(
    "kick_winter_tree",
    "shake_autumn_tree_mega",
    "shake_winter_tree_mega"
  )

  /**
   * Only "summer" allows parameter 1 shakes and the harvest ending in onEnter.
   */
  private val summerSeasons: List<String> = listOf("summer")

  /**
   * Null until initUmbrella creates it, so every use goes through a safe call.
   */
  private var treeActor: Actor? = null
  /**
   * Computed once when the object is built, so later changes to the time scale do not reach
   * getAnimationDuration.
   */
  private val baseScale: Float = 1.0f / getTimeScale()

  override fun applyState(state: Int, param: Int) {
    if (DebugFlags.enabled && isLoggingEnabled()) {
      Logger.i("===" + actor.name + ".setState(" + this.getStateName(state) + ", " + param + ")")
    }
    // States below 2000 go to the base class; only 2000 and 2001 are handled here.
    if (state >= 2000) {
      setCurrentState(state)
      setStateParam(param)
      when (state) {
        2000 -> {
          // Clears the x and z velocity components and leaves y as it was, so the character stops
          // before the action plays.
          val velocity = getVelocity()
          val zero = Vector2(0.0f)
          velocity.values()[0] = zero.coords()[0]
          velocity.values()[2] = zero.coords()[1]
          val animIndex = winterAdjustedIndex(getStateParam())
          val tokenEntry = playAnimation(
            0,
            actionAnimations[animIndex],
            false
          )
          // Picks the sound by the remapped index. For example, parameter 2 in winter becomes
          // index 6 and still gets treeshake2; indices 3, 4, 7 and 8 get no sound listener.
          when (animIndex) {
            1 -> {
              if (tokenEntry != null) {
                tokenEntry.setListener { ss, n, e, s -> playTreeshakeSound(ss, n, e, s) }
              }
            }
            2, 6 -> {
              if (tokenEntry != null) {
                tokenEntry.setListener { ss, n, e, s -> playTreeshake2Sound(ss, n, e, s) }
              }
            }
            0, 5 -> {
              if (tokenEntry != null) {
                tokenEntry.setListener { ss, n, e, s -> playKickSound(ss, n, e, s) }
              }
            }
          }
          // Only parameters 0 to 2 animate the tree. For example, parameter 1 in winter plays
          // "shake_apple_tree" on the tree, and the add-on plays "kick_winter_tree" because
          // getSeasonVariant(1) returns 0.
          if (getStateParam() < 3) {
            val seasonIndex = getSeasonAnimationIndex(getStateParam())
            val entry = getTreeSpineObject().setAnimation(
              0,
              spineAnimations[seasonIndex],
              false,
              false
            )
            entry.setListener { ss, n, e, s -> playKick2Sound(ss, n, e, s) }
            val variant = getSeasonVariant(getStateParam())
            // A result of -1 leaves the add-on actor in whatever visibility it already has.
            if (variant >= 0) {
              treeActor?.visible = true
              // Copies the character's scale so the add-on lines up with it.
              treeActor?.scale = actor.scale
              val addonSpine = getAddonSpineObject()
              addonSpine?.setAnimation(0, sideAnimations[variant], false, false)
            }
          }
        }
        // A mega shake with a fixed character animation (index 2, or 6 in winter) and a tree
        // animation of its own: "shake_apple_tree_mega2" outside autumn and winter.
        2001 -> {
          val velocity = getVelocity()
          val zero = Vector2(0.0f)
          velocity.values()[0] = zero.coords()[0]
          velocity.values()[2] = zero.coords()[1]
          val animIndex = winterAdjustedIndex(2)
          val tokenEntry = playAnimation(
            0,
            actionAnimations[animIndex],
            false
          )
          if (tokenEntry != null) {
            tokenEntry.setListener { ss, n, e, s -> playTreeshake2SoundAlt(ss, n, e, s) }
          }
          val seasonIndex: Int = if (getLandscape().getContext().getSeason().getId() == "autumn") {
            5
          } else if (getLandscape().getContext().getSeason().getId() == "winter") {
            7
          } else {
            3
          }
          val entry = getTreeSpineObject().setAnimation(
            0,
            spineAnimations[seasonIndex],
            false,
            false
          )
          entry.setListener { ss, n, e, s -> playKick2SoundAlt(ss, n, e, s) }
          // Uses the same add-on choice as parameter 2: autumn gives index 1, winter gives index
          // 2, and other seasons show no add-on.
          val variant = getSeasonVariant(2)
          if (variant >= 0) {
            treeActor?.visible = true
            treeActor?.scale = actor.scale
            val addonSpine = getAddonSpineObject()
            addonSpine?.setAnimation(0, sideAnimations[variant], false, false)
          }
        }
      }
    } else {
      super.applyState(state, param)
    }
  }

  /**
   * During an action animation, a dynamic request maps to "rotation/0" and any other request
   * returns null; all other animations fall through to the base class.
   */
  override fun mapWalkAnimation(walkAnim: String, dynamic: Boolean): String? {
    return if (actionAnimations.contains(walkAnim)) {
      if (dynamic) {
        "rotation/0"
      } else {
        null
      }
    } else {
      super.mapWalkAnimation(walkAnim, dynamic)
    }
  }

  /**
   * In winter, the kick (0) becomes the winter-tree kick (5) and the mega shake (2) becomes the
   * winter mega shake (6); every other index passes through unchanged.
   */
  private fun winterAdjustedIndex(animIndex: Int): Int {
    return when (animIndex) {
      0 -> {
        if (getLandscape().getContext().getSeason().getId() == "winter") {
          5
        } else {
          animIndex
        }
      }
      2 -> {
        if (getLandscape().getContext().getSeason().getId() == "winter") {
          6
        } else {
          animIndex
        }
      }
      else -> animIndex
    }
  }

  fun handleRainEvent(
    e: Event
  ) {
    // Events of any other type are ignored.
    if (e.getType() == "rain") {
      val excludedStates: List<Int> = listOf(
        500,
        5
      )
      // Skips the reset when the current state is 500 or 5, both of which end the closing
      // sequence, so rain arriving during that sequence does not restart it.
      if (excludedStates.contains(getCurrentState())) {
        return
      }
      // Drops every queued shake and ends with states 18, 500 and 5, the same ending that
      // decideNextAction uses.
      clearStates()
      addState(1010)
      queueState(14, 2)
      addState(1011)
      addState(18)
      addState(500)
      addState(5)
    }
  }

  override fun getBlendDuration(curAnimName: String, newAnimName: String): Float {
    // Indices 3 and 8 are the juggle and eat animations; they start with no blend from the
    // previous animation.
    return if (newAnimName == actionAnimations[3] || newAnimName == actionAnimations[8]) {
      0.0f
    } else {
      super.getBlendDuration(curAnimName, newAnimName)
    }
  }

  override fun onEvent(e: Any?) {
    // Listens only for "rain" (see onEnter), and handleRainEvent checks the type again.
    handleRainEvent(e as Event)
  }

  /**
   * Called after the queue built in onEnter is used up: it queues the closing states and starts
   * fading the add-on.
   */
  override fun decideNextAction() {
    fading = true
    queueState(14, 2)
    addState(18)
    addState(500)
    addState(5)
  }

  override fun getStateName(state: Int): String {
    // 2001 has no name of its own and falls through to the base class.
    return if (state == 2000) "ACTION" else super.getStateName(state)
  }

  override fun reset() {
    super.reset()
    // Pairs with the addListener at the end of onEnter, so a reset scene gets no more
    // rain events.
    getEventBus().removeListener(this)
    // Hides the add-on spine that states 2000 and 2001 made visible.
    val addonSpine = getAddonSpineObject()
    if (addonSpine != null) {
      addonSpine.setVisible(false)
    }
  }

  override fun onEnter() {
    addState(1001)
    addState(1002)
    // With flag 1, the character starts at spot 8 and looks at the sky, skipping the walk-in
    // states.
    if (isFlagSet(1)) {
      val startPos = getSpots().getSpot(8).getPosition()
      actor.worldX = startPos.coords()[0]
      actor.worldZ = startPos.coords()[1]
      queueState(2000, 4)
    } else {
      addState(18)
      addState(501)
      if (mood.isGood() && !isTired()) {
        addState(1009)
      }
      queueState(14, 8)
    }
    // The loop covers 0..shakeCount inclusive, so it runs shakeCount + 1 times; each pass queues a
    // kick and, half the time, a look at the sky.
    val shakeCount = getRandom().nextIntBetween(1, 3)
    for (i in 0..shakeCount) {
      queueState(2000, 0)
      if (getRandom().nextBoolean()) {
        queueState(2000, 4)
      }
    }
    // In winter, both apple slots get colorTransform(0.0f), then a run of parameter 1 shakes ends
    // with one mega shake.
    if (getLandscape().getContext().getSeason().getId() == "winter") {
      getTreeSpineObject().setSlotColorTransform(
        "apple_1",
        FloatArrays.colorTransform(0.0f)
      )
      getTreeSpineObject().setSlotColorTransform(
        "apple_2",
        FloatArrays.colorTransform(0.0f)
      )
      val actionCount = getRandom().nextIntBetween(1, 3)
      for (i in 0..actionCount) {
        queueState(2000, 1)
      }
      queueState(2000, 2)
    } else if (listOf("spring", "naked").contains(getLandscape().getContext().getSeason().getId())
    ) {
      getTreeSpineObject().setSlotColorTransform(
        "apple_1",
        FloatArrays.colorTransform(0.0f)
      )
      getTreeSpineObject().setSlotColorTransform(
        "apple_2",
        FloatArrays.colorTransform(0.0f)
      )
    } else {
      // The loop runs treeCount + 1 times. Outside summer, a roll of 0 becomes 1, so autumn queues
      // only mega shakes (parameter 2) and state 2001.
      val treeCount = getRandom().nextIntBetween(3, 6)
      for (i in 0..treeCount) {
        var action = getRandom().nextInt(3)
        if (action == 0 && !summerSeasons.contains(getLandscape().getContext().getSeason().getId())) {
          action = 1
        }
        when (action) {
          0 -> {
            queueState(2000, 1)
          }
          1 -> {
            queueState(2000, 2)
          }
          2 -> {
            addState(2001)
          }
        }
      }
      // Summer ends with collection (7), then either juggle (3) or eat (8), chosen at random.
      if (summerSeasons.contains(getLandscape().getContext().getSeason().getId())) {
        queueState(2000, 7)
        if (getRandom().nextBoolean()) {
          queueState(2000, 3)
        } else {
          queueState(2000, 8)
        }
      }
    }
    // Dispatched as sticky before super.onEnter.
    val treeShakeEvent = Event("tree_shake", this, sticky = true)
    getEventBus().dispatch(treeShakeEvent)
    super.onEnter()
    // Registered last, after super.onEnter; reset removes it.
    getEventBus().addListener("rain", this)
  }

  override fun update2(dt: Long) {
    super.update2(dt)
    val seconds = dt / 1000.0f
    // The movement runs only during the two action states; the add-on fade below runs in every
    // state.
    if (getCurrentState() in 2000..2001) {
      // Pull the character towards the tree spot and damp its velocity
      val targetPos = getSpots().getSpot(8).getPosition()
      // Shrinks the distance to spot 8 by exp(-2·seconds) on each update; at dt = 500 ms the
      // factor is about 0.37, so an offset of 10 becomes about 3.7.
      actor.worldX = targetPos.coords()[0] + (actor.worldX - targetPos.coords()[0]) * Math.exp(
        (-seconds * 2.0f).toDouble()
      ).toFloat()
      actor.worldZ = targetPos.coords()[1] + (actor.worldZ - targetPos.coords()[1]) * Math.exp(
        (-seconds * 2.0f).toDouble()
      ).toFloat()
      val velocity = getVelocity()
      // The 0.7 factor is applied once per update, whatever dt is, so damping depends on the frame
      // rate.
      setVelocity(
        Transform(velocity.values()[0] * 0.7f, velocity.values()[1] * 0.7f, velocity.values()[2] * 0.7f)
      )
      waitFor(seconds) { returnToIdle() }
      treeActor?.worldX = actor.worldX
      treeActor?.worldY = actor.worldY
      // Keeps the add-on one unit behind the character on the z axis.
      treeActor?.worldZ = actor.worldZ - 1.0f
    }
    val addon = getAddonSpineObject()
    if (fading && addon != null) {
      // Alpha falls by 1/12 per second, so 6 seconds remove 0.5.
      addon.setAlpha(addon.getAlpha() - seconds / 12.0f)
    }
  }

  override fun getAnimationDuration(trackIndex: Int, animName: String): Float {
    return if (actionAnimations.contains(animName)) {
      // Every action animation reports the same value, 1 / getTimeScale() at construction,
      // whatever its real length.
      baseScale
    } else {
      super.getAnimationDuration(trackIndex, animName)
    }
  }

  override fun initUmbrella() {
    super.initUmbrella()
    initProps()
    // Created with the winter mega shake animation; applyState sets its visibility and animation
    // later.
    treeActor = createSpineActor(
      "tree_add",
      sideAnimations[2],
      1.0f
    )
  }

  private fun getSeasonAnimationIndex(seasonTrackIndex: Int): Int {
    // Parameter 0 maps to the seasonal kick (autumn 4, winter 6) and parameters 2 and 3 map to the
    // seasonal mega shake (autumn 5, winter 7); other seasons and parameters keep their index.
    return if (seasonTrackIndex == 0) {
      when (getLandscape().getContext().getSeason().getId()) {
        "autumn" -> 4
        "winter" -> 6
        else -> seasonTrackIndex
      }
    } else if (2 <= seasonTrackIndex && seasonTrackIndex < 4) {
      when (getLandscape().getContext().getSeason().getId()) {
        "autumn" -> 5
        "winter" -> 7
        else -> seasonTrackIndex
      }
    } else {
      seasonTrackIndex
    }
  }

  private fun getTreeSpineObject(): SpineObject {
    return getTreeSpineActor().getSpineObject()
  }

  private fun getTreeSpineActor(): Actor {
    // The cast assumes the container holds an Actor named "tree_spn".
    return getContainer().getChildByName("tree_spn") as Actor
  }

  private fun getAddonSpineObject(): SpineObject? {
    return treeActor?.getSpineObject()
  }

  // Index into sideAnimations for the extra tree actor, or -1 when it is not shown
  private fun getSeasonVariant(seasonTrackIndex: Int): Int {
    // Parameters 0 and 1 use the add-on only in winter, with "kick_winter_tree"; parameters 2 and
    // 3 use it in autumn or winter.
    if (seasonTrackIndex == 0) {
      if (getLandscape().getContext().getSeason().getId() == "winter") {
        return 0
      }
    } else if (seasonTrackIndex == 1) {
      if (getLandscape().getContext().getSeason().getId() == "winter") {
        return 0
      }
    } else if (2 <= seasonTrackIndex && seasonTrackIndex < 4) {
      return when (getLandscape().getContext().getSeason().getId()) {
        "autumn" -> 1
        "winter" -> 2
        else -> -1
      }
    }
    return -1
  }

  private fun playKickSound(
    tr: SpineAnimationState,
    e: Int,
    entry: SpineTrackEntry,
    event: String
  ) {
    // Plays only when the listener gets type code 5 with the event name "snd"; the same check
    // guards every sound listener below.
    if (e == 5 && event == "snd") {
      playSound(createSound("kick.ogg"))
    }
  }

  private fun playTreeshakeSound(
    tr: SpineAnimationState,
    e: Int,
    entry: SpineTrackEntry,
    event: String
  ) {
    if (e == 5 && event == "snd") {
      playSound(createSound("treeshake.ogg"))
    }
  }

  private fun playTreeshake2Sound(
    tr: SpineAnimationState,
    e: Int,
    entry: SpineTrackEntry,
    event: String
  ) {
    if (e == 5 && event == "snd") {
      playSound(createSound("treeshake2.ogg"))
    }
  }

  private fun playKick2Sound(
    tr: SpineAnimationState,
    e: Int,
    entry: SpineTrackEntry,
    event: String
  ) {
    if (e == 5 && event == "snd") {
      playSound(createSound("kick2.ogg"))
    }
  }

  // Puts the tree back to its idle loop once the character's and the tree's tracks are complete
  private fun returnToIdle(): Boolean {
    // A missing entry counts as complete, so an empty track never blocks the return to idle.
    val track0Entry = getTrackEntries()[0]
    val state = getTreeSpineObject().state
    val currentEntry = state.getCurrent(0)
    if ((track0Entry == null || track0Entry.isComplete) &&
      (currentEntry == null || currentEntry.isComplete)
    ) {
      getTreeSpineObject().setAnimation(0, spineAnimations[8], true, false)
      // Returns true only on the call that switches the tree to "idle"; otherwise false, and the
      // tree keeps its current animation.
      return true
    }
    return false
  }

  /**
   * Plays the same sound as playTreeshake2Sound; only state 2001 attaches it, to the character's
   * track.
   */
  private fun playTreeshake2SoundAlt(
    tr: SpineAnimationState,
    e: Int,
    entry: SpineTrackEntry,
    event: String
  ) {
    if (e == 5 && event == "snd") {
      playSound(createSound("treeshake2.ogg"))
    }
  }

  /**
   * Plays the same sound as playKick2Sound; only state 2001 attaches it, to the tree spine's
   * track.
   */
  private fun playKick2SoundAlt(
    tr: SpineAnimationState,
    e: Int,
    entry: SpineTrackEntry,
    event: String
  ) {
    if (e == 5 && event == "snd") {
      playSound(createSound("kick2.ogg"))
    }
  }
}
