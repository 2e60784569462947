/*
 * Renders an ExoPlayer's video into a TextureView inside an AspectRatioFrameLayout, keeps playback
 * in step with isPlaying, and samples frames to derive a dark, smoothed background color. A
 * Player.Listener keeps the width-to-height ratio current, and the AndroidView applies it on each
 * update. The TextureView is shared with the sampling loop through remembered state: the factory
 * creates and stores it, update rebinds it and its tap handler, and onRelease detaches it from the
 * player and nulls the reference so the loop skips it. Colors reach callers only through
 * onColorChanged.
 */
package com.example.archivetok.ui

import android.view.TextureView
import android.widget.FrameLayout
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.graphics.ColorUtils
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.palette.graphics.Palette
import kotlinx.coroutines.delay
import kotlin.math.sqrt

@Composable
fun VideoPlayer(
    player: ExoPlayer,
    isPlaying: Boolean,
    resizeMode: Int = AspectRatioFrameLayout.RESIZE_MODE_ZOOM,
    onVideoTap: () -> Unit = {},
    onColorChanged: (Color) -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Written by the AndroidView callbacks and read by the sampling loop; null before the factory
    // runs and after release, and the loop skips sampling in both cases.
    var textureViewRef by remember { mutableStateOf<TextureView?>(null) }
    // Defaults to 16:9 until the player reports a size; a 1920x1080 video gives about 1.78.
    var aspectRatio by remember { mutableFloatStateOf(16f / 9f) }
    // Baseline for both the change threshold and the blend; starting at black means the first
    // colors fade in from black.
    var lastExtractedColor by remember { mutableStateOf(Color.Black) }

    // Keyed only on isPlaying, so play or pause is issued again only when that flag changes.
    LaunchedEffect(isPlaying) {
        if (isPlaying) {
            player.play()
        } else {
            player.pause()
        }
    }

    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onVideoSizeChanged(videoSize: VideoSize) {
                // A zero dimension is ignored, which keeps the ratio finite rather than Infinity
                // or NaN.
                if (videoSize.width > 0 && videoSize.height > 0) {
                    aspectRatio = videoSize.width.toFloat() / videoSize.height.toFloat()
                }
            }
        }
        player.addListener(listener)
        
        // The listener only sees future changes, so a player that is already prepared has its size
        // read here.
        if (player.videoSize.width > 0 && player.videoSize.height > 0) {
            aspectRatio = player.videoSize.width.toFloat() / player.videoSize.height.toFloat()
        }

        // Removing the listener stops a replaced player from writing into this state.
        onDispose {
            player.removeListener(listener)
        }
    }

    // Dynamic background color extraction loop with a change threshold
    LaunchedEffect(isPlaying, player) {
        // The effect restarts whenever isPlaying or player changes, and delay is where the old
        // loop is cancelled.
        if (!isPlaying) return@LaunchedEffect
        while (true) {
            delay(300L)
            val videoView = textureViewRef
            if (videoView != null && videoView.isAvailable) {
                try {
                    // A 16x16 sample gives Palette 256 pixels, which keeps each pass cheap.
                    val bitmap = videoView.getBitmap(16, 16)
                    if (bitmap != null) {
                        // The callback runs asynchronously and reads lastExtractedColor as it is
                        // at that moment, not as it was when the frame was taken.
                        Palette.from(bitmap).generate { palette ->
                            val dominantSwatch = palette?.dominantSwatch
                                ?: palette?.vibrantSwatch
                                ?: palette?.mutedSwatch

                            if (dominantSwatch != null) {
                                // Refine color parameters:
                                // - Raise saturation to at least 0.3
                                // - Limit lightness to a dark range [0.2, 0.45]
                                val hsl = FloatArray(3)
                                ColorUtils.colorToHSL(dominantSwatch.rgb, hsl)
                                // For example, HSL (200, 0.1, 0.8) becomes (200, 0.3, 0.45).
                                hsl[1] = hsl[1].coerceAtLeast(0.3f) // saturation
                                hsl[2] = hsl[2].coerceIn(0.2f, 0.45f) // lightness
                                
                                val processedColor = Color(ColorUtils.HSLToColor(hsl))

                                // Apply threshold filter to ignore minor changes
                                val diffR = processedColor.red - lastExtractedColor.red
                                val diffG = processedColor.green - lastExtractedColor.green
                                val diffB = processedColor.blue - lastExtractedColor.blue
                                // This is the Euclidean distance over 0..1 channels, at most about
                                // 1.73. From black to (0.4, 0.2, 0.1) it is sqrt(0.21), about
                                // 0.46.
                                val colorDiff = sqrt(diffR * diffR + diffG * diffG + diffB * diffB)

                                // Only move toward the new color when the RGB distance exceeds 0.05
                                if (colorDiff > 0.05f) {
                                    // Blend 15% toward the new color in RGB space
                                    val smoothed = Color(
                                        red = lastExtractedColor.red * 0.85f + processedColor.red * 0.15f,
                                        green = lastExtractedColor.green * 0.85f + processedColor.green * 0.15f,
                                        blue = lastExtractedColor.blue * 0.85f + processedColor.blue * 0.15f,
                                        alpha = 1f
                                    )
                                    
                                    // Continuing that example, the blend gives (0.06, 0.03,
                                    // 0.015). The equality check skips the callback when the blend
                                    // lands exactly on the old color.
                                    if (smoothed != lastExtractedColor) {
                                        lastExtractedColor = smoothed
                                        onColorChanged(smoothed)
                                    }
                                }
                            }
                        }
                    }
                } catch (_: Exception) {
                    // Ignore generation/retrieval errors
                }
            }
        }
    }

    Box(modifier = modifier) {
        AndroidView(
            factory = { ctx ->
                AspectRatioFrameLayout(ctx).apply {
                    // Values are captured at creation, and update reapplies any later resize mode
                    // or ratio.
                    this.resizeMode = resizeMode
                    this.setAspectRatio(aspectRatio)
                    
                    val textureView = TextureView(ctx).apply {
                        layoutParams = FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT
                        )
                        setOnClickListener { onVideoTap() }
                    }
                    addView(textureView)
                    // From here the player renders its frames into this view.
                    player.setVideoTextureView(textureView)
                    
                    // Store reference for palette extractor
                    textureViewRef = textureView
                }
            },
            update = { frameLayout ->
                frameLayout.resizeMode = resizeMode
                frameLayout.setAspectRatio(aspectRatio)
                
                val textureView = frameLayout.getChildAt(0) as? TextureView
                if (textureView != null) {
                    // getChildAt(0) relies on the factory adding the TextureView as the only
                    // child. Rebinding keeps a newly passed player attached.
                    player.setVideoTextureView(textureView)
                    // Resetting the listener makes taps call the latest onVideoTap rather than the
                    // one captured by the factory.
                    textureView.setOnClickListener { onVideoTap() }
                    textureViewRef = textureView
                }
            },
            onRelease = { frameLayout ->
                val textureView = frameLayout.getChildAt(0) as? TextureView
                if (textureView != null) {
                    // Only this view is cleared from the player, so a surface that is attached
                    // elsewhere stays in place.
                    player.clearVideoTextureView(textureView)
                }
                textureViewRef = null
            },
            modifier = Modifier.fillMaxSize()
        )
    }
}
