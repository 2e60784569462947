/*
 * Runs one launch end to end and asserts nothing. It fails only if no Bookmark node appears in
 * time or the screenshot can't be made. The screen dump comes from a depth-first walk of the
 * unmerged semantics tree. The screenshot comes from drawing the window's decor view into an
 * ARGB_8888 bitmap and saving that as PNG.
 */
package com.example.archivetok

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.archivetok.di.NetworkModule
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The host's part of the README's start: launches MainActivity under Robolectric against the
 * archive stand-in, waits for the feed, prints what the screen shows and saves a screenshot.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {
    init { StandIn.ensureRunning() }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun run() {
        // A Bookmark button is taken as the sign that the feed has an item; waitUntil throws if
        // none appears within 30 seconds.
        compose.waitUntil(30_000) { compose.onAllNodesWithContentDescription("Bookmark").fetchSemanticsNodes().isNotEmpty() }
        compose.waitForIdle()
        val lines = mutableListOf<String>()
        fun visit(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { lines += "text: $it" }
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { lines += "button: $it" }
            node.children.forEach(::visit)
        }
        // Unmerged, so labels inside merged buttons stay on their own nodes; each node's lines
        // come before its children's.
        visit(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        println("Screen (archive at ${NetworkModule.baseUrl}):\n" + lines.joinToString("\n") { "  $it" })
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // A relative path, resolved against the JVM's working directory.
        val file = File("target/screenshot.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

}
