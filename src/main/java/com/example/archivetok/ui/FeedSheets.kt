/*
 * Compose bottom sheets and exhibit widgets for the feed screen, all reading state from
 * VideoFeedViewModel flows and writing back only through its methods. DarkSheet gives every sheet
 * the same dark, fully expanded frame, and SheetTitle, BrandButton and darkFieldColors keep their
 * text, buttons and fields alike. The filter and search sheets hold edits in local state and
 * commit them only on an explicit action, then call onDismissRequest so the caller can hide the
 * sheet. Exhibit cards take their gradients from MuseumPalettes, and both exhibit views share
 * CreateExhibitDialog through two MutableState holders they remember.
 */
package com.example.archivetok.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.text.HtmlCompat
import com.example.archivetok.data.model.ArchiveItem
import com.example.archivetok.data.model.ArchiveReview

/**
 * Background for the sheets, the dialog and the New Exhibit tile.
 */
private val SheetColor = Color(0xFF1A1A1A)

// Dark, fully expanded sheet shared by the sheets below.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DarkSheet(onDismissRequest: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // Each call site gets its own sheet state, and skipPartiallyExpanded makes the sheet open
    // straight to full height.
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = SheetColor,
        contentColor = Color.White,
        shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
    ) {
        // content runs in this Column's scope, so callers can use weight to let a scrolling area
        // shrink while the buttons below stay on screen. The bottom padding keeps those buttons
        // away from the lower edge.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, end = 16.dp, bottom = 32.dp),
            content = content
        )
    }
}

@Composable
private fun SheetTitle(text: String) {
    // Bold white title with a fixed gap beneath it, used at the top of most sheets.
    Text(text, style = MaterialTheme.typography.titleLarge, color = Color.White, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 12.dp))
}

/**
 * Pill-shaped button in the given colour. The black default text suits bright brand colours, so
 * dark buttons such as Clear pass white.
 */
@Composable
private fun BrandButton(
    text: String,
    brandColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    textColor: Color = Color.Black
) {
    Button(
        onClick = onClick,
        modifier = modifier,
        colors = ButtonDefaults.buttonColors(containerColor = brandColor),
        shape = RoundedCornerShape(24.dp)
    ) {
        Text(text, color = textColor, fontWeight = FontWeight.Bold)
    }
}

/**
 * Shared by the search field and the exhibit-name field: the brand colour marks focus, gray marks
 * the idle state, and the text stays white in both.
 */
@Composable
private fun darkFieldColors(brandColor: Color) = OutlinedTextFieldDefaults.colors(
    focusedTextColor = Color.White,
    unfocusedTextColor = Color.White,
    focusedBorderColor = brandColor,
    unfocusedBorderColor = Color.Gray,
    focusedLabelColor = brandColor,
    unfocusedLabelColor = Color.Gray,
    cursorColor = brandColor
)

/**
 * Lets the user pick tags from a wrapping chip list and commits them only through Clear or Apply.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun FilterSheet(viewModel: VideoFeedViewModel, brandColor: Color, onDismissRequest: () -> Unit) {
    // availableTags supplies the chips to show, and selectedTags is the filter in force.
    val tags by viewModel.availableTags.collectAsState()
    val selected by viewModel.selectedTags.collectAsState()
    // Local picks; nothing reaches the view model until Apply or Clear.
    var picked by remember { mutableStateOf(selected) }

    // picked is seeded from selected on first composition only. Later changes to selectedTags
    // while the sheet is open do not reset it, and closing the sheet without Apply or Clear drops
    // the picks.
    DarkSheet(onDismissRequest) {
        SheetTitle("Filter by Tags")
        // weight(1f, fill = false) lets the chip area take only its own height when there are few
        // tags. When they overflow, it shrinks and scrolls so the buttons stay visible.
        Box(
            modifier = Modifier
                .weight(1f, fill = false)
                .verticalScroll(rememberScrollState())
        ) {
            FlowRow(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                tags.forEach { tag ->
                    val isPicked = tag in picked
                    // Tapping a chip toggles its tag: starting from {a}, tapping b gives {a, b},
                    // and tapping a then gives {b}.
                    FilterChip(
                        selected = isPicked,
                        onClick = { picked = if (isPicked) picked - tag else picked + tag },
                        label = { Text(tag) },
                        shape = RoundedCornerShape(16.dp),
                        colors = FilterChipDefaults.filterChipColors(
                            containerColor = Color.DarkGray,
                            labelColor = Color.White,
                            selectedContainerColor = brandColor,
                            selectedLabelColor = Color.Black
                        )
                    )
                }
            }
        }
        Spacer(Modifier.height(16.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Clear sends an empty set whatever was picked, then closes the sheet.
            BrandButton("Clear", Color.DarkGray, {
                viewModel.applyTags(emptySet())
                onDismissRequest()
            }, Modifier.weight(1f), Color.White)
            // Apply sends the picked set as it is, even when it matches the current filter, then
            // closes the sheet.
            BrandButton("Apply", brandColor, {
                viewModel.applyTags(picked)
                onDismissRequest()
            }, Modifier.weight(1f))
        }
    }
}

/**
 * Edits a search query locally and sends it to the view model only on submit.
 */
