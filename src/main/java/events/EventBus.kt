package events

import character.MoveController

/**
 * Scene events by type name ("rain", "tree_shake", ...). Listeners subscribe to a type and get
 * every event of it posted afterwards; a sticky event is also kept and handed to listeners that
 * subscribe to its type later, until removeEvents drops it.
 */
class EventBus {

    /**
     * An event from a script (source) with an optional parameter: an Int answer or angle, or an
     * object such as an interaction area.
     */
    class Event(
        val type: String,
        val source: MoveController? = null,
        val param: Any? = null,
        val isSticky: Boolean = false,
    ) {
        /**
         * Lets a sticky flag be passed without a param.
         */
        constructor(type: String, source: MoveController?, sticky: Boolean) : this(type, source, null, sticky)

        /**
         * The property already compiles to getType(), so this one is renamed for the JVM to avoid
         * a clash.
         */
        @JvmName("typeName")
        fun getType(): String = type

        fun type(): String = type

        fun getName(): String = type

        fun sender(): MoveController? = source

        fun getActor(): MoveController? = source

        /**
         * A missing or non-Int param gives 0.
         */
        fun value(): Int = param as? Int ?: 0
    }

    fun interface EventListener<T> {
        fun onEvent(event: T)
    }

    fun interface Listener<T> : EventListener<T>

    private val listeners = mutableListOf<Pair<String, EventListener<*>>>()
    private val stickyEvents = mutableListOf<Event>()

    /**
     * A listener subscribed twice gets every event twice. Kept sticky events of this type are
     * replayed at once, in posting order.
     */
    fun subscribe(type: String, listener: EventListener<*>) {
        listeners.add(Pair(type, listener))
        for (event in stickyEvents.filter { it.type == type }) deliver(listener, event)
    }

    fun add(type: String, listener: EventListener<*>) = subscribe(type, listener)

    fun addListener(type: String, listener: EventListener<*>) = subscribe(type, listener)

    fun unsubscribe(listener: EventListener<*>) {
        // Removes the listener from every type it was subscribed to.
        listeners.removeAll { it.second === listener }
    }

    fun remove(listener: EventListener<*>) = unsubscribe(listener)

    fun removeListener(listener: EventListener<*>) = unsubscribe(listener)

    fun post(event: Event) {
        // Stored before delivery, so a listener subscribing to this type during delivery gets it
        // once, from the replay. Stored events stay until removeEvents.
        if (event.isSticky) stickyEvents.add(event)
        // A copy, since listeners may unsubscribe while handling the event.
        for ((type, listener) in listeners.toList()) {
            if (type == event.type) deliver(listener, event)
        }
    }

    fun dispatch(event: Event) = post(event)

    /** Drops the kept sticky events of this type. */
    fun removeEvents(type: String) {
        stickyEvents.removeAll { it.type == type }
    }

    /**
     * A listener typed for anything but Event fails with ClassCastException here.
     */
    @Suppress("UNCHECKED_CAST")
    private fun deliver(listener: EventListener<*>, event: Event) {
        (listener as EventListener<Any?>).onEvent(event)
    }
}
