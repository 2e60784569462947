package com.example.archivetok

import android.os.Looper
import archive.ArchiveStandIn
import com.example.archivetok.di.NetworkModule
import java.net.BindException
import java.net.URI
import java.nio.file.Path
import org.robolectric.Shadows.shadowOf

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

/** Runs the main looper until the condition holds; replies arrive on other threads. */
fun waitFor(timeoutMs: Long = 20_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
