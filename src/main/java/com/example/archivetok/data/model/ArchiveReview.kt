/*
 * One entry of MetadataResponse.reviews; reviewer, date and body may be null.
 */
package com.example.archivetok.data.model

data class ArchiveReview(
    val reviewer: String?,
    val reviewdate: String?,
    val reviewbody: String?
)
