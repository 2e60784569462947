/*
 * Pairs the returned archive items with a count kept apart from the list's size.
 */
package com.example.archivetok.data.model

data class ResponseData(
    val docs: List<ArchiveItem>,
    val numFound: Int
)
