package download

/** Gets [url] from the comments server; the JSON reply is read with [getJson] or [getJsonObject]. */
class TokenDownloadTask(url: String) : DownloadTask(url)
