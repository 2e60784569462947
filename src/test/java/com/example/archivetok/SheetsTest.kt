/*
 * Opens each sheet and dialog of MainActivity and checks both what it shows and what it changes:
 * the view model's lists and settings, started intents, files in the cache directory and window
 * flags. The helpers poll rather than assert. shows and gone count matching nodes, so several
 * matches or none never throw. ready scrolls the pager to a page and waits until that page's item
 * has media URLs in the view model. vm is a getter, so each read asks the provider for the
 * activity's current view model.
 */
package com.example.archivetok

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.archivetok.ui.VideoFeedViewModel
import java.io.File
import java.time.Duration
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

@RunWith(AndroidJUnit4::class)
// Height only: a width over 320dp makes Robolectric loop on dialogs with text fields (robolectric#8460).
@Config(qualifiers = "h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SheetsTest {
    init { StandIn.ensureRunning() }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()
    private val app = ApplicationProvider.getApplicationContext<ArchiveTokApp>()
    private val vm get() = ViewModelProvider(compose.activity)[VideoFeedViewModel::class.java]
    private val first = "The Lighthouse Keeper's Long Night"

    private fun shows(text: String) =
        compose.waitUntil(20_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    private fun gone(text: String) =
        compose.waitUntil(20_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }
    private fun tap(desc: String) = compose.onNodeWithContentDescription(desc).performClick()
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    /**
     * Sends Dismiss to the single node that exposes it, the open sheet; onNode fails if none or
     * several do.
     */
    private fun closeSheet() = compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.Dismiss)).performSemanticsAction(SemanticsActions.Dismiss)
    private fun ready(page: Int = 0) {
        shows(first)
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(page)
        waitFor { vm.videoList.value[page].identifier in vm.videoUrls.value }
        compose.waitForIdle()
    }

    @Test
    fun filterReloadsFeedWithTaggedItems() {
        shows(first)
        tap("Filter")
        compose.onNodeWithText("Horror").performScrollTo().performClick()
        click("Apply")
        shows("The Haunted Mill")
        compose.onNodeWithText(first).assertDoesNotExist()
        // The applied tag ends up in the view model's selected set.
        assertEquals(setOf("Horror"), vm.selectedTags.value)
    }

    @Test
    fun searchShowsMatchingTitleAndBlankQueryChangesNothing() {
        shows(first)
        val before = vm.videoList.value
        tap("Search")
        // Submitting a blank query leaves the field open and the very same list instance in place,
        // so no reload happened.
        click("Search")
        compose.waitForIdle()
        compose.onNodeWithText("Search the archive").assertExists()
        assertSame(before, vm.videoList.value)
        compose.onNodeWithText("Search the archive").performTextInput("desert riders")
        click("Search")
        shows("Desert Riders")
        // A non-blank search closes the field and replaces the feed with the match.
        gone("Search the archive")
        compose.onNodeWithText(first).assertDoesNotExist()
    }

    @Test
    fun descriptionAndComments() {
        ready()
        tap("Description")
        shows("Year: 1931")
        compose.onNodeWithText("Drama, Noir").assertExists()
        // The title appears twice, once on the feed item and once in the description sheet.
        assertEquals(2, compose.onAllNodesWithText(first).fetchSemanticsNodes().size)
        closeSheet()
        gone("Year: 1931")
        tap("Comments")
        shows("harbour_fan")
        compose.onNodeWithText("Moody and slow, in a good way. The storm scenes still work.").assertExists()
        closeSheet()
        gone("harbour_fan")
        // The third item has no reviews, so its comments sheet shows the empty message.
        ready(2)
        tap("Comments")
        shows("No comments yet")
    }

    @Test
    fun shareCapturesFrameAndSendsCard() {
        ready()
        val url = vm.videoUrls.value.getValue("lighthouse_keeper_1931").videoUrls[0]
        val frame = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888).apply { eraseColor(android.graphics.Color.RED) }
        // The shadow matches frame times exactly; the card uses whatever position the player reached.
        for (ms in 0..10_000L) ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(url, HashMap()), ms * 1000, frame)
        tap("Share")
        click("Capture Frame")
        shows("Share Image")
        // single() requires exactly one card file from this capture.
        val card = File(app.cacheDir, "share_cards").listFiles()!!.single()
        // The card file must start with the first four bytes of the PNG signature.
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), card.readBytes().copyOf(4))
        click("Share Image")
        val chooser = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content", stream.scheme)
        // The image is shared as a content URI under the app's FileProvider authority that names
        // the card file, and the text ends with the item's details path.
        assertEquals("${app.packageName}.fileprovider", stream.authority)
        assertTrue(stream.path!!.endsWith(card.name))
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details/lighthouse_keeper_1931"))
        // Audio mode: retry builds the card again (FileProvider caches its root per process, so this stays in one test).
        closeSheet()
        gone("Share Image")
        tap("Switch to Audio")
        // Waits until the feed's first item is audio and its media URLs are known before sharing
        // again.
        waitFor { vm.videoList.value.firstOrNull()?.let { it.mediatype == "audio" && it.identifier in vm.videoUrls.value } == true }
        compose.waitForIdle()
        tap("Share")
        shows("Try Another Frame")
        click("Try Another Frame")
        shows("Try Another Frame")
        // Three cards: the captured video frame, the card built on opening Share in audio mode and
        // the one the retry builds; earlier cards stay in the directory.
        assertEquals(3, File(app.cacheDir, "share_cards").listFiles()!!.size)
    }

    @Test
    fun settingsKeepScreenOnAndCustomThemeColorPersists() {
        shows(first)
        // Re-reads the window flags on each call, masked to the keep-screen-on bit, so the result
        // is either FLAG_KEEP_SCREEN_ON or 0.
        val flags = { compose.activity.window.attributes.flags and FLAG_KEEP_SCREEN_ON }
        tap("Settings")
        shows("Prevent Screen Sleep")
        compose.onNode(isToggleable()).performClick()
        compose.waitForIdle()
        assertEquals(FLAG_KEEP_SCREEN_ON, flags())
        compose.onNode(isToggleable()).performClick()
        compose.waitForIdle()
        assertEquals(0, flags())
        click("Appearance")
        // Takes the first of possibly several Custom nodes; choosing it sets the custom color to
        // #FFAE00.
        compose.onAllNodesWithText("Custom")[0].performClick()
        compose.waitForIdle()
        assertEquals("#FFAE00", vm.themeColor.value)
        compose.onNodeWithText("#FFAE00").performTextReplacement("#12AB34")
        compose.waitForIdle()
        // A fresh view model from the app's factory must read back the saved hex, which shows the
        // color persisted and isn't only held in memory. brandColor is the hex as an opaque Color,
        // so #12AB34 becomes 0xFF12AB34.
        val restarted = app.videoFeedViewModelFactory.get()
        assertEquals("#12AB34", restarted.themeColor.value)
        assertEquals(Color(0xFF12AB34), restarted.brandColor.value)
        assertEquals(Color(0xFF12AB34), vm.brandColor.value)
    }

    @Test
    fun bookmarkShowsInBookmarksView() {
        ready(1)
        tap("Bookmark")
        // The bookmark on the second item is confirmed in the view model before switching to the
        // Bookmarks view.
        waitFor { "rocket_patrol_serial_1939" in vm.bookmarkedIds }
        tap("Bookmarks")
        shows("Exhibits")
        shows("Rocket Patrol (Complete Serial)")
        compose.onNodeWithText(first).assertDoesNotExist()
        tap("Feed")
        shows(first)
        gone("Exhibits")
    }

    @Test
    fun exhibitResumesWhereItWasLeft() {
        ready(1)
        tap("Bookmarks")
        click("New Exhibit")
        // Create with an empty name keeps the dialog open; only after a name is typed does it
        // close and list the exhibit.
        click("Create")
        compose.onNodeWithText("Create Exhibit").assertExists()
        compose.onNodeWithText("Exhibit name").performTextInput("Serials")
        click("Create")
        gone("Create Exhibit")
        shows("Serials")
        tap("Feed")
        ready(1)
        tap("Add to Exhibit")
        click("Serials")
        compose.waitForIdle()
        tap("Bookmarks")
        click("Serials")
        shows("Part 1/3")
        compose.onNode(hasScrollToIndexAction()).performTouchInput {
            // A 300 ms swipe on the pager from 70% to 5% of the width moves the serial to its
            // second part.
            swipe(Offset(width * 0.7f, centerY), Offset(width * 0.05f, centerY), 300)
        }
        shows("Part 2/3")
        // Lets a second of main-looper time pass before closing, so that a non-zero playback
        // position can be recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        tap("Close Exhibit")
        shows("No bookmarks yet")
        click("Serials")
        shows("Part 2/3")
        // The exhibit holds one item; lastWatchedSubIndex is zero-based, so 1 means Part 2/3, the
        // part playback resumed on.
        val item = vm.videoList.value.single()
        assertEquals(1, item.lastWatchedSubIndex)
        assertTrue(item.lastWatchedPositionMs > 0)
    }
}
