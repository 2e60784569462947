/*
 * Draws one feed page. While the item's metadata is unresolved, it shows a spinner with the title
 * and side buttons. Once the metadata arrives, VideoItemContent takes a pooled player for the item
 * and asks it to play only while its page is settled and not paused. Over the picture it layers
 * gestures, buffering and seek feedback, a position slider and the side buttons. The sheet flags
 * are held by VideoItem itself, so they are kept when the page switches from the loading layout to
 * the playing one. In video mode the background follows the colour the player reports; in audio
 * mode it is a palette gradient.
 */
package com.example.archivetok.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.animation.animateColor
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Comment
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.automirrored.filled.PlaylistAdd
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import com.example.archivetok.data.model.ArchiveItem
import com.example.archivetok.data.model.MetadataResult
import com.example.archivetok.di.NetworkModule
import kotlin.math.roundToInt

/**
 * One page of the feed. Until the item's media is resolved it shows a spinner, its title and the
 * side buttons, with Comments and Share dimmed.
 */
@Composable
fun VideoItem(
    viewModel: VideoFeedViewModel,
    item: ArchiveItem,
    result: MetadataResult?,
    isCurrentPage: Boolean,
    isFullScreen: MutableState<Boolean>,
    isAudioModeState: State<Boolean>,
    themeId: Int?,
    brandColor: Color,
    controlsColor: Color,
) {
    // Remembered per page and starts black; only the video-mode colour callback below changes it.
    var backgroundColor by remember { mutableStateOf(Color.Black) }
    val showDescription = remember { mutableStateOf(false) }
    val showAddToExhibit = remember { mutableStateOf(false) }
    val showComments = remember { mutableStateOf(false) }

    // Audio mode draws the exhibit's palette (or the mode's fallback); video mode follows the
    // colour sampled from the frames.
    val background = if (isAudioModeState.value) {
        Brush.verticalGradient(MuseumPalettes.getPaletteResult(0, themeId, true))
    } else {
        SolidColor(backgroundColor)
    }

    Box(modifier = Modifier.fillMaxSize().background(background)) {
        if (result == null) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = brandColor)
            VideoItemTitle(item, null, isFullScreen.value, Modifier.align(Alignment.BottomStart))
            // isMediaReady false dims Comments and Share, and both get EmptyClickAction in place
            // of real handlers.
            VideoItemSideButtons(
                viewModel = viewModel,
                item = item,
                isMediaReady = false,
                onComments = EmptyClickAction,
                onShare = EmptyClickAction,
                showDescription = showDescription,
                showAddToExhibit = showAddToExhibit,
                isFullScreen = isFullScreen,
                isAudioModeState = isAudioModeState,
                brandColor = brandColor,
                controlsColor = controlsColor,
                modifier = Modifier.align(Alignment.CenterEnd)
            )
        } else {
            // In audio mode, sampled colours go to VideoPlayerColorCallback rather than
            // backgroundColor, so the last video colour is kept for when video mode returns.
            val onColorChanged: (Color) -> Unit = if (isAudioModeState.value) {
                VideoPlayerColorCallback
            } else {
                { color -> backgroundColor = color }
            }
            VideoItemContent(
                viewModel = viewModel,
                item = item,
                result = result,
                isCurrentPage = isCurrentPage,
                isFullScreen = isFullScreen,
                isAudioModeState = isAudioModeState,
                brandColor = brandColor,
                controlsColor = controlsColor,
                onColorChanged = onColorChanged,
                showComments = showComments,
                showDescription = showDescription,
                showAddToExhibit = showAddToExhibit
            )
        }
    }

    // The sheets are drawn outside the page's Box, and each one closes by resetting its own flag.
    if (showDescription.value) {
        DescriptionSheet(item) { showDescription.value = false }
    }
    if (showAddToExhibit.value) {
        AddToExhibitSheet(viewModel, item, brandColor) { showAddToExhibit.value = false }
    }
    // Comments come from result.reviews, so this sheet also waits for the metadata.
    if (showComments.value && result != null) {
        CommentsSheet(result.reviews, brandColor) { showComments.value = false }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun VideoItemContent(
    viewModel: VideoFeedViewModel,
    item: ArchiveItem,
    result: MetadataResult,
    isCurrentPage: Boolean,
    isFullScreen: MutableState<Boolean>,
    isAudioModeState: State<Boolean>,
    brandColor: Color,
    controlsColor: Color,
    onColorChanged: (Color) -> Unit,
    showComments: MutableState<Boolean>,
    showDescription: MutableState<Boolean>,
    showAddToExhibit: MutableState<Boolean>,
) {
    // Keyed on the identifier only, so a new result object for the same item keeps the player
    // already acquired.
    val player = remember(item.identifier) { viewModel.acquirePlayer(item, result) }
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    val playbackLineStyle by viewModel.playbackLineStyle.collectAsState()

    // Not keyed on the player, so a pause by the user survives a change of player for this page.
    val isPaused = remember { mutableStateOf(false) }
    val areControlsVisible = remember { mutableStateOf(false) }
    val seekAction = remember { mutableStateOf<String?>(null) }
    // Seeded from the player's current state, since a listener only hears later changes.
    val isBuffering = remember(player) { mutableStateOf(player.playbackState == Player.STATE_BUFFERING) }
    // Starts at the part acquirePlayer chose, so a resumed exhibit item shows the right part
    // label.
    val currentSubIndex = remember(player) { mutableIntStateOf(player.currentMediaItemIndex) }
    val isDragging = remember { mutableStateOf(false) }
    val currentPos = remember { mutableStateOf(0L) }
    val duration = remember { mutableStateOf(0L) }
    // Horizontal offset in pixels for the slide animation; the drag and swipe actions move it.
    val offsetX = remember { Animatable(0f) }
    val showShare = remember { mutableStateOf(false) }
    // The lifecycle observer outlives recompositions, so it reads the latest page state here.
    val isCurrent by rememberUpdatedState(isCurrentPage)

    // Declared first so it is disposed last: the player goes back to the pool after the
    // listeners below have been removed.
    DisposableEffect(player) {
        // ON_PAUSE always pauses; ON_RESUME plays only if this page is current and the user had
        // not paused it, so a page paused by a tap stays paused after the app comes back.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE) {
                player.pause()
            } else if (event == Lifecycle.Event.ON_RESUME && isCurrent && !isPaused.value) {
                player.play()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        VideoItemDisposableEffect(lifecycleOwner, observer, item, viewModel, player)
    }

    DisposableEffect(player) {
        val listener = BufferingListener(isBuffering)
        player.addListener(listener)
        PlayerListenerDisposable(player, listener)
    }

    DisposableEffect(player) {
        val listener = VideoItemMediaListener(currentSubIndex, player)
        player.addListener(listener)
        onDispose { player.removeListener(listener) }
    }

    // Restarted for each new player and cancelled when the page leaves composition.
    LaunchedEffect(player) {
        pollPlaybackPosition(player, isDragging, currentPos, duration)
    }

    // Keyed on the value, so each new seek label restarts the effect; setting the same label again
    // while it is showing does not, since the key is unchanged.
    LaunchedEffect(seekAction.value) {
        clearSeekActionAfterDelay(seekAction)
    }

    Box(modifier = Modifier.fillMaxSize()) {
        // Only the picture slides sideways; the gesture layer below stays put so drag deltas are
        // measured against a fixed frame.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .offset { IntOffset(offsetX.value.roundToInt(), 0) }
        ) {
            // True only on the settled page while the user has not paused, so off-screen pages are
            // told not to play.
            VideoPlayer(
                player = player,
                isPlaying = isCurrentPage && !isPaused.value,
                resizeMode = if (isFullScreen.value) {
                    AspectRatioFrameLayout.RESIZE_MODE_FIT
                } else {
                    AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                },
                onColorChanged = onColorChanged,
                modifier = Modifier.fillMaxSize()
            )
        }

        // Drawn above the player's TextureView so taps and swipes reach these detectors first.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(player) {
                    // The pointerInput is keyed on the player, so these detectors restart with
                    // handlers bound to a new player.
                    detectHorizontalDragGestures(
                        onDragEnd = SwipeEndAction(offsetX, scope, player, currentSubIndex),
                        onHorizontalDrag = SwipeDragAction(scope, offsetX)
                    )
                }
                .pointerInput(player) {
                    // With onDoubleTap set, a single tap is reported only after the double-tap
                    // window has passed, so toggling the controls or pausing lags slightly behind
                    // the tap.
                    detectTapGestures(
                        onTap = ToggleControlsOrPauseAction(areControlsVisible, isPaused),
                        onDoubleTap = SeekOnTapAction(this, player, seekAction, areControlsVisible)
                    )
                }
        )

        if (isBuffering.value) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = brandColor)
        }

        if (isPaused.value) {
            Icon(
                Icons.Default.Pause,
                contentDescription = "Paused",
                modifier = Modifier.align(Alignment.Center).size(72.dp),
                tint = Color.White.copy(alpha = 0.8f)
            )
        }

        // Only these two action strings have labels; null or any other value shows none.
        val seekLabel = when (seekAction.value) {
            "backward" -> "-10s"
            "forward" -> "+30s"
            else -> null
        }
        if (seekLabel != null) {
            Text(
                seekLabel,
                color = Color.White,
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.align(Alignment.Center)
            )
        }

        // Example: the first part of a three-file item reads "Part 1/3"; single-part items get no
        // label.
        val partLabel = if (result.isMultiPart) {
            "Part ${currentSubIndex.intValue + 1}/${result.fileCount}"
        } else {
            null
        }
        Column(modifier = Modifier.align(Alignment.BottomStart).fillMaxWidth()) {
            VideoItemTitle(item, partLabel, isFullScreen.value, Modifier)
            if (areControlsVisible.value) {
                // Never below 1, so before the duration is known the range is 0..1 and the track
                // fraction is 0/1 rather than a division by zero.
                val max = duration.value.coerceAtLeast(1L).toFloat()
                // "thin" gives a 1 dp line; any other style gives 3 dp.
                val trackHeight = if (playbackLineStyle == "thin") 1.dp else 3.dp
                // The position is clamped into the range, so a position reported past the duration
                // still draws at the end.
                Slider(
                    value = currentPos.value.toFloat().coerceIn(0f, max),
                    onValueChange = SeekDragUpdate(isDragging, currentPos),
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                    onValueChangeFinished = SeekFinished(player, currentPos, isDragging),
                    colors = SliderDefaults.colors(
                        thumbColor = brandColor,
                        activeTrackColor = brandColor,
                        inactiveTrackColor = Color.DarkGray
                    ),
                    track = {
                        SeekLineTrack(currentPos.value / max, trackHeight, brandColor)
                    },
                    valueRange = 0f..max
                )
            }
        }

        // With media ready, Comments opens the comments sheet, and Share goes through
        // SharePlayerAction, which gets the player and a callback that opens the share sheet.
        VideoItemSideButtons(
            viewModel = viewModel,
            item = item,
            isMediaReady = true,
            onComments = ShowCommentsAction { showComments.value = true },
            onShare = SharePlayerAction({ showShare.value = true }, player),
            showDescription = showDescription,
            showAddToExhibit = showAddToExhibit,
            isFullScreen = isFullScreen,
            isAudioModeState = isAudioModeState,
            brandColor = brandColor,
            controlsColor = controlsColor,
            modifier = Modifier.align(Alignment.CenterEnd)
        )
    }

    if (showShare.value) {
        // The address is the current part's; it falls back to the first address when the index is
        // out of range, and to an empty string when there are no addresses.
        ShareBottomSheet(
            item = item,
            videoUri = result.videoUrls.getOrElse(currentSubIndex.intValue) { result.videoUrls.firstOrNull().orEmpty() },
            player = player,
            brandColor = brandColor,
            isAudioMode = isAudioModeState.value,
            onDismissRequest = { showShare.value = false }
        )
    }
}