@Composable
fun SearchSheet(viewModel: VideoFeedViewModel, brandColor: Color, onDismissRequest: () -> Unit) {
    // Seeded once from the view model's current query, so reopening shows the last search. The
    // text is sent untrimmed.
    var text by remember { mutableStateOf(viewModel.searchQuery.value) }
    // A blank query changes nothing and keeps the sheet open.
    val submit: () -> Unit = {
        if (text.isNotBlank()) {
            viewModel.search(text)
            onDismissRequest()
        }
    }

    DarkSheet(onDismissRequest) {
        // The keyboard's Search action and the button below both go through submit, so they behave
        // the same.
        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            label = { Text("Search the archive") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { submit() }),
            colors = darkFieldColors(brandColor),
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(16.dp))
        BrandButton("Search", brandColor, submit, Modifier.fillMaxWidth())
    }
}

/**
 * Shows one item's details; each optional line appears only when its value is present.
 */
@Composable
fun DescriptionSheet(item: ArchiveItem, onDismissRequest: () -> Unit) {
    DarkSheet(onDismissRequest) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
        ) {
            SheetTitle(item.title ?: "Untitled")
            // A null or blank year hides the line.
            item.year?.takeIf { it.isNotBlank() }?.let {
                Text("Year: $it", color = Color.LightGray, modifier = Modifier.padding(bottom = 8.dp))
            }
            // Subjects are joined with commas, and an empty list hides the line.
            item.subject?.takeIf { it.isNotEmpty() }?.let {
                Text(it.joinToString(", "), color = Color.LightGray, fontSize = 13.sp, modifier = Modifier.padding(bottom = 8.dp))
            }
            item.description?.let {
                // Descriptions may carry HTML, which is parsed in legacy mode and flattened to
                // plain text by toString. trim removes the line breaks that block tags add, so
                // <p>Old film</p> becomes Old film.
                Text(HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim(), color = Color.White)
            }
        }
    }
}

@Composable
fun CommentsSheet(reviews: List<ArchiveReview>, brandColor: Color, onDismissRequest: () -> Unit) {
    // Lists the reviews in the order given, or shows a placeholder when the list is empty.
    DarkSheet(onDismissRequest) {
        SheetTitle("Comments")
        if (reviews.isEmpty()) {
            Text("No comments yet", color = Color.Gray)
        } else {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                reviews.forEach { review ->
                    Column {
                        // A missing reviewer reads Anonymous, and a missing date or body simply
                        // leaves out that line.
                        Text(review.reviewer ?: "Anonymous", color = brandColor, fontWeight = FontWeight.Bold)
                        review.reviewdate?.let { Text(it, color = Color.Gray, fontSize = 12.sp) }
                        review.reviewbody?.let { Text(it, color = Color.White) }
                    }
                }
            }
        }
    }
}

