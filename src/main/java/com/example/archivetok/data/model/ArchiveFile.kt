/*
 * One file entry in MetadataResponse.files; size and mtime may be null.
 */
package com.example.archivetok.data.model

data class ArchiveFile(
    val name: String,
    val source: String,
    val format: String,
    val size: String?,
    val mtime: String?
)
