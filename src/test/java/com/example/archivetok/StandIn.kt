package com.example.archivetok

import archive.ArchiveStandIn
import com.example.archivetok.di.NetworkModule
import java.net.BindException
import java.net.URI
import java.nio.file.Path

/** Starts the archive stand-in from stubs/ on the port of the archive.base.url setting. */
object StandIn {
    fun ensureRunning() {
        try {
            ArchiveStandIn.start(URI(NetworkModule.baseUrl).port, Path.of("stubs/archive"))
        } catch (_: BindException) {
            // Already started by an earlier test in this JVM.
        }
    }
}
