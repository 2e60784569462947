/*
 * Wraps a single ResponseData as the outer layer around the items and count.
 */
package com.example.archivetok.data.model

data class SearchResponse(
    val response: ResponseData
)
