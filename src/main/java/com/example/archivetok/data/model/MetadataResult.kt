/*
 * Carries video URLs plus an optional multi-part flag, file count and reviews.
 */
package com.example.archivetok.data.model

data class MetadataResult(
    val videoUrls: List<String>,
    val isMultiPart: Boolean = false,
    val fileCount: Int = 0,
    val reviews: List<ArchiveReview> = emptyList()
)
