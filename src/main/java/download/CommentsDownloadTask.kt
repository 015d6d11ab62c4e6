package download

/** Posts [body] (JSON) to the comments server at [url]; the reply is read with [getJson]. */
class CommentsDownloadTask(url: String, body: String) : DownloadTask(url, body)
