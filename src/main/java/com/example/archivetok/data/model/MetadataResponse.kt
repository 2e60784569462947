/*
 * Top-level metadata reply: files, metadata, server and dir are non-null, reviews may be null.
 */
package com.example.archivetok.data.model

data class MetadataResponse(
    val files: List<ArchiveFile>,
    val metadata: ArchiveMetadata,
    val server: String,
    val dir: String,
    val reviews: List<ArchiveReview>?
)