@Composable
private fun GradientCard(name: String, colors: List<Color>, onClick: () -> Unit, modifier: Modifier) {
    // Modifier order matters here. clip comes before background and clickable so the gradient and
    // the ripple follow the rounded corners. padding comes last so the whole card stays clickable
    // while the text is inset.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Brush.linearGradient(colors))
            .clickable(onClick = onClick)
            .padding(12.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        // Long names stop at two lines with an ellipsis.
        Text(name, color = Color.White, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * Sideways strip of exhibit cards followed by a tile that creates a new exhibit.
 */
@Composable
fun BookmarksHeader(viewModel: VideoFeedViewModel, brandColor: Color, modifier: Modifier = Modifier) {
    val exhibits by viewModel.exhibits.collectAsState()
    // isAudioMode goes into the palette lookup, so the card gradients can differ between feed
    // modes.
    val isAudioMode by viewModel.isAudioMode.collectAsState()
    // Kept as MutableState objects rather than delegated values so that CreateExhibitDialog can
    // read and set them. They survive recomposition but not leaving the composition.
    val showCreateExhibitDialog = remember { mutableStateOf(false) }
    val newExhibitName = remember { mutableStateOf("") }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(Color.Black.copy(alpha = 0.6f))
            .padding(vertical = 12.dp)
    ) {
        Text(
            "Exhibits",
            style = MaterialTheme.typography.titleMedium,
            color = Color.White,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(start = 16.dp, bottom = 8.dp)
        )
        // Scrolls sideways when the cards are wider than the screen.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Each card opens its exhibit by id.
            exhibits.forEach { exhibit ->
                GradientCard(
                    name = exhibit.name,
                    colors = MuseumPalettes.getPaletteResult(exhibit.id, exhibit.themeId, isAudioMode),
                    onClick = { viewModel.openExhibit(exhibit.id) },
                    modifier = Modifier.size(width = 120.dp, height = 72.dp)
                )
            }
            // The New Exhibit tile matches the cards' size and only raises the dialog flag.
            Column(
                modifier = Modifier
                    .size(width = 120.dp, height = 72.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .border(1.dp, brandColor, RoundedCornerShape(12.dp))
                    .background(SheetColor)
                    .clickable { showCreateExhibitDialog.value = true },
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                Icon(Icons.Default.Add, contentDescription = null, tint = brandColor)
                Text("New Exhibit", color = brandColor, fontSize = 13.sp)
            }
        }
    }
    // Placed after the Column rather than inside it. The dialog opens in its own window, so its
    // place here does not affect the layout.
    CreateExhibitDialog(viewModel, brandColor, showCreateExhibitDialog, newExhibitName)
}

/**
 * Lets the user file the given item into an existing exhibit, or create a new exhibit first.
 */
@Composable
fun AddToExhibitSheet(viewModel: VideoFeedViewModel, item: ArchiveItem, brandColor: Color, onDismissRequest: () -> Unit) {
    val exhibits by viewModel.exhibits.collectAsState()
    val isAudioMode by viewModel.isAudioMode.collectAsState()
    val showCreateExhibitDialog = remember { mutableStateOf(false) }
    val newExhibitName = remember { mutableStateOf("") }

    DarkSheet(onDismissRequest) {
        SheetTitle("Add to Exhibit")
        // Uses the same shrinking rule as the filter sheet, so the New Exhibit button stays
        // reachable when there are many exhibits.
        Column(
            modifier = Modifier
                .weight(1f, fill = false)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each card adds the item to that exhibit and closes the sheet in one tap.
            exhibits.forEach { exhibit ->
                GradientCard(
                    name = exhibit.name,
                    colors = MuseumPalettes.getPaletteResult(exhibit.id, exhibit.themeId, isAudioMode),
                    onClick = {
                        viewModel.addToExhibit(exhibit.id, item)
                        onDismissRequest()
                    },
                    modifier = Modifier.fillMaxWidth().height(56.dp)
                )
            }
        }
        Spacer(Modifier.height(16.dp))
        // Opens the dialog over this sheet without closing it.
        BrandButton("New Exhibit", brandColor, { showCreateExhibitDialog.value = true }, Modifier.fillMaxWidth())
    }
    // Called outside the sheet content, as in BookmarksHeader.
    CreateExhibitDialog(viewModel, brandColor, showCreateExhibitDialog, newExhibitName)
}

/**
 * Draws nothing while the flag is false.
 */
@Composable
private fun CreateExhibitDialog(
    viewModel: VideoFeedViewModel,
    brandColor: Color,
    showCreateExhibitDialog: MutableState<Boolean>,
    newExhibitName: MutableState<String>
) {
    // Tapping outside the dialog and pressing Cancel both use a HideCreateExhibitDialogAction on
    // the same flag. Create hands its action the view model, the name holder and the flag. The
    // name holder lives in the caller, so typed text stays between openings unless an action
    // clears it.
    if (showCreateExhibitDialog.value) AlertDialog(
        onDismissRequest = HideCreateExhibitDialogAction(showCreateExhibitDialog),
        containerColor = SheetColor,
        titleContentColor = Color.White,
        textContentColor = Color.White,
        title = { Text("Create Exhibit", fontWeight = FontWeight.Bold) },
        text = {
            OutlinedTextField(
                value = newExhibitName.value,
                onValueChange = NewExhibitNameChangeAction(newExhibitName),
                label = { Text("Exhibit name") },
                singleLine = true,
                colors = darkFieldColors(brandColor)
            )
        },
        confirmButton = {
            TextButton(onClick = CreateExhibitAction(viewModel, newExhibitName, showCreateExhibitDialog)) {
                Text("Create", color = brandColor, fontWeight = FontWeight.Bold)
            }
        },
        dismissButton = {
            TextButton(onClick = HideCreateExhibitDialogAction(showCreateExhibitDialog)) {
                Text("Cancel", color = Color.Gray)
            }
        }
    )
}
