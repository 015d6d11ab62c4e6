package rs.core

/** An error a task finishes with: an id and a message for the log. */
class RsError(val id: String, message: String) : Exception(message)
