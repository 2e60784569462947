/*
 * Item-level metadata nested in MetadataResponse; only identifier is non-null.
 */
package com.example.archivetok.data.model

data class ArchiveMetadata(
    val identifier: String,
    val title: String?,
    val description: String?,
    val mediatype: String?
)
