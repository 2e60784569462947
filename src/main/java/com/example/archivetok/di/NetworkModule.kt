/*
 * Builds the HTTP client, the Retrofit instance and the archive service in that chain, each step
 * taking the previous one.
 */
package com.example.archivetok.di

import com.example.archivetok.data.remote.ArchiveService
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object NetworkModule {

    /**
     * The archive's address. The system property archive.base.url points the app elsewhere, such
     * as the stand-in in stubs/.
     */
    val baseUrl: String
        get() = System.getProperty("archive.base.url") ?: "https://archive.org/"

    /**
     * Allows 15 seconds to connect and 30 seconds between reads.
     */
    fun provideOkHttpClient(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * baseUrl is read once here, while ArchiveRepository reads it again for each download address.
     * Retrofit rejects a base URL whose path does not end in '/'.
     */
    fun provideRetrofit(okHttpClient: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    fun provideArchiveService(retrofit: Retrofit): ArchiveService =
        retrofit.create(ArchiveService::class.java)
}
