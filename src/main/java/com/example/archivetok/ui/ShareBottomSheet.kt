/*
 * Shows a modal sheet for sharing an image card of an archive item, made from a chosen video frame
 * or, in audio mode, made right away with no frame to pick. Opening the sheet pauses the shared
 * ExoPlayer. In video mode a polling effect copies the player position into slider state, the
 * slider seeks the player, and "Capture Frame" passes that position to ShareCardGenerator. The
 * returned Uri in generatedUri switches the sheet from capture to preview. From the preview the
 * user can clear it to try again or send it through the system share chooser. Dismissing resumes
 * playback only if the player was playing when the sheet opened.
 */
package com.example.archivetok.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.media3.exoplayer.ExoPlayer
import coil.compose.rememberAsyncImagePainter
import com.example.archivetok.data.model.ArchiveItem
import com.example.archivetok.utils.ShareCardGenerator
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The caller owns the player, and this composable pauses, seeks and may resume it. The caller is
 * expected to remove the sheet from composition inside onDismissRequest.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShareBottomSheet(
    item: ArchiveItem,
    videoUri: String,
    player: ExoPlayer,
    brandColor: Color,
    isAudioMode: Boolean,
    onDismissRequest: () -> Unit
) {
    // Skipping the partially expanded state makes the sheet open at full height, so the slider and
    // preview show without a second drag.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Local slider state
    var currentPos by remember { mutableStateOf(player.currentPosition) }
    // ExoPlayer reports a negative duration while it is unknown, so this clamps it to 1 and keeps
    // the slider range valid, for example 0f..1f instead of an inverted range.
    var duration by remember { mutableStateOf(player.duration.coerceAtLeast(1L)) }
    // The slider sets this flag, and it ends the polling loop below so polling cannot overwrite
    // the value being dragged.
    var isDragging by remember { mutableStateOf(false) }

    // This is true while a card is being generated. It disables the capture button and swaps its
    // label for a spinner.
    var isGenerating by remember { mutableStateOf(false) }
    // A null value shows the capture or loading UI, and any Uri shows the preview and share
    // buttons. Setting it back to null is how "Try Another Frame" resets the sheet.
    var generatedUri by remember { mutableStateOf<Uri?>(null) }

    // Whether the player was playing when the sheet opened; dismissing resumes only in that case.
    val wasPlaying = remember(player) { player.playWhenReady }

    // wasPlaying is read from remember during composition, before this effect runs, so it still
    // holds the state from before the pause.
    LaunchedEffect(player, isAudioMode) {
        // Pause playback while the sheet is open
        player.pause()

        // Video mode follows the player position until the user starts dragging the slider
        if (!isAudioMode) {
            // The loop checks the flag only once every 100 ms, so a drag can start up to one tick
            // before polling stops.
            while (!isDragging) {
                currentPos = player.currentPosition
                duration = player.duration.coerceAtLeast(1L)
                delay(100)
            }
        }
    }

    // Audio mode generates its card right away, and again after "Try Another Frame" clears it
    LaunchedEffect(isAudioMode, generatedUri) {
        // Generation runs in this effect's coroutine, so it is cancelled if the sheet leaves
        // composition or a key changes. The position 0L is passed because no frame is chosen in
        // this mode.
        if (isAudioMode && generatedUri == null) {
            isGenerating = true
            generatedUri = ShareCardGenerator.generateShareCard(context, item, videoUri, 0L, true)
            isGenerating = false
        }
    }

    // Only this callback resumes playback, so the player is resumed only when the sheet is
    // dismissed through it.
    ModalBottomSheet(
        onDismissRequest = {
            // Resume playback when the sheet is dismissed, if it was playing before
            if (wasPlaying) player.play()
            onDismissRequest()
        },
        sheetState = sheetState,
        containerColor = Color.Black.copy(alpha = 0.95f),
        contentColor = Color.White
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(start = 16.dp, end = 16.dp, bottom = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The title and the share button label both depend on isAudioMode.
            val titleText = if (isAudioMode) "Share Music" else "Share Video"
            Text(
                text = titleText,
                style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                modifier = Modifier.padding(bottom = 16.dp),
                color = brandColor
            )

            // While a card is being generated in video mode, the capture controls stay visible and
            // only the button shows progress.
            if (generatedUri == null) {
                if (isAudioMode) {
                    // Audio mode shows a spinner while the card is prepared
                    CircularProgressIndicator(
                        modifier = Modifier.padding(32.dp).size(48.dp),
                        color = brandColor,
                        strokeWidth = 4.dp
                    )
                    // This text and the spinner above stay on screen until the generation effect
                    // stores a Uri.
                    Text("Preparing Album Card...", color = Color.White)
                } else {
                    // Scrubbing slider for video
                    Text(
                        text = "Scrub the video to find the perfect frame to share.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = Color.LightGray,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(bottom = 24.dp)
                    )

                    // Slider values are milliseconds held as Float. For example, dragging to
                    // 12500f stores currentPos 12500 and calls seekTo(12500), so the video shows
                    // the frame that will be captured.
                    Slider(
                        value = currentPos.toFloat(),
                        valueRange = 0f..duration.toFloat(),
                        onValueChange = { newProgress ->
                            isDragging = true
                            currentPos = newProgress.toLong()
                            player.seekTo(currentPos)
                        },
                        onValueChangeFinished = {
                            isDragging = false
                        },
                        modifier = Modifier.fillMaxWidth(),
                        colors = SliderDefaults.colors(
                            thumbColor = brandColor,
                            activeTrackColor = brandColor,
                            inactiveTrackColor = Color.DarkGray
                        )
                    )

                    Spacer(Modifier.height(32.dp))

                    // Frame capture button
                    Button(
                        onClick = {
                            scope.launch {
                                isGenerating = true
                                // This passes currentPos, the last slider or polled position in
                                // milliseconds. The coroutine belongs to the composition scope, so
                                // leaving the sheet cancels it.
                                generatedUri = ShareCardGenerator.generateShareCard(context, item, videoUri, currentPos)
                                isGenerating = false
                            }
                        },
                        enabled = !isGenerating,
                        modifier = Modifier.fillMaxWidth(0.8f).height(56.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = brandColor),
                        border = BorderStroke(2.dp, Color.Black)
                    ) {
                        // The content is laid out as a Row, so the spinner, the 8 dp spacer and
                        // the label sit side by side.
                        if (isGenerating) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(24.dp),
                                color = Color.Black,
                                strokeWidth = 2.dp
                            )
                            Spacer(Modifier.width(8.dp))
                            Text("Generating...", color = Color.Black, fontWeight = FontWeight.Bold)
                        } else {
                            Text("Capture Frame", color = Color.Black, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            } else {
                // Generated output preview frame
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(300.dp)
                        .padding(bottom = 24.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color.DarkGray),
                    contentAlignment = Alignment.Center
                ) {
                    // Coil's rememberAsyncImagePainter loads the generated Uri asynchronously, and
                    // the Box's dark background fills the frame until the image appears.
                    Image(
                        painter = rememberAsyncImagePainter(generatedUri),
                        contentDescription = "Share Preview",
                        modifier = Modifier.fillMaxWidth()
                    )
                }

                // Action buttons layout
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly
                ) {
                    // In video mode, clearing the Uri brings back the slider at the current
                    // position. In audio mode it changes a key of the generation effect, which
                    // runs again and makes a new card.
                    Button(
                        onClick = {
                            generatedUri = null // Clear to capture another frame
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = Color.DarkGray),
                        border = BorderStroke(2.dp, Color.Black)
                    ) {
                        Text("Try Another Frame", color = Color.White)
                    }

                    Button(
                        onClick = {
                            val sendIntent = Intent().apply {
                                // ACTION_SEND with an image stream plus text lets the chooser
                                // offer apps that accept either the image or the text.
                                action = Intent.ACTION_SEND
                                putExtra(Intent.EXTRA_STREAM, generatedUri)
                                // The text carries a details-page link built from item.identifier.
                                putExtra(
                                    Intent.EXTRA_TEXT,
                                    "Check out this archive item: https://archive.org/details/${item.identifier}"
                                )
                                // The MIME type is fixed as PNG, so receiving apps treat the
                                // stream as a PNG image.
                                type = "image/png"
                                // This flag lets the receiving app read the content Uri in
                                // EXTRA_STREAM without needing this app's storage permissions.
                                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            }
                            val shareIntent = Intent.createChooser(sendIntent, "Share Item")
                            context.startActivity(shareIntent)
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = brandColor),
                        border = BorderStroke(2.dp, Color.Black)
                    ) {
                        // Audio mode uses the shorter label because its card is an album card
                        // rather than a captured frame.
                        val btnText = if (isAudioMode) "Share" else "Share Image"
                        Text(btnText, color = Color.Black, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
