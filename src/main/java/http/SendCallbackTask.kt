package http

import download.DownloadTask

/** Sends a sign-in callback request to [url]; it succeeds when the server accepts the request. */
class SendCallbackTask(url: String) : DownloadTask(url)
