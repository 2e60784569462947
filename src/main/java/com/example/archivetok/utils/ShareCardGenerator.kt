/*
 * Builds a shareable PNG card for an archive item and returns a content Uri for it, or null on any
 * failure. In audio mode it downloads the item's cover image from the API base URL. Otherwise it
 * grabs a video frame at the playback position. The picture sits on top of a black canvas, with a
 * strip below holding the shortened title and a small caption. The card is then written to the app
 * cache and exposed through the app's FileProvider authority.
 */
package com.example.archivetok.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.core.content.FileProvider
import com.example.archivetok.data.model.ArchiveItem
import com.example.archivetok.di.NetworkModule
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ShareCardGenerator {

    /**
     * All network, decoding and file work runs on the IO dispatcher; videoUri is not read in audio
     * mode.
     */
    suspend fun generateShareCard(context: Context, item: ArchiveItem, videoUri: String, positionMs: Long, isAudioMode: Boolean = false): Uri? {
        return withContext(Dispatchers.IO) {
            try {
                var frame: Bitmap? = null
                
                if (isAudioMode) {
                    // Fetch high-res cover art
                    val coverUrl = "${NetworkModule.baseUrl}services/img/${item.identifier}"
                    val connection = URL(coverUrl).openConnection()
                    connection.connectTimeout = 5000
                    connection.readTimeout = 5000
                    val stream = connection.getInputStream()
                    frame = BitmapFactory.decodeStream(stream)
                    stream.close()
                    
                    // Upscale small covers to a width of 720 px
                    if (frame != null && frame.width > 0 && frame.width < 720) {
                        // Scaling keeps the aspect ratio: a 480x360 cover gives a scale of 1.5 and
                        // a 720x540 bitmap, and the original is recycled because only the scaled
                        // copy is used afterward.
                        val scale = 720f / frame.width
                        val scaled = Bitmap.createScaledBitmap(
                            frame,
                            (frame.width * scale).toInt(),
                            (frame.height * scale).toInt(),
                            true
                        )
                        frame.recycle()
                        frame = scaled
                    }
                } else {
                    // Extract Frame
                    val retriever = MediaMetadataRetriever()
                    try {
                        retriever.setDataSource(videoUri, HashMap())
                        // getFrameAtTime takes microseconds, hence the multiplication by 1000;
                        // OPTION_CLOSEST_SYNC returns the nearest key frame, which may be slightly
                        // off from positionMs.
                        frame = retriever.getFrameAtTime(positionMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                    } finally {
                        retriever.release()
                    }
                }

                // A failed decode or frame grab ends here, so the caller gets no Uri.
                if (frame == null) return@withContext null

                // Card layout: frame on top, caption strip below
                val padding = (frame.width * 0.15).toInt() 
                val cardWidth = frame.width
                val cardHeight = frame.height + padding
                
                // Create target canvas
                val resultBitmap = Bitmap.createBitmap(cardWidth, cardHeight, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(resultBitmap)

                // Draw black background
                canvas.drawColor(Color.BLACK)

                // Draw Frame
                val destRect = Rect(0, 0, frame.width, frame.height)
                canvas.drawBitmap(frame, destRect, destRect, null)

                // Draw Text
                val textPaint = Paint().apply {
                    isAntiAlias = true
                    typeface = Typeface.DEFAULT_BOLD
                    color = Color.WHITE
                    textSize = padding * 0.35f
                }

                // Truncate title if too long
                val title = item.title ?: "Archive Dive Item"
                val textX = cardWidth * 0.05f
                // The title baseline sits 45% into the strip, with a 5% margin on the left and,
                // through maxWidth, on the right.
                val textY = frame.height + (padding * 0.45f)

                // Title ellipsis calculation
                var safeTitle = title
                val maxWidth = cardWidth - 2 * textX
                if (textPaint.measureText(safeTitle) > maxWidth) {
                    var end = safeTitle.length
                    // Drops one character at a time until the title plus the ellipsis fits; the
                    // end > 0 guard stops at a bare ellipsis if even that is too wide.
                    while (textPaint.measureText(safeTitle.substring(0, end) + "...") > maxWidth && end > 0) {
                        end--
                    }
                    safeTitle = safeTitle.substring(0, end) + "..."
                }

                canvas.drawText(safeTitle, textX, textY, textPaint)

                // Small caption
                textPaint.color = Color.parseColor("#E1FF00") // Archive Accent
                textPaint.textSize = padding * 0.25f
                canvas.drawText("Archive Dive", textX, frame.height + (padding * 0.85f), textPaint)

                // Save to cache
                val cacheDir = File(context.cacheDir, "share_cards")
                cacheDir.mkdirs()
                val file = File(cacheDir, "share_card_${System.currentTimeMillis()}.png")
                val fos = FileOutputStream(file)
                resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                fos.close()

                // Both bitmaps are recycled only after the PNG has been written, since the
                // returned Uri refers to the file.
                frame.recycle()
                resultBitmap.recycle()

                // Get URI
                return@withContext FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    file
                )

            } catch (e: Exception) {
                // Any exception, including a 5-second connect or read timeout, is logged and
                // turned into a null result.
                e.printStackTrace()
                null
            }
        }
    }
}
