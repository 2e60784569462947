package com.example.archivetok

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SmokeTest {
    init { StandIn.ensureRunning() }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun starts() {
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Lighthouse", substring = true).fetchSemanticsNodes().isNotEmpty() }
        println(compose.onRoot(useUnmergedTree = true).printToString())
    }
}
