/*
 * Collects the fields of a comment list request through setters and serializes them into one JSON
 * object string.
 */
package model

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** The body of a comment list request: whose, which domain, which page, in which order. */
class CommentsRequest {
    private var commenterToken: String? = null
    private var domain: String? = null
    private var page = 0
    private var pageSize = 0
    private var sort: String? = null

    fun setCommenterToken(commenterToken: String) {
        this.commenterToken = commenterToken
    }

    fun setDomain(domain: String) {
        this.domain = domain
    }

    fun setPage(page: Int) {
        this.page = page
    }

    fun setPageSize(pageSize: Int) {
        this.pageSize = pageSize
    }

    fun setSort(sort: String) {
        this.sort = sort
    }

    /**
     * Any string field that was never set goes out as JSON null, while page and pageSize go out as
     * 0. The commenter token is written under the key token.
     */
    fun build(): String = buildJsonObject {
        put("token", commenterToken)
        put("domain", domain)
        put("page", page)
        put("pageSize", pageSize)
        put("sort", sort)
    }.toString()
}
