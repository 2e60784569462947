/*
 * Renders a modal settings sheet whose values come from a VideoFeedViewModel and whose edits go
 * back to it through that model's setter methods. The sheet collects the model's state flows,
 * passes the current values down into the row composables and wires each row's callback to a
 * setter, so the sheet redraws only when a flow emits a new value. Color settings are string keys:
 * either PrefsManager.DEFAULT or a "#RRGGBB" hex string. CustomColorPickerCombo switches between
 * the two kinds, and HSVPicker splits a hex key into hue, saturation and brightness sliders,
 * turning each slider move back into a hex key.
 */
package com.example.archivetok.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.archivetok.data.PrefsManager
import com.example.archivetok.ui.theme.ArchiveYellow
import java.util.Locale
import kotlin.ranges.ClosedFloatingPointRange

/**
 * Shows a header with a close button, a row of three text tabs, and a LazyColumn whose items
 * depend on the selected tab. Opening or closing the sheet is left to the caller, which reacts to
 * onDismissRequest.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsBottomSheet(
    viewModel: VideoFeedViewModel,
    brandColor: Color,
    onDismissRequest: () -> Unit
) {
    // Each collectAsState subscribes to one view model flow, so a change from a setter below comes
    // back here and recomposes the rows with the new value.
    val backgroundPlayEnabled by viewModel.backgroundPlayEnabled.collectAsState()
    val themeColor by viewModel.themeColor.collectAsState()
    val buttonColor by viewModel.buttonColor.collectAsState()
    val matchThemeColor by viewModel.matchThemeColor.collectAsState()
    val playbackLineStyle by viewModel.playbackLineStyle.collectAsState()
    // Tab selection is local remembered state, so it starts again at "General" each time the sheet
    // enters composition; the string must match one of the labels in the tab list exactly.
    var selectedTab by remember { mutableStateOf("General") }

    // Both a swipe or scrim tap and the close icon call the same onDismissRequest; the sheet does
    // not hide itself.
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        containerColor = Color(0xFF1A1A1A),
        shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 32.dp)
        ) {
            // Header
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "Settings",
                    style = MaterialTheme.typography.titleLarge,
                    color = Color.White,
                    fontWeight = FontWeight.Bold
                )
                IconButton(onClick = onDismissRequest) {
                    Icon(Icons.Default.Close, contentDescription = "Close", tint = Color.White)
                }
            }

            // Tabs
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The selected tab is drawn in brandColor and bold and the others in gray; tapping
                // a label only sets selectedTab, which swaps the LazyColumn content below.
                listOf("General", "Appearance", "Legal").forEach { tab ->
                    Text(
                        text = tab,
                        style = MaterialTheme.typography.titleMedium,
                        color = if (selectedTab == tab) brandColor else Color.Gray,
                        fontWeight = if (selectedTab == tab) FontWeight.Bold else FontWeight.Normal,
                        modifier = Modifier
                            .clickable { selectedTab = tab }
                            .padding(vertical = 4.dp)
                    )
                }
            }
            Divider(modifier = Modifier.padding(bottom = 16.dp), color = Color.DarkGray, thickness = 1.dp)

            // Content
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                contentPadding = PaddingValues(bottom = 32.dp)
            ) {
                // Only the branch matching selectedTab adds items, so the other tabs' rows are not
                // composed at all.
                if (selectedTab == "General") {
                    item {
                        // The switch reads backgroundPlayEnabled and writes through
                        // setBackgroundPlay.
                        SettingsToggleRow(
                            title = "Prevent Screen Sleep",
                            description = "Keeps your device's screen on while Archive Tok is active. This ensures continuous playback and prevents the screen from dimming or locking automatically.",
                            checked = backgroundPlayEnabled,
                            onCheckedChange = { viewModel.setBackgroundPlay(it) },
                            brandColor = brandColor
                        )
                    }
                } else if (selectedTab == "Appearance") {
                    item {
                        SettingsToggleRow(
                            title = "Match Controls to Theme",
                            description = "Automatically change your button and highlight colors to match your theme selection instantly.",
                            checked = matchThemeColor,
                            onCheckedChange = { viewModel.setMatchThemeColor(it) },
                            brandColor = brandColor
                        )
                    }
                    item {
                        // The theme and button color pickers each hold their own key, so one can
                        // stay on Default while the other uses a custom hex.
                        CustomColorPickerCombo(
                            title = "Theme Color",
                            currentKey = themeColor,
                            onKeyChange = { viewModel.setThemeColor(it) },
                            brandColor = brandColor
                        )
                    }
                    item {
                        CustomColorPickerCombo(
                            title = "Button Color",
                            currentKey = buttonColor,
                            onKeyChange = { viewModel.setCustomButtonColor(it) },
                            brandColor = brandColor
                        )
                    }
                } else if (selectedTab == "Legal") {
                    item { Text("By using this app to access YouTube content, you confirm that you agree to YouTube's Terms of Service and Google's Privacy Policy.", color = Color.White, modifier = Modifier.padding(vertical = 12.dp)) }
                    item { Text("Terms Of Service", color = brandColor, modifier = Modifier.clickable { }.padding(vertical = 12.dp)) }
                    item { Text("Privacy Policy", color = brandColor, modifier = Modifier.clickable { }.padding(vertical = 12.dp)) }
                }
            }
        }
    }
}

/**
 * A title and description on the left with a switch on the right. The row only reports taps; the
 * switch shows the new state once the caller passes back an updated checked value.
 */
