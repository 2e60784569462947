/*
 * Drives the feed screen with gestures and button clicks after init has started the local archive
 * server, covering paging, tap and double-tap handling, serial parts, audio mode, the source link
 * and full screen. Almost every check goes through await, which polls shown until the matcher's
 * displayed state equals the wanted one or 20 seconds pass. Tests that touch the player first call
 * mediaReady.
 */
package com.example.archivetok

import android.content.Intent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.TouchInjectionScope
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.click
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.test.swipeUp
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.archivetok.di.NetworkModule
import com.example.archivetok.di.VideoCacheModule
import com.example.archivetok.ui.VideoFeedViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class FeedScreenTest {
    private val app = ApplicationProvider.getApplicationContext<ArchiveTokApp>()
    /**
     * Built here from VideoCacheModule so the test can look up and clear cached media by URL.
     */
    private val cache = VideoCacheModule.provideVideoCache(app, VideoCacheModule.provideDatabaseProvider(app))
    private val firstUrl = "${NetworkModule.baseUrl}download/lighthouse_keeper_1931/reel_part1.mp4"
    private val first = hasText("The Lighthouse Keeper's Long Night")
    private val slider = SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)

    init {
        StandIn.ensureRunning()
        // The cache outlives tests; forget the first item's media so only this launch can put it back.
        cache.removeResource(firstUrl)
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * runCatching turns a failed display assertion into false, so the check can be polled instead
     * of failing at once.
     */
    private fun shown(m: SemanticsMatcher) = runCatching { compose.onNode(m).assertIsDisplayed() }.isSuccess
    private fun await(m: SemanticsMatcher, present: Boolean = true) = compose.waitUntil(20_000) { shown(m) == present }
    private fun touch(block: TouchInjectionScope.() -> Unit) = compose.onRoot().performTouchInput(block)
    // The item's player and tap handlers exist once its media is known.
    private fun mediaReady() {
        await(first)
        // videoUrls is keyed by item identifier; the view model is looked up from the activity on
        // each poll.
        waitFor { "lighthouse_keeper_1931" in ViewModelProvider(compose.activity)[VideoFeedViewModel::class.java].videoUrls.value }
        compose.waitForIdle()
    }
    private fun button(label: String) = compose.onNode(hasContentDescription(label))

    @Test
    fun startShowsFirstMovieAndItsPlayerReadsItsMedia() {
        mediaReady()
        // Because init removed this URL, its return among the cache keys shows that the launched
        // player read the file.
        waitFor { firstUrl in cache.keys }
    }

    @Test
    fun swipeUpMovesToNextItem() {
        await(first)
        touch { swipeUp() }
        await(hasText("Rocket Patrol (Complete Serial)"))
        await(first, present = false)
    }

    @Test
    fun tapsToggleControlsAndPauseAndDoubleTapsSeekBySide() {
        mediaReady()
        // The first tap shows the controls, detected by the seek slider's SetProgress action; the
        // second tap pauses and the third resumes.
        touch { click() }
        await(slider)
        touch { click() }
        await(hasContentDescription("Paused"))
        touch { click() }
        await(hasContentDescription("Paused"), present = false)
        // A double tap at 20% of the width seeks back, shown as -10s, and at 80% seeks forward,
        // shown as +30s; each label must vanish again afterwards.
        touch { doubleClick(Offset(width * 0.2f, centerY)) }
        await(hasText("-10s"))
        await(hasText("-10s"), present = false)
        touch { doubleClick(Offset(width * 0.8f, centerY)) }
        await(hasText("+30s"))
        await(hasText("+30s"), present = false)
        // A double tap in the centre must show neither label; the clock moves 100 ms so that any
        // label would already be composed before the check.
        touch { doubleClick(center) }
        compose.mainClock.advanceTimeBy(100)
        assertFalse(shown(hasText("-10s")) || shown(hasText("+30s")))
    }

    @Test
    fun sidewaysSwipesStepThroughTheSerialsParts() {
        await(first)
        touch { swipeUp() }
        await(hasText("Part 1/3"))
        // The second feed item is the three-part serial; a horizontal swipe from 70% to 10% of the
        // width moves one part forward, and the reverse moves back.
        touch { swipeLeft(startX = width * 0.7f, endX = width * 0.1f) }
        await(hasText("Part 2/3"))
        touch { swipeRight(startX = width * 0.1f, endX = width * 0.7f) }
        await(hasText("Part 1/3"))
    }

    @Test
    fun audioModeButtonSwapsFeedToAudio() {
        await(first)
        button("Switch to Audio").performClick()
        await(hasText("Midnight Jazz Session"))
        await(hasContentDescription("Switch to Video"))
    }

    @Test
    fun openSourceViewsTheItemsPage() {
        await(first)
        button("Open Source").performClick()
        // Read from the application's shadow, which records the started intent; it must be a view
        // of the item's details page.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("${NetworkModule.baseUrl}details/lighthouse_keeper_1931", intent.dataString)
    }

    @Test
    fun fullScreenHidesOtherControlsUntilTappedAgain() {
        await(first)
        // The title counts as a control here: full screen must hide it along with Bookmark and
        // Filter, and a second click must bring all three back.
        val others = listOf(hasContentDescription("Bookmark"), hasContentDescription("Filter"), first)
        button("Full Screen").performClick()
        others.forEach { await(it, present = false) }
        button("Full Screen").performClick()
        others.forEach { await(it) }
    }
}
