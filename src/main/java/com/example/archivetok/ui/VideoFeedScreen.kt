/*
 * Turns the view model's flows into Compose state and lays out the feed. When the list has entries
 * it shows a vertical pager of items; otherwise it shows, in that order of priority, a bookmarks
 * notice, a spinner or an error with a retry button. A top bar above everything opens the filter,
 * search and settings sheets. Their open flags live in this screen, and each sheet's dismiss
 * callback clears its own flag. The settled pager page is reported back to the view model, and one
 * full-screen flag is shared by every page and hides the top bar.
 */
package com.example.archivetok.ui

import android.app.Activity
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmarks
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
fun VideoFeedScreen(viewModel: VideoFeedViewModel) {
    // Read through delegates, so each emission from these flows recomposes the screen.
    val videoList by viewModel.videoList.collectAsState()
    val videoUrls by viewModel.videoUrls.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val error by viewModel.error.collectAsState()
    val exhibits by viewModel.exhibits.collectAsState()
    val brandColor by viewModel.brandColor.collectAsState()
    val controlsColor by viewModel.controlsColor.collectAsState()
    val backgroundPlayEnabled by viewModel.backgroundPlayEnabled.collectAsState()
    // Kept as State objects: the action classes below read them when invoked.
    val isAudioModeState = viewModel.isAudioMode.collectAsState()
    val showBookmarksState = viewModel.showBookmarks.collectAsState()
    val activeExhibitIdState = viewModel.activeExhibitId.collectAsState()

    // Held with remember rather than rememberSaveable, so an open sheet closes again if the
    // activity is recreated.
    val showFilterSheet = remember { mutableStateOf(false) }
    val showSearchSheet = remember { mutableStateOf(false) }
    val showSettingsSheet = remember { mutableStateOf(false) }
    val isFullScreen = remember { mutableStateOf(false) }

    // Null while no exhibit is open or when the active id is not in the exhibit list; every page
    // then receives a null themeId.
    val themeId = exhibits.find { it.id == activeExhibitIdState.value }?.themeId
    // The lambda reads the current list on each call, so the page count follows appends and
    // removals without recreating the pager state.
    val pagerState = rememberPagerState(pageCount = { videoList.size })

    // "Prevent Screen Sleep": the window keeps the screen on only while the setting is enabled.
    val window = (LocalContext.current as Activity).window
    // Keyed on the setting: when it flips, onDispose first clears the flag and the body then sets
    // it again only if enabled, so going from true to false leaves it cleared and false to true
    // re-adds it; leaving the screen also clears it.
    DisposableEffect(backgroundPlayEnabled) {
        if (backgroundPlayEnabled) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        onDispose { window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
    }

    // A new list (refresh, search, bookmarks, an exhibit) starts from its first item; pages
    // appended by loading more keep the first item and so the position.
    LaunchedEffect(videoList.firstOrNull()?.identifier) {
        // Keyed on the first identifier, so a load whose first item is unchanged does not jump; an
        // emptied list makes the key null, so the next non-empty list restarts the effect and
        // scrolls.
        if (videoList.isNotEmpty()) pagerState.scrollToPage(0)
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // The branches are checked in order: any items win, then the empty bookmarks view, then
        // loading, then an error; with none of them true only the top bar shows.
        if (videoList.isNotEmpty()) {
            // Run again as media addresses arrive, so the next items get preloaded.
            LaunchedEffect(pagerState.settledPage, videoUrls) {
                // settledPage rather than currentPage, so the view model hears only where a swipe
                // comes to rest, not the pages passed during a fling.
                viewModel.onPageSelected(pagerState.settledPage)
            }
            VerticalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
                // An exhibit's copy of an item is a page of its own, so leaving the exhibit saves it.
                key = { page -> videoList[page].let { "${it.exhibitItemId}/${it.identifier}" } }
            ) { page ->
                val item = videoList[page]
                // result stays null until the identifier's metadata is in videoUrls; isCurrentPage
                // also uses the settled page, so a page is marked current only once the pager has
                // stopped on it.
                VideoItem(
                    viewModel = viewModel,
                    item = item,
                    result = videoUrls[item.identifier],
                    isCurrentPage = page == pagerState.settledPage,
                    isFullScreen = isFullScreen,
                    isAudioModeState = isAudioModeState,
                    themeId = themeId,
                    brandColor = brandColor,
                    controlsColor = controlsColor
                )
            }
        } else if (showBookmarksState.value) {
            Text(
                "No bookmarks yet",
                color = Color.White,
                modifier = Modifier.align(Alignment.Center)
            )
        } else if (isLoading) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = brandColor)
        } else if (error != null) {
            Column(
                modifier = Modifier.align(Alignment.Center).padding(32.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // error is a delegated property, so the null check above does not smart-cast it
                // and orEmpty is used instead.
                Text(error.orEmpty(), color = Color.White, textAlign = TextAlign.Center)
                Button(
                    onClick = RefreshFeedAction(viewModel),
                    modifier = Modifier.padding(top = 16.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = brandColor)
                ) {
                    Text("Retry", color = Color.Black)
                }
            }
        }

        // isFullScreen is the single flag handed to every page, so entering full screen from any
        // page hides this bar.
        if (!isFullScreen.value) {
            Column(modifier = Modifier.align(Alignment.TopCenter).fillMaxWidth()) {
                FeedTopBar(
                    viewModel = viewModel,
                    showFilterSheet = showFilterSheet,
                    showSearchSheet = showSearchSheet,
                    showSettingsSheet = showSettingsSheet,
                    showBookmarksState = showBookmarksState,
                    activeExhibitIdState = activeExhibitIdState,
                    brandColor = brandColor,
                    controlsColor = controlsColor
                )
                // The header belongs to the bookmarks list alone; with an exhibit open it stays
                // hidden even though showBookmarks may still be true.
                if (showBookmarksState.value && activeExhibitIdState.value == null) {
                    BookmarksHeader(viewModel, brandColor, Modifier)
                }
            }
        }
    }

    // Drawn after the Box so each sheet sits above the feed; each dismiss callback resets its own
    // flag, which removes the sheet.
    if (showFilterSheet.value) {
        FilterSheet(viewModel, brandColor) { showFilterSheet.value = false }
    }
    if (showSearchSheet.value) {
        SearchSheet(viewModel, brandColor) { showSearchSheet.value = false }
    }
    if (showSettingsSheet.value) {
        SettingsBottomSheet(viewModel, brandColor) { showSettingsSheet.value = false }
    }
}

