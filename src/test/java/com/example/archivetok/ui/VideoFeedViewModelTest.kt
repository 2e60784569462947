package com.example.archivetok.ui

import androidx.compose.ui.graphics.Color
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.archivetok.ArchiveTokApp
import com.example.archivetok.StandIn
import com.example.archivetok.data.model.Tags
import com.example.archivetok.ui.theme.ArchiveYellow
import com.example.archivetok.ui.theme.NeonGreen
import com.example.archivetok.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class VideoFeedViewModelTest {
    init { StandIn.ensureRunning() }

    private val app = ApplicationProvider.getApplicationContext<ArchiveTokApp>()

    /**
     * settingsPersistAndPickColours calls this a second time to read the stored settings back
     * through a new factory call.
     */
    private fun loaded() = app.videoFeedViewModelFactory.get().also { it.settle() }

    /**
     * A non-empty list alone is not enough, because a load may still be running. isLoading alone
     * is not enough either, because it can be false before the first load starts.
     */
    private fun VideoFeedViewModel.settle() = waitFor { videoList.value.isNotEmpty() && !isLoading.value }

    private fun VideoFeedViewModel.ids() = videoList.value.map { it.identifier }

    @Test
    fun audioModeSwapsItemsAndTags() {
        val vm = loaded()
        assertEquals(10, vm.videoList.value.size)
        assertTrue(vm.videoList.value.all { it.mediatype == "movies" })
        vm.toggleAudioMode()
        // Waits on the first item's mediatype because the previous movie list can still be showing
        // while isLoading is false.
        waitFor { vm.videoList.value.firstOrNull()?.mediatype == "audio" && !vm.isLoading.value }
        assertEquals(7, vm.videoList.value.size)
        assertTrue(vm.videoList.value.all { it.mediatype == "audio" })
        assertEquals(Tags.getAudioTags(), vm.availableTags.value)
        vm.toggleAudioMode()
        waitFor { vm.videoList.value.firstOrNull()?.mediatype == "movies" }
        assertEquals(Tags.getVideoTags(), vm.availableTags.value)
    }

    @Test
    fun searchAndTagsNarrowTheFeed() {
        val vm = loaded()
        val plain = vm.ids()
        vm.search("lighthouse")
        waitFor { vm.ids() == listOf("lighthouse_keeper_1931") }
        // A blank query is expected to change nothing: both the lighthouse result and the stored
        // query text stay.
        vm.search("  ")
        waitFor { !vm.isLoading.value }
        assertEquals(listOf("lighthouse_keeper_1931"), vm.ids())
        assertEquals("lighthouse", vm.searchQuery.value)
        // Refreshing clears the query and brings back the unfiltered list captured in plain.
        vm.refreshFeed()
        waitFor { vm.ids() == plain }
        assertEquals("", vm.searchQuery.value)
        vm.applyTags(setOf("Horror"))
        vm.settle()
        assertEquals(setOf("haunted_mill_1922", "moon_colony_seven_1955", "crypt_of_whispers_1933"), vm.ids().toSet())
        // The !! asserts that every item matched by the tag filter has a subject list, and Horror
        // must be in it.
        assertTrue(vm.videoList.value.all { "Horror" in it.subject!! })
    }

    @Test
    fun itemsGetTheirMediaAndTheNextPageLoadsNearTheEnd() {
        val vm = loaded()
        // videoUrls gets an entry per identifier some time after the list loads, so the test waits
        // until every listed item has one.
        waitFor { vm.ids().all { it in vm.videoUrls.value } }
        val serial = vm.videoUrls.value.getValue("rocket_patrol_serial_1939")
        assertEquals(3, serial.fileCount)
        assertTrue(serial.isMultiPart)
        assertTrue(serial.videoUrls[0].endsWith("download/rocket_patrol_serial_1939/reel_part1.mp4"))
        // With 10 items loaded, selecting index 8 counts as near the end and loads another page.
        // That page adds 2 items, giving 12, and the set size shows that none of them repeat.
        vm.onPageSelected(8)
        waitFor { vm.videoList.value.size == 12 }
        assertEquals(12, vm.ids().toSet().size)
        waitFor { vm.ids().all { it in vm.videoUrls.value } }
    }

    @Test
    fun bookmarksToggleAndFormTheirOwnView() {
        val vm = loaded()
        val feed = vm.ids()
        val item = vm.videoList.value[2]
        vm.toggleBookmark(item)
        // The bookmark is stored asynchronously, so the test waits before reading
        // currentBookmarks.
        waitFor { item.identifier in vm.bookmarkedIds }
        assertEquals(listOf(item.identifier), vm.currentBookmarks.map { it.identifier })
        vm.toggleShowBookmarks()
        assertTrue(vm.showBookmarks.value)
        assertEquals(listOf(item.identifier), vm.ids())
        vm.toggleShowBookmarks()
        // Leaving the bookmark view restores the feed in its original order.
        assertEquals(feed, vm.ids())
        vm.toggleBookmark(item)
        waitFor { vm.bookmarkedIds.isEmpty() }
        assertTrue(vm.currentBookmarks.isEmpty())
    }

    @Test
    fun exhibitRemembersPartAndPosition() {
        val vm = loaded()
        vm.createExhibit("Serials")
        waitFor { vm.exhibits.value.isNotEmpty() }
        val exhibit = vm.exhibits.value.single()
        assertEquals("Serials", exhibit.name)
        // themeId must index into MuseumPalettes.palettes.
        assertTrue(exhibit.themeId in MuseumPalettes.palettes.indices)
        val serial = vm.videoList.value.first { it.identifier == "rocket_patrol_serial_1939" }
        vm.addToExhibit(exhibit.id, serial)
        vm.openExhibit(exhibit.id)
        assertEquals(exhibit.id, vm.activeExhibitId.value)
        waitFor { vm.ids() == listOf(serial.identifier) }
        val item = vm.videoList.value.single()
        // Entries opened from an exhibit are marked by a non-null exhibitItemId.
        assertTrue(item.exhibitItemId != null)
        waitFor { item.identifier in vm.videoUrls.value }
        val media = vm.videoUrls.value.getValue(item.identifier)
        val player = vm.acquirePlayer(item, media)
        // Seeks to part index 1 of the three-part serial at 1,500 ms, so the save must keep both
        // the part index and the position.
        player.seekTo(1, 1500)
        vm.saveProgress(item, player)
        vm.releasePlayer(player)
        vm.closeExhibit()
        assertEquals(null, vm.activeExhibitId.value)
        // Reopening reloads the exhibit, so the saved part and position are read from the new list
        // item, not from the object captured before saving.
        vm.openExhibit(exhibit.id)
        waitFor { vm.videoList.value.singleOrNull()?.lastWatchedSubIndex == 1 }
        val saved = vm.videoList.value.single()
        assertEquals(1500L, saved.lastWatchedPositionMs)
        // acquirePlayer is expected to start at the saved part and position.
        val resumed = vm.acquirePlayer(saved, media)
        assertEquals(1, resumed.currentMediaItemIndex)
        assertEquals(1500L, resumed.currentPosition)
        vm.releasePlayer(resumed)
    }

    @Test
    fun settingsPersistAndPickColours() {
        val vm = loaded()
        // The defaults are ArchiveYellow for the brand and white for the controls. Audio mode
        // switches the brand to NeonGreen.
        assertEquals(ArchiveYellow, vm.brandColor.value)
        assertEquals(Color.White, vm.controlsColor.value)
        vm.toggleAudioMode()
        waitFor { vm.brandColor.value == NeonGreen }
        vm.setBackgroundPlay(true)
        vm.setThemeColor("#123456")
        vm.setCustomButtonColor("#654321")
        // Hex strings parse to opaque colours: "#123456" gives Color(0xFF123456).
        waitFor { vm.brandColor.value == Color(0xFF123456) && vm.controlsColor.value == Color(0xFF654321) }
        vm.setMatchThemeColor(true)
        // With matching on, the controls follow the theme colour instead of the custom button
        // colour.
        waitFor { vm.controlsColor.value == Color(0xFF123456) }
        val again = loaded()
        assertEquals(true, again.backgroundPlayEnabled.value)
        assertEquals("#123456", again.themeColor.value)
        assertEquals("#654321", again.buttonColor.value)
        assertEquals(true, again.matchThemeColor.value)
        // A saved custom theme colour overrides the mode's default brand colour, and with matching
        // on, the controls take it too.
        assertEquals(Color(0xFF123456), again.brandColor.value)
        assertEquals(Color(0xFF123456), again.controlsColor.value)
    }
}