@Composable
private fun VideoItemTitle(item: ArchiveItem, partLabel: String?, isFullScreen: Boolean, modifier: Modifier) {
    // Full screen hides the title and part label entirely.
    if (isFullScreen) return
    // The end padding keeps long titles clear of the side buttons.
    Column(modifier = modifier.padding(start = 16.dp, end = 72.dp, top = 8.dp, bottom = 16.dp)) {
        // Items without a title show their identifier, cut to two lines.
        Text(
            item.title ?: item.identifier,
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
        if (partLabel != null) {
            Text(partLabel, color = Color.White.copy(alpha = 0.8f), fontSize = 14.sp)
        }
    }
}

/**
 * The fraction is clamped to 0..1, so 0.25 fills a quarter of the width and anything outside the
 * range fills none or all of it.
 */
@Composable
private fun SeekLineTrack(fraction: Float, height: Dp, color: Color) {
    Box(modifier = Modifier.fillMaxWidth().height(height).background(Color.White.copy(alpha = 0.3f))) {
        Box(modifier = Modifier.fillMaxWidth(fraction.coerceIn(0f, 1f)).fillMaxHeight().background(color))
    }
}

/**
 * The same column serves the loading and the playing layouts; isMediaReady only decides whether
 * Comments and Share are live.
 */
@Composable
private fun VideoItemSideButtons(
    viewModel: VideoFeedViewModel,
    item: ArchiveItem,
    isMediaReady: Boolean,
    onComments: () -> Unit,
    onShare: () -> Unit,
    showDescription: MutableState<Boolean>,
    showAddToExhibit: MutableState<Boolean>,
    isFullScreen: MutableState<Boolean>,
    isAudioModeState: State<Boolean>,
    brandColor: Color,
    controlsColor: Color,
    modifier: Modifier,
) {
    val context = LocalContext.current
    // Read from the view model's Compose state, so the icon changes when the bookmark set updates
    // rather than at the moment of the click.
    val isBookmarked = item.identifier in viewModel.bookmarkedIds
    // When the item becomes bookmarked, the transition animates the scale up to 1.2 and the tint
    // to the brand colour; on removal it animates back to 1 and the controls colour.
    val transition = updateTransition(isBookmarked, label = "bookmark")
    val bookmarkScale by transition.animateFloat(
        transitionSpec = { VideoItemScaleSpec(this) },
        label = "bookmarkScale"
    ) { if (it) 1.2f else 1f }
    val bookmarkTint by transition.animateColor(
        transitionSpec = { VideoItemColorSpec(this) },
        label = "bookmarkTint"
    ) { if (it) brandColor else controlsColor }
    // Comments and Share need the resolved media; until then they are dimmed and do nothing.
    val mediaModifier = if (isMediaReady) Modifier else Modifier.graphicsLayer(DimmedGraphicsLayerAction)

    Column(modifier = modifier.padding(end = 8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // In full screen only the full-screen toggle stays in this column.
        if (!isFullScreen.value) {
            IconButton(onClick = BookmarkClick { viewModel.toggleBookmark(item) }) {
                Icon(
                    if (isBookmarked) Icons.Default.Bookmark else Icons.Default.BookmarkBorder,
                    contentDescription = "Bookmark",
                    modifier = Modifier.scale(bookmarkScale),
                    tint = bookmarkTint
                )
            }
            IconButton(onClick = { showAddToExhibit.value = true }) {
                Icon(Icons.AutoMirrored.Filled.PlaylistAdd, contentDescription = "Add to Exhibit", tint = controlsColor)
            }
            IconButton(onClick = onComments, modifier = mediaModifier) {
                Icon(Icons.AutoMirrored.Filled.Comment, contentDescription = "Comments", tint = controlsColor)
            }
            IconButton(onClick = onShare, modifier = mediaModifier) {
                Icon(Icons.Default.Share, contentDescription = "Share", tint = controlsColor)
            }
            IconButton(onClick = ShowDescriptionClick { showDescription.value = true }) {
                Icon(Icons.Default.Info, contentDescription = "Description", tint = controlsColor)
            }
            IconButton(
                onClick = OpenSourceClick {
                    // Opens the item's page, built from NetworkModule.baseUrl followed by
                    // "details/" and the identifier, in whatever app handles ACTION_VIEW.
                    context.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse("${NetworkModule.baseUrl}details/${item.identifier}"))
                    )
                }
            ) {
                Icon(Icons.AutoMirrored.Filled.OpenInNew, contentDescription = "Open Source", tint = controlsColor)
            }
        }
        // Stays visible in full screen so it can be left again.
        IconButton(onClick = ToggleFullScreenClick { isFullScreen.value = !isFullScreen.value }) {
            Icon(
                if (isFullScreen.value) Icons.Default.FullscreenExit else Icons.Default.Fullscreen,
                contentDescription = "Full Screen",
                tint = controlsColor
            )
        }
        // The audio mode switch is hidden in full screen as well.
        if (!isFullScreen.value) {
            IconButton(onClick = ToggleAudioModeAction(viewModel)) {
                // AudioModeIcon returns a composable function, which is invoked here with no
                // arguments.
                AudioModeIcon(isAudioModeState)()
            }
        }
    }
}