/**
 * Takes the bookmark and exhibit flags as State objects and reads their values here, so the bar's
 * icons follow the view model's flows.
 */
@Composable
private fun FeedTopBar(
    viewModel: VideoFeedViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSearchSheet: MutableState<Boolean>,
    showSettingsSheet: MutableState<Boolean>,
    showBookmarksState: State<Boolean>,
    activeExhibitIdState: State<Long?>,
    brandColor: Color,
    controlsColor: Color,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = ShowFilterSheetAction(showFilterSheet)) {
            Icon(Icons.Default.FilterList, contentDescription = "Filter", tint = controlsColor)
        }
        IconButton(onClick = ShowSearchSheetAction(showSearchSheet)) {
            Icon(Icons.Default.Search, contentDescription = "Search", tint = controlsColor)
        }
        Spacer(modifier = Modifier.weight(1f))
        // toggleShowBookmarks also clears the active exhibit and puts back the cached feed list
        // without fetching it again.
        if (showBookmarksState.value) {
            // Back from the bookmarks (or an open exhibit) to the plain feed.
            IconButton(onClick = { viewModel.toggleShowBookmarks() }) {
                Icon(Icons.Default.Home, contentDescription = "Feed", tint = controlsColor)
            }
        }
        // One slot with two roles: a Close icon while an exhibit is open, otherwise the bookmarks
        // icon, tinted in the brand colour while the bookmarks list is showing.
        IconButton(onClick = ToggleBookmarksOrCloseExhibit(viewModel, showBookmarksState, activeExhibitIdState)) {
            if (activeExhibitIdState.value != null) {
                Icon(Icons.Default.Close, contentDescription = "Close Exhibit", tint = controlsColor)
            } else {
                Icon(
                    Icons.Default.Bookmarks,
                    contentDescription = "Bookmarks",
                    tint = if (showBookmarksState.value) brandColor else controlsColor
                )
            }
        }
        IconButton(onClick = RefreshFeedAction(viewModel)) {
            Icon(Icons.Default.Refresh, contentDescription = "Refresh", tint = controlsColor)
        }
        IconButton(onClick = ShowSettingsSheetAction(showSettingsSheet)) {
            Icon(Icons.Default.Settings, contentDescription = "Settings", tint = controlsColor)
        }
    }
}
