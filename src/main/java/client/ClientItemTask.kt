package client

import rs.core.task.Task

/** Prepares the client item (the app's screen content) named [clientItem]. */
open class ClientItemTask(val clientItem: String) : Task()
