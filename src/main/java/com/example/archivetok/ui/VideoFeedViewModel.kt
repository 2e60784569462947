/*
 * Holds the feed's state as StateFlows and drives it through the repository. loadFeed fetches page
 * one for the current mode, tags and query. showFeedItems publishes that page and starts a
 * metadata lookup for each item, and onPageSelected preloads upcoming media and appends later
 * pages near the end. The fetched feed is cached in feedItems apart from the visible list, so the
 * bookmarks and exhibit views can replace what the pager shows and the feed comes back without
 * another request. Players come from a shared pool, and each display setting is written to
 * PrefsManager and mirrored in a flow that the colour flows combine.
 */
package com.example.archivetok.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import com.example.archivetok.data.PrefsManager
import com.example.archivetok.data.local.BookmarkEntity
import com.example.archivetok.data.local.ExhibitEntity
import com.example.archivetok.data.model.ArchiveItem
import com.example.archivetok.data.model.MetadataResult
import com.example.archivetok.data.model.Tags
import com.example.archivetok.data.player.VideoPlayerPool
import com.example.archivetok.data.player.VideoPreloader
import com.example.archivetok.data.repository.ArchiveRepository
import com.example.archivetok.ui.theme.ArchiveYellow
import com.example.archivetok.ui.theme.NeonGreen
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class VideoFeedViewModel(
    private val repository: ArchiveRepository,
    private val dataSourceFactory: DataSource.Factory,
    private val prefsManager: PrefsManager,
    private val playerPool: VideoPlayerPool,
    private val preloader: VideoPreloader,
) : ViewModel() {

    // The items the pager shows: the feed, the bookmarks, or an open exhibit.
    internal val _videoList = MutableStateFlow<List<ArchiveItem>>(emptyList())
    val videoList: StateFlow<List<ArchiveItem>> = _videoList

    // Each identifier's media, once its metadata is known.
    internal val _videoUrls = MutableStateFlow<Map<String, MetadataResult>>(emptyMap())
    val videoUrls: StateFlow<Map<String, MetadataResult>> = _videoUrls

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    private val _isAudioMode = MutableStateFlow(false)
    val isAudioMode: StateFlow<Boolean> = _isAudioMode
    private val _availableTags = MutableStateFlow(Tags.getVideoTags())
    val availableTags: StateFlow<List<String>> = _availableTags
    private val _selectedTags = MutableStateFlow<Set<String>>(emptySet())
    val selectedTags: StateFlow<Set<String>> = _selectedTags
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery

    /**
     * Compose state rather than a flow, so composables that read bookmarkedIds recompose when it
     * changes; the setters are internal, so only code in this module can assign them.
     */
    var currentBookmarks by mutableStateOf<List<BookmarkEntity>>(emptyList())
        internal set
    var bookmarkedIds by mutableStateOf<Set<String>>(emptySet())
        internal set
    private val _showBookmarks = MutableStateFlow(false)
    val showBookmarks: StateFlow<Boolean> = _showBookmarks

    internal val _exhibits = MutableStateFlow<List<ExhibitEntity>>(emptyList())
    val exhibits: StateFlow<List<ExhibitEntity>> = _exhibits
    private val _activeExhibitId = MutableStateFlow<Long?>(null)
    val activeExhibitId: StateFlow<Long?> = _activeExhibitId

    private val _backgroundPlayEnabled = MutableStateFlow(prefsManager.backgroundPlayEnabled)
    val backgroundPlayEnabled: StateFlow<Boolean> = _backgroundPlayEnabled
    private val _themeColor = MutableStateFlow(prefsManager.themeColor)
    val themeColor: StateFlow<String> = _themeColor
    private val _buttonColor = MutableStateFlow(prefsManager.buttonColor)
    val buttonColor: StateFlow<String> = _buttonColor
    private val _matchThemeColor = MutableStateFlow(prefsManager.matchThemeColor)
    val matchThemeColor: StateFlow<Boolean> = _matchThemeColor
    val playbackLineStyle: StateFlow<String> = MutableStateFlow(prefsManager.playbackLineStyle)

    // "default" keys mean the app's own colours: ArchiveYellow for films, NeonGreen for audio.
    val brandColor: StateFlow<Color> = combine(_themeColor, _isAudioMode) { key, audio ->
        colorForKey(key) ?: if (audio) NeonGreen else ArchiveYellow
    }.stateIn(viewModelScope, SharingStarted.Eagerly, colorForKey(_themeColor.value) ?: ArchiveYellow)

    // Match Controls to Theme gives the buttons the theme colour; otherwise white or the custom one.
    val controlsColor: StateFlow<Color> = combine(brandColor, _buttonColor, _matchThemeColor) { brand, key, match ->
        if (match) brand else colorForKey(key) ?: Color.White
    }.stateIn(viewModelScope, SharingStarted.Eagerly, Color.White)

    /**
     * The feed as last fetched, kept even while bookmarks or an exhibit are shown.
     */
    private var feedItems: List<ArchiveItem> = emptyList()
    /**
     * currentPage is the last page fetched successfully, and totalFound is the result count the
     * archive reported, lowered when a page brings nothing new.
     */
    private var currentPage = 1
    private var totalFound = 0
    /**
     * Kept so that each new load can cancel the one it replaces.
     */
    private var feedJob: Job? = null
    private var loadMoreJob: Job? = null
    private var exhibitJob: Job? = null

    init {
        viewModelScope.launch { repository.getBookmarks().collect(BookmarkCollector(this@VideoFeedViewModel)) }
        viewModelScope.launch { repository.getExhibits().collect(ExhibitListCollector(this@VideoFeedViewModel)) }
        // A mode switch swaps the tag list and reloads the feed with the other media type.
        viewModelScope.launch {
            // drop(1) skips the StateFlow's current value on subscription, so only real mode
            // changes reload and the initial load below is not doubled.
            _isAudioMode.drop(1).onEach { audio ->
                _availableTags.value = if (audio) Tags.getAudioTags() else Tags.getVideoTags()
                _selectedTags.value = emptySet()
                loadFeed()
            }.collect(NoOpBooleanCollector)
        }
        loadFeed()
    }

    private fun loadFeed() {
        // Cancelling all three jobs stops a stale search, page or exhibit collection from writing
        // into the list this load is about to fill.
        feedJob?.cancel()
        loadMoreJob?.cancel()
        exhibitJob?.cancel()
        _activeExhibitId.value = null
        _showBookmarks.value = false
        feedItems = emptyList()
        _videoList.value = emptyList()
        _error.value = null
        _isLoading.value = true
        currentPage = 1
        feedJob = viewModelScope.launch {
            try {
                val response = repository.searchItems(_isAudioMode.value, _selectedTags.value, _searchQuery.value, 1)
                totalFound = response.numFound
                showFeedItems(response.docs)
                // An empty first page is published as an empty list first, so the screen falls
                // through to this message.
                if (response.docs.isEmpty()) _error.value = "No items found"
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _error.value = "Couldn't reach the archive"
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Writes the visible list only while the bookmarks view is off; the cached feed still updates
     * behind it. A lookup is launched for every item passed in, including items already known
     * after a load-more, and resolveUrlFor returns at once for those.
     */
    private fun showFeedItems(items: List<ArchiveItem>) {
        feedItems = items
        if (!_showBookmarks.value) _videoList.value = items
        items.forEach { item -> viewModelScope.launch { MoreVideoUrlLoader(this@VideoFeedViewModel, item).load() } }
    }

    /** Finds the item's media; an item with none playable leaves the list. */
    suspend fun resolveUrlFor(item: ArchiveItem) {
        // A failed lookup stores nothing, so the identifier stays absent and a later call tries
        // again.
        if (item.identifier in _videoUrls.value) return
        try {
            val result = repository.getMetadata(item.identifier)
            // update retries its transform until no concurrent write intervenes, so lookups that
            // finish together do not drop each other's entries.
            _videoUrls.update { it + (item.identifier to result) }
            // The empty result stays in the map, so the item is not fetched again; it is removed
            // from both the cached feed and the visible list.
            if (result.videoUrls.isEmpty()) {
                feedItems = feedItems.filterNot { it.identifier == item.identifier }
                _videoList.update { list -> list.filterNot { it.identifier == item.identifier } }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Left unresolved; the item shows its spinner until the feed is loaded again.
        }
    }

    fun refreshFeed() {
        // Tags are kept; only the query is cleared.
        _searchQuery.value = ""
        loadFeed()
    }

    /** Preloads the next items and, near the end of the feed, loads its next page. */
    fun onPageSelected(index: Int) {
        val list = _videoList.value
        val urls = _videoUrls.value
        // Example: at index 4 with PRELOAD_AHEAD 2 this takes items 5 and 6 and passes the first
        // media address of each one whose metadata is already resolved; unresolved items are
        // skipped until videoUrls changes and the screen calls this again.
        preloader.preload(list.drop(index + 1).take(PRELOAD_AHEAD).mapNotNull { urls[it.identifier]?.videoUrls?.firstOrNull() })
        // Example: with 20 items and LOAD_MORE_THRESHOLD 3, index 17 and above ask for more. This
        // never happens in the bookmarks view, or once the cached feed holds at least totalFound
        // items.
        if (_showBookmarks.value || index < list.size - LOAD_MORE_THRESHOLD || feedItems.size >= totalFound) return
        // One request at a time, and none while a fresh feed load is in progress.
        if (loadMoreJob?.isActive == true || feedJob?.isActive == true) return
        loadMoreJob = viewModelScope.launch {
            try {
                val response = repository.searchItems(_isAudioMode.value, _selectedTags.value, _searchQuery.value, currentPage + 1)
                // Advanced only after the request succeeds, so a failed page is asked for again
                // with the same number.
                currentPage++
                val known = feedItems.map { it.identifier }.toSet()
                // Drops items the feed already holds, since pages can overlap.
                val newItems = response.docs.filter { it.identifier !in known }
                // Treats a page with nothing new as the end: setting totalFound to the current
                // size makes the check above stop further requests.
                if (newItems.isEmpty()) totalFound = feedItems.size
                // The combined list keeps its first item, so the screen's scroll-to-top effect
                // does not fire.
                showFeedItems(feedItems + newItems)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // The next page is asked for again when the user moves on.
            }
        }
    }

    fun toggleAudioMode() {
        // The collector started in init reacts to this change: it swaps the tag list, clears the
        // tags and reloads the feed.
        _isAudioMode.value = !_isAudioMode.value
    }

    fun applyTags(tags: Set<String>) {
        _selectedTags.value = tags
        loadFeed()
    }

    /** A blank query changes nothing. */
    fun search(query: String) {
        if (query.isBlank()) return
        _searchQuery.value = query.trim()
        loadFeed()
    }

    /** A pool player holding all the item's parts, at its saved part and position. */
    fun acquirePlayer(item: ArchiveItem, result: MetadataResult): ExoPlayer {
        // Example: a lastWatchedSubIndex of 2 with two media addresses is outside 0..1, so
        // playback starts at part 0 from 0 ms; a fully watched item also starts over.
        val player = playerPool.acquire()
        val sourceFactory = ProgressiveMediaSource.Factory(dataSourceFactory)
        val resume = !item.isFullyWatched && item.lastWatchedSubIndex in result.videoUrls.indices
        player.setMediaSources(
            result.videoUrls.map { sourceFactory.createMediaSource(MediaItem.fromUri(it)) },
            if (resume) item.lastWatchedSubIndex else 0,
            if (resume) item.lastWatchedPositionMs else 0L
        )
        // prepare starts loading the sources; starting playback is left to the caller.
        player.prepare()
        return player
    }

    fun releasePlayer(player: ExoPlayer) {
        playerPool.release(player)
    }

    /** Stores an exhibit item's part, position and whether it was watched to the end. */
    fun saveProgress(item: ArchiveItem, player: ExoPlayer) {
        // Items outside an exhibit have no exhibitItemId and save nothing.
        val exhibitItemId = item.exhibitItemId ?: return
        // The player is read now, on the caller's thread, so the coroutine stores the state at the
        // moment of the call rather than whatever the player holds later.
        val subIndex = player.currentMediaItemIndex
        val position = player.currentPosition
        // Only the ended state counts, so stopping just short of the end saves the item as not
        // fully watched.
        val fullyWatched = player.playbackState == Player.STATE_ENDED
        viewModelScope.launch { repository.saveProgress(exhibitItemId, subIndex, position, fullyWatched) }
    }

    fun toggleBookmark(item: ArchiveItem) {
        // Decided from bookmarkedIds at the time of the call, before the coroutine runs.
        val bookmarked = item.identifier in bookmarkedIds
        viewModelScope.launch {
            if (bookmarked) repository.removeBookmark(item.identifier) else repository.addBookmark(item)
        }
    }

    /** Switches between the feed and the bookmarks view, which plays the bookmarked items. */
    fun toggleShowBookmarks() {
        exhibitJob?.cancel()
        _activeExhibitId.value = null
        _showBookmarks.value = !_showBookmarks.value
        // Leaving the bookmarks view restores the cached feed without a new request.
        if (_showBookmarks.value) showBookmarkedItems() else _videoList.value = feedItems
    }

    private fun showBookmarkedItems() {
        // Built from currentBookmarks as it stands at this call; each rebuilt item gets a metadata
        // lookup, as feed items do.
        val items = currentBookmarks.map { ArchiveItem(it.identifier, it.title, it.description, it.mediatype, it.year, null) }
        _videoList.value = items
        items.forEach { item -> viewModelScope.launch { MoreVideoUrlLoader(this@VideoFeedViewModel, item).load() } }
    }

    fun createExhibit(name: String) {
        // Cycles through the palettes by exhibit count: with 5 palettes and 7 existing exhibits,
        // the new one gets theme 2.
        val themeId = _exhibits.value.size % MuseumPalettes.palettes.size
        viewModelScope.launch { repository.createExhibit(name.trim(), themeId) }
    }

    fun addToExhibit(exhibitId: Long, item: ArchiveItem) {
        viewModelScope.launch { repository.addToExhibit(exhibitId, item.identifier) }
    }

    /** Plays the exhibit's items; they come with their saved progress through ExhibitVideoCollector. */
    fun openExhibit(exhibitId: Long) {
        exhibitJob?.cancel()
        _activeExhibitId.value = exhibitId
        // Emptied first, so nothing from the previous list stays on screen while the exhibit's
        // items arrive.
        _videoList.value = emptyList()
        exhibitJob = viewModelScope.launch {
            repository.getExhibitItems(exhibitId).collect(ExhibitVideoCollector(this@VideoFeedViewModel, this))
        }
    }

    fun closeExhibit() {
        exhibitJob?.cancel()
        _activeExhibitId.value = null
        // Returns to the bookmarks list; _showBookmarks is left as it is.
        showBookmarkedItems()
    }

    fun setBackgroundPlay(enabled: Boolean) {
        // Each setter writes the preference before the flow, so the stored value and the shown
        // value match.
        prefsManager.backgroundPlayEnabled = enabled
        _backgroundPlayEnabled.value = enabled
    }

    fun setMatchThemeColor(enabled: Boolean) {
        prefsManager.matchThemeColor = enabled
        _matchThemeColor.value = enabled
    }

    fun setThemeColor(key: String) {
        prefsManager.themeColor = key
        _themeColor.value = key
    }

    fun setCustomButtonColor(key: String) {
        prefsManager.buttonColor = key
        _buttonColor.value = key
    }

    override fun onCleared() {
        // viewModelScope's own coroutines are cancelled by the framework; the preloader's work is
        // stopped here.
        preloader.cancelAll()
    }

    /**
     * Example: "#00FF00" parses to green; the default key and any string that parseColor rejects
     * both give null, which the colour flows replace with their fallback.
     */
    private fun colorForKey(key: String): Color? =
        if (key == PrefsManager.DEFAULT) null
        else runCatching { Color(android.graphics.Color.parseColor(key)) }.getOrNull()

    private companion object {
        const val PRELOAD_AHEAD = 2
        const val LOAD_MORE_THRESHOLD = 3
    }
}
