/*
 * Retrofit description of the two archive endpoints that the repository calls.
 */
package com.example.archivetok.data.remote

import com.example.archivetok.data.model.MetadataResponse
import com.example.archivetok.data.model.SearchResponse
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The archive's public API: advanced search and item metadata.
 */
interface ArchiveService {

    /**
     * Retrofit repeats fl[] once for each element of fields. output defaults to json, which the
     * SearchResponse conversion relies on.
     */
    @GET("advancedsearch.php")
    suspend fun search(
        @Query("q") query: String,
        @Query("fl[]") fields: List<String>,
        @Query("rows") rows: Int,
        @Query("page") page: Int,
        @Query("output") output: String = "json"
    ): SearchResponse

    @GET("metadata/{identifier}")
    suspend fun getMetadata(@Path("identifier") identifier: String): MetadataResponse
}