@Composable
fun SettingsToggleRow(
    title: String,
    description: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    brandColor: Color
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text column the space left after the switch, so a long description
        // wraps instead of pushing the switch off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 16.sp)
            Text(description, color = Color.Gray, fontSize = 14.sp)
        }
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(
                checkedThumbColor = brandColor,
                checkedTrackColor = brandColor.copy(alpha = 0.5f)
            )
        )
    }
}

/**
 * A titled list of (label, value) options, where the row whose value equals selectedValue is
 * tinted and gets a check mark.
 */
@Composable
fun SettingsSelectionRow(
    title: String,
    description: String,
    options: List<Pair<String, String>>,
    selectedValue: String,
    onValueSelected: (String) -> Unit,
    brandColor: Color
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp)
    ) {
        Text(title, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 16.sp)
        Text(description, color = Color.Gray, fontSize = 14.sp, modifier = Modifier.padding(bottom = 8.dp))
        
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.fillMaxWidth()
        ) {
            // Matching is by value, not label, so two options sharing a value are both
            // highlighted. Tapping a row only reports its value; the highlight moves once the
            // caller passes the new selectedValue.
            options.forEach { (optLabel, optValue) ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onValueSelected(optValue) }
                        .background(if (selectedValue == optValue) brandColor.copy(alpha = 0.2f) else Color.Transparent, RoundedCornerShape(8.dp))
                        .padding(12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(optLabel, color = if (selectedValue == optValue) brandColor else Color.White)
                    if (selectedValue == optValue) {
                        Text("✓", color = brandColor, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

/**
 * Two equal-width buttons choose between the default key and a custom hex. When the key is custom,
 * an HSVPicker appears below them and edits that hex directly through onKeyChange.
 */
@Composable
fun CustomColorPickerCombo(
    title: String,
    currentKey: String,
    onKeyChange: (String) -> Unit,
    brandColor: Color
) {
    // Any key other than PrefsManager.DEFAULT counts as custom, including hex text that is only
    // partly typed.
    val isDefault = currentKey == PrefsManager.DEFAULT
    
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The active choice is filled with brandColor and given black text, and the inactive one
        // is dark gray with white text. Zero content padding lets the 12sp labels fit in narrow
        // buttons.
        Button(
            onClick = { onKeyChange(PrefsManager.DEFAULT) },
            modifier = Modifier.weight(1f),
            colors = ButtonDefaults.buttonColors(
                containerColor = if (isDefault) brandColor else Color.DarkGray
            ),
            shape = RoundedCornerShape(8.dp),
            contentPadding = PaddingValues(0.dp)
        ) {
            Text("Default", color = if (isDefault) Color.Black else Color.White, fontSize = 12.sp)
        }
        
        // Custom only acts while the default is active, where it seeds a starting hex key. Tapping
        // it while already custom does nothing, so the current custom color is kept.
        Button(
            onClick = { if (isDefault) onKeyChange("#FFAE00") },
            modifier = Modifier.weight(1f),
            colors = ButtonDefaults.buttonColors(
                containerColor = if (!isDefault) brandColor else Color.DarkGray
            ),
            shape = RoundedCornerShape(8.dp),
            contentPadding = PaddingValues(0.dp)
        ) {
            Text("Custom", color = if (!isDefault) Color.Black else Color.White, fontSize = 12.sp)
        }
    }
    
    // The picker is composed only for custom keys, so going back to Default removes the sliders
    // and the hex field.
    if (!isDefault) {
        Spacer(modifier = Modifier.height(16.dp))
        HSVPicker(
            hexCode = currentKey,
            onColorChange = onKeyChange
        )
    }
}

/**
 * Parses the hex into a color and derives HSV from it. Each slider replaces one HSV component,
 * re-encodes the result as "#RRGGBB" and reports it upward, and the new hexCode then drives both
 * the sliders and the text field.
 */
@Composable
fun HSVPicker(
    hexCode: String,
    onColorChange: (String) -> Unit
) {
    // Parsing runs again only when hexCode changes. Text without a leading "#", or text that
    // parseColor rejects, such as a partial "#FF" typed mid-edit, falls back to ArchiveYellow.
    val color = remember(hexCode) {
        try {
            if (hexCode.startsWith("#")) Color(android.graphics.Color.parseColor(hexCode)) else ArchiveYellow
        } catch (e: Exception) { ArchiveYellow }
    }
    
    // HSV state decomposition
    val hsv = remember(color) {
        // The HSV array is rebuilt from the parsed color rather than kept between edits, so every
        // slider position goes through 8-bit hex rounding and the thumbs settle on the nearest
        // color the hex can hold.
        val colorInt = color.toArgb()
        val floatArray = FloatArray(3)
        android.graphics.Color.colorToHSV(colorInt, floatArray)
        floatArray
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.Black.copy(alpha = 0.3f), RoundedCornerShape(12.dp))
            .padding(12.dp)
    ) {
        // Hue Slider (0 - 360)
        ColorSlider(
            label = "Hue",
            value = hsv[0],
            range = 0f..360f,
            onValueChange = { onColorChange(hsvToHex(floatArrayOf(it, hsv[1], hsv[2]))) },
            trackBrush = Brush.linearGradient(
                colors = listOf(
                    Color.Red, Color.Yellow, Color.Green, 
                    Color.Cyan, Color.Blue, Color.Magenta, Color.Red
                )
            )
        )

        // Saturation Slider (0 - 1)
        ColorSlider(
            label = "Saturation",
            value = hsv[1],
            range = 0f..1f,
            onValueChange = { onColorChange(hsvToHex(floatArrayOf(hsv[0], it, hsv[2]))) },
            trackBrush = Brush.linearGradient(
                colors = listOf(Color.White, colorFromHue(hsv[0]))
            )
        )

        // Brightness/Value Slider (0 - 1)
        ColorSlider(
            label = "Brightness",
            value = hsv[2],
            range = 0f..1f,
            onValueChange = { onColorChange(hsvToHex(floatArrayOf(hsv[0], hsv[1], it))) },
            trackBrush = Brush.linearGradient(
                colors = listOf(Color.Black, colorFromHue(hsv[0], hsv[1]))
            )
        )

        Spacer(modifier = Modifier.height(12.dp))

        // Hex Code TextField (Right below sliders)
        OutlinedTextField(
            value = hexCode,
            onValueChange = { 
                if (it.length <= 7 && (it.isEmpty() || it.startsWith("#"))) {
                    // Input is accepted only if it is empty or starts with "#" and is at most 7
                    // characters, the length of "#RRGGBB". Accepted text is upper-cased with
                    // Locale.ROOT so the result does not depend on the device language.
                    onColorChange(it.uppercase(Locale.ROOT))
                }
            },
            label = { Text("Hex Code (e.g. #FFAE00)") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            textStyle = MaterialTheme.typography.bodyMedium.copy(color = Color.White),
            colors = TextFieldDefaults.outlinedTextFieldColors(
                cursorColor = color,
                focusedBorderColor = color,
                unfocusedBorderColor = Color.DarkGray
            )
        )
    }
}

/**
 * Draws a gradient track behind a standard Slider, with a gray label above.
 */
@Composable
fun ColorSlider(
    label: String,
    value: Float,
    range: ClosedFloatingPointRange<Float>,
    onValueChange: (Float) -> Unit,
    trackBrush: Brush
) {
    Column(modifier = Modifier) {
        Text(label, color = Color.Gray, fontSize = 10.sp)
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(32.dp),
            contentAlignment = Alignment.Center
        ) {
            // The gradient box is drawn first, centered in the 32dp area, so the Slider drawn over
            // it covers it with only its thumb.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(8.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(trackBrush)
            )
            // Both track colors are transparent so the gradient underneath stays visible. The
            // Slider does not keep its own position; it moves only when the caller passes a new
            // value.
            Slider(
                value = value,
                onValueChange = onValueChange,
                valueRange = range,
                colors = SliderDefaults.colors(
                    thumbColor = Color.White,
                    activeTrackColor = Color.Transparent,
                    inactiveTrackColor = Color.Transparent
                )
            )
        }
    }
}

// Formats an HSV triple as "#RRGGBB", dropping the alpha channel
private fun hsvToHex(hsv: FloatArray): String {
    val resultColor = android.graphics.Color.HSVToColor(hsv)
    // Masking with 0xFFFFFF removes the alpha byte and %06X pads to six digits. For example, HSV
    // (0, 1, 1) gives 0xFFFF0000, which masks to 0xFF0000 and formats as "#FF0000".
    return String.format("#%06X", resultColor and 0xFFFFFF)
}

/**
 * Saturation and value default to 1, which gives the full-strength color for a hue, for example h
 * = 120 gives pure green. The saturation track runs from white to this color, and the brightness
 * track runs from black to the hue at the current saturation.
 */
private fun colorFromHue(h: Float, s: Float = 1f, v: Float = 1f): Color {
    return Color(android.graphics.Color.HSVToColor(floatArrayOf(h, s, v)))
}

private fun borderStroke(): BorderStroke {
    return BorderStroke(2.dp, Color.Black)
}
