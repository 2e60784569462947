/*
 * Checks the repository from the app's graph against the local archive server and the app's
 * storage. It covers search filtered by media type, tags, words and page, and metadata turned into
 * ordered playable URLs plus reviews. It also covers bookmark and exhibit round trips and Gson's
 * reading of fields sent as either a string or an array. Search checks call ids, which blocks on
 * searchItems and keeps only identifiers, and most compare them as sets, so order doesn't matter.
 */
package com.example.archivetok.data

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.archivetok.ArchiveTokApp
import com.example.archivetok.StandIn
import com.example.archivetok.data.model.ArchiveItem
import com.example.archivetok.di.NetworkModule
import com.google.gson.Gson
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DataLayerTest {
    init { StandIn.ensureRunning() }

    private val repo = ApplicationProvider.getApplicationContext<ArchiveTokApp>().repository.get()

    private fun ids(audio: Boolean, tags: Set<String> = emptySet(), query: String = "", page: Int = 1) =
        runBlocking { repo.searchItems(audio, tags, query, page) }.docs.map { it.identifier }

    @Test
    fun searchNarrowsByModeTagsAndWords() {
        assertEquals(setOf("haunted_mill_1922", "moon_colony_seven_1955", "crypt_of_whispers_1933"), ids(false, setOf("Horror")).toSet())
        assertEquals(setOf("ghost_ship_radio_1947", "detective_hour_radio_1946"), ids(true, setOf("Old Time Radio")).toSet())
        // Several tags widen the result: Horror plus Comedy returns the union of each tag's items.
        assertEquals(setOf("haunted_mill_1922", "crypt_of_whispers_1933", "bumbling_bakers_1934", "cartoon_cat_capers_1936", "moon_colony_seven_1955"),
            ids(false, setOf("Horror", "Comedy")).toSet())
        val audio = runBlocking { repo.searchItems(true, emptySet(), "", 1) }
        // numFound counts all audio matches, and every returned doc has the audio media type.
        assertEquals(7, audio.numFound)
        assertTrue(audio.docs.all { it.mediatype == "audio" })
        // Surrounding spaces in the query don't stop a match.
        assertEquals(listOf("lighthouse_keeper_1931"), ids(false, query = " lighthouse "))
        // Tags and words narrow the result together: only the Horror item matching lunar remains.
        assertEquals(listOf("moon_colony_seven_1955"), ids(false, setOf("Horror"), "lunar"))
        // Page 2 of the unfiltered video search holds two items.
        assertEquals(2, ids(false, page = 2).size)
    }

    @Test
    fun metadataGivesSortedPlayablePartsAndReviews() = runBlocking {
        val serial = repo.getMetadata("rocket_patrol_serial_1939")
        val base = "${NetworkModule.baseUrl}download/rocket_patrol_serial_1939/reel_part"
        // Parts come back as full download URLs under the base URL, ordered by part number, and
        // the item counts as multi-part with three files.
        assertEquals(listOf("${base}1.mp4", "${base}2.mp4", "${base}3.mp4"), serial.videoUrls)
        assertTrue(serial.isMultiPart)
        assertEquals(3, serial.fileCount)
        assertEquals(listOf("serial_buff", "marta.k"), serial.reviews.map { it.reviewer })
        assertEquals("Chapter two drags, but the ending makes up for it.", serial.reviews[1].reviewbody)
        val single = repo.getMetadata("haunted_mill_1922")
        // An item whose only file is reel_part3 yields that single URL. It is not multi-part and
        // has an empty review list rather than null.
        assertEquals(listOf("${NetworkModule.baseUrl}download/haunted_mill_1922/reel_part3.mp4"), single.videoUrls)
        assertFalse(single.isMultiPart)
        assertEquals(1, single.fileCount)
        assertEquals(emptyList<Any>(), single.reviews)
        val audio = repo.getMetadata("string_quartet_recital_1949").videoUrls
        // Audio items give their mp3 parts in order.
        assertEquals(listOf("tone_part1.mp3", "tone_part2.mp3"), audio.map { it.substringAfterLast('/') })
    }

    @Test
    fun bookmarksRoundTripThroughRoom() = runBlocking {
        val item = repo.searchItems(false, emptySet(), "lighthouse", 1).docs.single()
        repo.addBookmark(item)
        val saved = repo.getBookmarks().first().single()
        assertEquals("lighthouse_keeper_1931", saved.identifier)
        assertEquals(item.title, saved.title)
        assertEquals("1931", saved.year)
        repo.removeBookmark(item.identifier)
        // Removing the only bookmark leaves an empty list.
        assertEquals(emptyList<Any>(), repo.getBookmarks().first())
    }

    @Test
    fun exhibitKeepsItemsOnceWithTheirProgress() = runBlocking {
        val id = repo.createExhibit("Serials", 2)
        assertEquals(listOf("Serials"), repo.getExhibits().first().map { it.name })
        repo.addToExhibit(id, "rocket_patrol_serial_1939")
        // Adding the same item twice still leaves one exhibit row, as single() requires.
        repo.addToExhibit(id, "rocket_patrol_serial_1939")
        val fresh = repo.getExhibitItems(id).first().single()
        assertEquals("Rocket Patrol (Complete Serial)", fresh.title)
        // A new exhibit item starts at part 0, position 0 and not fully watched.
        assertEquals(0, fresh.lastWatchedSubIndex)
        assertEquals(0L, fresh.lastWatchedPositionMs)
        assertFalse(fresh.isFullyWatched)
        // saveProgress updates that row in place: its id stays the same while part, position and
        // the watched flag change.
        repo.saveProgress(fresh.exhibitItemId!!, 2, 4_200L, true)
        val watched = repo.getExhibitItems(id).first().single()
        assertEquals(fresh.exhibitItemId, watched.exhibitItemId)
        assertEquals(2, watched.lastWatchedSubIndex)
        assertEquals(4_200L, watched.lastWatchedPositionMs)
        assertTrue(watched.isFullyWatched)
    }

    @Test
    fun gsonReadsStringOrArrayFields() {
        fun parse(json: String) = Gson().fromJson(json, ArchiveItem::class.java)
        val strings = parse("""{"identifier":"a","title":"T","description":"D","subject":"Horror"}""")
        // Plain string fields pass through, and a single subject string becomes a one-element
        // list.
        assertEquals(listOf("T", "D"), listOf(strings.title, strings.description))
        assertEquals(listOf("Horror"), strings.subject)
        val arrays = parse("""{"identifier":"b","title":["T2"],"description":["p1","p2"],"subject":["Rock","Blues"]}""")
        // An array title takes its one element, an array description is joined with newlines, and
        // a subject array stays a list.
        assertEquals(listOf("T2", "p1\np2"), listOf(arrays.title, arrays.description))
        assertEquals(listOf("Rock", "Blues"), arrays.subject)
        val empty = parse("""{"identifier":"c","title":null,"subject":null}""")
        // A JSON null and a missing description both read as null.
        assertNull(empty.title)
        assertNull(empty.description)
        assertNull(empty.subject)
    }
}
