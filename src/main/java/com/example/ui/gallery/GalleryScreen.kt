/*
 * Draws the gallery: a header with the title and the search, sort, selection, theme, lock
 * settings and add controls, the Library / Favorites / Locked tabs with their counts, and a grid
 * of the videos the view model chose to display. It holds no gallery state of its own: every tap
 * is reported through a callback, and what is shown follows the uiState passed in. The only local
 * state is the drag-over flag that highlights the grid while something is dragged over it; drops
 * are decoded by the player's VideoDropTarget, so both screens accept the same URIs and links.
 * Selection mode adds a floating bar of batch actions, and the delete confirmation is drawn over
 * everything while the state asks for it. The activity draws edge to edge, so this screen applies
 * the status and navigation bar insets itself.
 */
package com.example.ui.gallery

import android.app.Activity
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.draganddrop.dragAndDropTarget
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.ArrowDownward
import androidx.compose.material.icons.outlined.ArrowUpward
import androidx.compose.material.icons.outlined.Checklist
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.DarkMode
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.FolderOpen
import androidx.compose.material.icons.outlined.HeartBroken
import androidx.compose.material.icons.outlined.LightMode
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.LockOpen
import androidx.compose.material.icons.outlined.NoEncryptionGmailerrorred
import androidx.compose.material.icons.outlined.PhotoLibrary
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.RadioButtonUnchecked
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Security
import androidx.compose.material.icons.outlined.SelectAll
import androidx.compose.material.icons.outlined.VideoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.data.model.VideoItem
import com.example.ui.components.LiquidGlassCapsule
import com.example.ui.components.LiquidGlassIconButton
import com.example.ui.components.LiquidGlassSurface
import com.example.ui.player.VideoDropTarget
import com.example.ui.theme.LocalGlassTokens
import com.example.ui.theme.tabularTimestampStyle
import com.example.ui.viewmodel.GalleryTab
import com.example.ui.viewmodel.GalleryUiState
import com.example.util.FormatUtils

/**
 * Stateless gallery screen. isDarkTheme is the theme on screen (the stored choice or the system
 * one) and only picks the theme toggle's icon. A tap on a tile plays it, or in selection mode
 * toggles its selection instead. Dropped content URIs go to onImportLocalVideos and a dropped
 * http or https link to onImportRemoteUrl.
 */
@OptIn(ExperimentalFoundationApi::class) // Modifier.dragAndDropTarget is still experimental.
@Composable
fun GalleryScreen(
    uiState: GalleryUiState,
    isDarkTheme: Boolean,
    onPlayThumbnail: (VideoItem) -> Unit,
    onToggleTheme: () -> Unit,
    onToggleSearch: () -> Unit,
    onUpdateQuery: (String) -> Unit,
    onToggleSort: () -> Unit,
    onClearSelection: () -> Unit,
    onToggleMainTab: (GalleryTab) -> Unit,
    onToggleSelection: (String) -> Unit,
    onToggleFavoriteMulti: (Boolean) -> Unit,
    onToggleLockMulti: (Boolean) -> Unit,
    onToggleSelectionOverlay: () -> Unit,
    onSelectAll: () -> Unit,
    onRequestDeleteMulti: () -> Unit,
    onConfirmDeleteMulti: () -> Unit,
    onDismissDeleteMulti: () -> Unit,
    onOpenAddMenu: () -> Unit,
    onLaunchPhotosPicker: () -> Unit,
    onLaunchDocumentsPicker: () -> Unit,
    onOpenRemoteLinkDialog: () -> Unit,
    onOpenLockSettings: () -> Unit,
    onClearPinTriggerFlow: () -> Unit,
    onRelockAlbum: () -> Unit,
    onImportLocalVideos: (List<Uri>) -> Unit,
    onImportRemoteUrl: (String) -> Unit,
) {
    val tokens = LocalGlassTokens.current
    val activity = LocalContext.current as Activity

    // The gallery never locks touch, so the drop target gets a flag that stays false. The target
    // is built once and reads the newest callbacks through rememberUpdatedState, so a recomposed
    // caller lambda never leaves an old one wired to the drop.
    val isDragOver = remember { mutableStateOf(false) }
    val currentImportLocal by rememberUpdatedState(onImportLocalVideos)
    val currentImportRemote by rememberUpdatedState(onImportRemoteUrl)
    val dropTarget = remember {
        VideoDropTarget(
            activity = activity,
            isTouchLocked = mutableStateOf(false),
            isDragOver = isDragOver,
            onDroppedUris = { uris -> currentImportLocal(uris) },
            onDroppedUrlText = { url -> currentImportRemote(url) },
        )
    }

    // The canvas colour fills the whole window, bars included, with a radial glow in the theme's
    // ambient colour spreading from the top left corner behind the glass panels.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(tokens.canvasBackground)
            .background(
                Brush.radialGradient(
                    colors = listOf(tokens.ambientGlowPrimary, Color.Transparent),
                    center = Offset(0f, 0f),
                    radius = 900f,
                )
            )
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
        ) {
            GalleryHeader(
                uiState = uiState,
                isDarkTheme = isDarkTheme,
                onToggleTheme = onToggleTheme,
                onToggleSearch = onToggleSearch,
                onUpdateQuery = onUpdateQuery,
                onToggleSort = onToggleSort,
                onToggleSelectionOverlay = onToggleSelectionOverlay,
                onOpenLockSettings = onOpenLockSettings,
                onOpenAddMenu = onOpenAddMenu,
            )

            // Shown for as long as an import runs; the view model drops the flag when it ends.
            if (uiState.isImporting) {
                LinearProgressIndicator(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 4.dp)
                        .clip(CircleShape)
                        .testTag("gallery_import_progress"),
                    color = tokens.accentBlue,
                    trackColor = tokens.glassDivider,
                )
            }

            GalleryTabs(uiState = uiState, onToggleMainTab = onToggleMainTab)

            // The album actions only make sense while it is protected and open; without a PIN
            // there is nothing to re-lock or remove.
            if (uiState.selectedTab == GalleryTab.LOCKED && uiState.hasPinConfigured && uiState.isLockedAlbumUnlocked) {
                LockedAlbumActions(onRelockAlbum = onRelockAlbum, onClearPinTriggerFlow = onClearPinTriggerFlow)
            }

            // The drop target covers the grid or the empty state below the header. The drop
            // rules live in VideoDropTarget: shouldStartDragAndDrop accepts every drag and onDrop
            // decides what it carries. While the player is open over the grid the target is left
            // off, so drops reach the player's own.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .then(
                        if (uiState.activePlayerVideoId != null) Modifier
                        else Modifier.dragAndDropTarget(shouldStartDragAndDrop = { true }, target = dropTarget)
                    )
                    .testTag("gallery_drop_target")
            ) {
                if (uiState.displayedVideos.isEmpty()) {
                    EmptyGalleryState(
                        tab = uiState.selectedTab,
                        searchQuery = uiState.searchQuery,
                        onLaunchPhotosPicker = onLaunchPhotosPicker,
                        onLaunchDocumentsPicker = onLaunchDocumentsPicker,
                        onOpenRemoteLinkDialog = onOpenRemoteLinkDialog,
                    )
                } else {
                    // The bottom padding clears the navigation bar, plus the selection bar when it
                    // floats over the last row.
                    val navBottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
                    LazyVerticalGrid(
                        columns = GridCells.Adaptive(minSize = 150.dp),
                        modifier = Modifier
                            .fillMaxSize()
                            .testTag("gallery_grid"),
                        contentPadding = PaddingValues(
                            start = 16.dp,
                            end = 16.dp,
                            top = 8.dp,
                            bottom = navBottom + if (uiState.isSelectionMode) 150.dp else 16.dp,
                        ),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        items(uiState.displayedVideos, key = { it.id }) { video ->
                            VideoTile(
                                video = video,
                                isSelectionMode = uiState.isSelectionMode,
                                isSelected = video.id in uiState.selectedIds,
                                onClick = {
                                    if (uiState.isSelectionMode) onToggleSelection(video.id) else onPlayThumbnail(video)
                                },
                            )
                        }
                    }
                }

                // While a drag hovers over the grid, an accent outline and a hint show where the
                // drop will land.
                if (isDragOver.value) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(8.dp)
                            .border(2.dp, tokens.accentBlue, RoundedCornerShape(26.dp)),
                        contentAlignment = Alignment.Center,
                    ) {
                        LiquidGlassCapsule(elevated = true, tintColor = tokens.accentBlue) {
                            Text(
                                text = "Drop videos or a link to import",
                                style = MaterialTheme.typography.labelLarge,
                                color = tokens.textPrimary,
                            )
                        }
                    }
                }
            }
        }

        if (uiState.isSelectionMode) {
            SelectionBar(
                modifier = Modifier.align(Alignment.BottomCenter),
                selectedCount = uiState.selectedIds.size,
                isLockedTab = uiState.selectedTab == GalleryTab.LOCKED,
                onSelectAll = onSelectAll,
                onToggleFavoriteMulti = onToggleFavoriteMulti,
                onToggleLockMulti = onToggleLockMulti,
                onRequestDeleteMulti = onRequestDeleteMulti,
                onClearSelection = onClearSelection,
            )
        }

        if (uiState.showDeleteConfirmDialog) {
            DeleteConfirmDialog(
                count = uiState.selectedIds.size,
                onConfirm = onConfirmDeleteMulti,
                onDismiss = onDismissDeleteMulti,
            )
        }
    }
}

/**
 * Two rows: the title with the theme, lock settings and add buttons, then the search toggle with
 * its field, the sort toggle and the selection toggle. The search field is shown only while
 * isSearchExpanded, and it edits the query held in the view model.
 */
@Composable
private fun GalleryHeader(
    uiState: GalleryUiState,
    isDarkTheme: Boolean,
    onToggleTheme: () -> Unit,
    onToggleSearch: () -> Unit,
    onUpdateQuery: (String) -> Unit,
    onToggleSort: () -> Unit,
    onToggleSelectionOverlay: () -> Unit,
    onOpenLockSettings: () -> Unit,
    onOpenAddMenu: () -> Unit,
) {
    val tokens = LocalGlassTokens.current
    Column(
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = "Video Vault",
                style = MaterialTheme.typography.headlineSmall,
                color = tokens.textPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            // The icon shows the theme the toggle switches to: a sun while dark, a moon while
            // light.
            LiquidGlassIconButton(
                icon = if (isDarkTheme) Icons.Outlined.LightMode else Icons.Outlined.DarkMode,
                contentDescription = if (isDarkTheme) "Switch to light theme" else "Switch to dark theme",
                onClick = onToggleTheme,
                modifier = Modifier.testTag("gallery_theme_toggle"),
            )
            LiquidGlassIconButton(
                icon = Icons.Outlined.Security,
                contentDescription = "Lock settings",
                onClick = onOpenLockSettings,
                modifier = Modifier.testTag("gallery_lock_settings"),
            )
            LiquidGlassIconButton(
                icon = Icons.Outlined.Add,
                contentDescription = "Add videos",
                onClick = onOpenAddMenu,
                modifier = Modifier.testTag("gallery_add_button"),
                active = true,
                elevated = true,
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The toggle turns into a close button while the field is open; closing it also
            // clears the query in the view model.
            LiquidGlassIconButton(
                icon = if (uiState.isSearchExpanded) Icons.Outlined.Close else Icons.Outlined.Search,
                contentDescription = if (uiState.isSearchExpanded) "Close search" else "Search",
                onClick = onToggleSearch,
                modifier = Modifier.testTag("gallery_search_toggle"),
                active = uiState.isSearchExpanded,
            )
            if (uiState.isSearchExpanded) {
                OutlinedTextField(
                    value = uiState.searchQuery,
                    onValueChange = onUpdateQuery,
                    modifier = Modifier
                        .weight(1f)
                        .testTag("gallery_search_field"),
                    placeholder = { Text("Title, type or link", color = tokens.textSecondary.copy(alpha = 0.65f)) },
                    singleLine = true,
                    shape = RoundedCornerShape(18.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = tokens.textPrimary,
                        unfocusedTextColor = tokens.textPrimary,
                        cursorColor = tokens.accentBlue,
                        focusedBorderColor = tokens.accentBlue,
                        unfocusedBorderColor = tokens.glassDivider,
                    ),
                )
            } else {
                Spacer(Modifier.weight(1f))
            }
            // The arrow shows the current order; the view model sorts the list.
            LiquidGlassIconButton(
                icon = if (uiState.sortNewestFirst) Icons.Outlined.ArrowDownward else Icons.Outlined.ArrowUpward,
                contentDescription = if (uiState.sortNewestFirst) "Sorted newest first" else "Sorted oldest first",
                onClick = onToggleSort,
                modifier = Modifier.testTag("gallery_sort_toggle"),
            )
            LiquidGlassIconButton(
                icon = Icons.Outlined.Checklist,
                contentDescription = if (uiState.isSelectionMode) "Leave selection" else "Select videos",
                onClick = onToggleSelectionOverlay,
                modifier = Modifier.testTag("gallery_select_toggle"),
                active = uiState.isSelectionMode,
            )
        }
    }
}

/**
 * The three tabs share the row equally. Each shows its label and its count from uiState; the
 * Locked count is the full number even while the album is closed.
 */
@Composable
private fun GalleryTabs(uiState: GalleryUiState, onToggleMainTab: (GalleryTab) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        TabCapsule("Library", uiState.totalLibraryCount, uiState.selectedTab == GalleryTab.LIBRARY, "tab_library") {
            onToggleMainTab(GalleryTab.LIBRARY)
        }
        TabCapsule("Favorites", uiState.favoritesCount, uiState.selectedTab == GalleryTab.FAVORITES, "tab_favorites") {
            onToggleMainTab(GalleryTab.FAVORITES)
        }
        TabCapsule("Locked", uiState.lockedCount, uiState.selectedTab == GalleryTab.LOCKED, "tab_locked") {
            onToggleMainTab(GalleryTab.LOCKED)
        }
    }
}

/**
 * One tab: accent-tinted while selected, with the selection also exposed to accessibility.
 */
@Composable
private fun RowScope.TabCapsule(
    label: String,
    count: Int,
    isSelected: Boolean,
    testTag: String,
    onClick: () -> Unit,
) {
    val tokens = LocalGlassTokens.current
    LiquidGlassCapsule(
        modifier = Modifier
            .weight(1f)
            .testTag(testTag)
            .semantics { selected = isSelected },
        tintColor = if (isSelected) tokens.accentBlue else null,
        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 10.dp),
        onClick = onClick,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = label,
                style = MaterialTheme.typography.labelLarge,
                color = if (isSelected) tokens.accentBlue else tokens.textPrimary,
                maxLines = 1,
            )
            Spacer(Modifier.width(6.dp))
            Text(
                text = count.toString(),
                style = MaterialTheme.typography.labelMedium,
                color = tokens.textSecondary,
            )
        }
    }
}

/**
 * Re-lock closes the album at once; removing the passcode only starts the PIN flow that asks for
 * the current passcode first.
 */
@Composable
private fun LockedAlbumActions(onRelockAlbum: () -> Unit, onClearPinTriggerFlow: () -> Unit) {
    val tokens = LocalGlassTokens.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp, bottom = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        ActionCapsule(
            icon = Icons.Outlined.Lock,
            label = "Re-Lock Now",
            accent = tokens.accentAmber,
            testTag = "locked_relock",
            onClick = onRelockAlbum,
            modifier = Modifier.weight(1f),
        )
        ActionCapsule(
            icon = Icons.Outlined.NoEncryptionGmailerrorred,
            label = "Remove Passcode",
            accent = tokens.accentRose,
            testTag = "locked_remove_pin",
            onClick = onClearPinTriggerFlow,
            modifier = Modifier.weight(1f),
        )
    }
}

/**
 * A tinted capsule with a centred icon and label, used by the album actions, the empty state and
 * the delete confirmation.
 */
@Composable
private fun ActionCapsule(
    icon: ImageVector,
    label: String,
    accent: Color,
    testTag: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    LiquidGlassCapsule(
        modifier = modifier.testTag(testTag),
        tintColor = accent,
        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 12.dp),
        onClick = onClick,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(icon, contentDescription = null, tint = accent, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
            Text(label, style = MaterialTheme.typography.labelLarge, color = accent, maxLines = 1)
        }
    }
}

/**
 * Shown when the current tab, after the search, has nothing to show. The wording follows the tab
 * (or the search), and every variant offers the same three ways to add videos.
 */
@Composable
private fun EmptyGalleryState(
    tab: GalleryTab,
    searchQuery: String,
    onLaunchPhotosPicker: () -> Unit,
    onLaunchDocumentsPicker: () -> Unit,
    onOpenRemoteLinkDialog: () -> Unit,
) {
    val tokens = LocalGlassTokens.current
    val (icon, title, subtitle) = when {
        searchQuery.isNotBlank() -> Triple(
            Icons.Outlined.Search,
            "No matches",
            "Nothing here matches \"${searchQuery.trim()}\".",
        )
        tab == GalleryTab.LIBRARY -> Triple(
            Icons.Outlined.VideoLibrary,
            "Your library is empty",
            "Add videos from Photos, Files or a link, or drop them here.",
        )
        tab == GalleryTab.FAVORITES -> Triple(
            Icons.Outlined.FavoriteBorder,
            "No favorites yet",
            "Select videos and mark them as favorites to find them here. New videos go to Library.",
        )
        else -> Triple(
            Icons.Outlined.Lock,
            "No locked videos",
            "Videos added while this tab is open go straight into the Locked album.",
        )
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .navigationBarsPadding()
            .padding(horizontal = 24.dp, vertical = 24.dp)
            .testTag("gallery_empty_state"),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        LiquidGlassSurface(shape = CircleShape, tintColor = tokens.accentBlue, modifier = Modifier.size(72.dp)) {
            Icon(icon, contentDescription = null, tint = tokens.accentBlue, modifier = Modifier.size(32.dp).align(Alignment.Center))
        }
        Text(title, style = MaterialTheme.typography.titleLarge, color = tokens.textPrimary, textAlign = TextAlign.Center)
        Text(subtitle, style = MaterialTheme.typography.bodyMedium, color = tokens.textSecondary, textAlign = TextAlign.Center)
        Spacer(Modifier.height(4.dp))
        Column(
            modifier = Modifier
                .widthIn(max = 360.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            ActionCapsule(Icons.Outlined.PhotoLibrary, "Pick from Photos", tokens.accentBlue, "empty_pick_photos", onLaunchPhotosPicker)
            ActionCapsule(Icons.Outlined.FolderOpen, "Browse Files", tokens.accentCyan, "empty_pick_files", onLaunchDocumentsPicker)
            ActionCapsule(Icons.Outlined.Link, "Paste a URL", tokens.accentRose, "empty_paste_url", onOpenRemoteLinkDialog)
        }
    }
}

/**
 * One grid cell: a placeholder thumbnail with the favourite and locked badges, the duration when
 * it is known and, in selection mode, a check mark; the title sits below. The tile reports its
 * selection to accessibility so the state can be read without looking at the check mark.
 */
@Composable
private fun VideoTile(
    video: VideoItem,
    isSelectionMode: Boolean,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    val tokens = LocalGlassTokens.current
    LiquidGlassSurface(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("video_tile_${video.id}")
            .semantics { selected = isSelected }
            .then(if (isSelected) Modifier.border(2.dp, tokens.accentBlue, RoundedCornerShape(22.dp)) else Modifier),
        shape = RoundedCornerShape(22.dp),
        contentPadding = PaddingValues(8.dp),
        onClick = onClick,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 10f)
                    .clip(RoundedCornerShape(16.dp))
                    .background(
                        Brush.linearGradient(
                            listOf(tokens.accentBlue.copy(alpha = 0.30f), tokens.accentCyan.copy(alpha = 0.12f))
                        )
                    )
            ) {
                Icon(
                    imageVector = Icons.Outlined.PlayArrow,
                    contentDescription = null,
                    tint = tokens.textPrimary.copy(alpha = 0.8f),
                    modifier = Modifier
                        .size(34.dp)
                        .align(Alignment.Center),
                )

                Row(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(6.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    if (video.isFavorite) TileBadge(Icons.Filled.Favorite, "Favorite", tokens.accentRose)
                    if (video.isLocked) TileBadge(Icons.Outlined.Lock, "Locked", tokens.accentAmber)
                }

                if (isSelectionMode) {
                    Icon(
                        imageVector = if (isSelected) Icons.Filled.CheckCircle else Icons.Outlined.RadioButtonUnchecked,
                        contentDescription = null,
                        tint = if (isSelected) tokens.accentBlue else Color.White,
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(6.dp)
                            .size(24.dp),
                    )
                }

                // A duration of zero means it has not been measured yet (for example a stream
                // never played), so no badge is shown rather than "0:00".
                if (video.durationMs > 0L) {
                    Text(
                        text = FormatUtils.formatDuration(video.durationMs),
                        style = tabularTimestampStyle,
                        color = Color.White,
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(6.dp)
                            .clip(CircleShape)
                            .background(Color.Black.copy(alpha = 0.55f))
                            .padding(horizontal = 8.dp, vertical = 2.dp),
                    )
                }
            }
            Text(
                text = video.title,
                style = MaterialTheme.typography.titleSmall,
                color = tokens.textPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(horizontal = 4.dp),
            )
        }
    }
}

/**
 * A small tinted circle holding one status icon; the description names the status for
 * accessibility and tests.
 */
@Composable
private fun TileBadge(icon: ImageVector, description: String, accent: Color) {
    LiquidGlassSurface(shape = CircleShape, tintColor = accent, modifier = Modifier.size(26.dp)) {
        Icon(icon, contentDescription = description, tint = accent, modifier = Modifier.size(14.dp).align(Alignment.Center))
    }
}

/**
 * Floating bar of batch actions on the current selection. Locking is offered outside the Locked
 * tab and restoring inside it; each action works on the selection the view model holds, and the
 * view model clears it afterwards.
 */
@Composable
private fun SelectionBar(
    modifier: Modifier,
    selectedCount: Int,
    isLockedTab: Boolean,
    onSelectAll: () -> Unit,
    onToggleFavoriteMulti: (Boolean) -> Unit,
    onToggleLockMulti: (Boolean) -> Unit,
    onRequestDeleteMulti: () -> Unit,
    onClearSelection: () -> Unit,
) {
    val tokens = LocalGlassTokens.current
    LiquidGlassSurface(
        modifier = modifier
            .navigationBarsPadding()
            .padding(16.dp)
            .widthIn(max = 480.dp)
            .fillMaxWidth()
            .testTag("selection_bar"),
        shape = RoundedCornerShape(26.dp),
        elevated = true,
        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 10.dp),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    text = "$selectedCount selected",
                    style = MaterialTheme.typography.titleMedium,
                    color = tokens.textPrimary,
                    modifier = Modifier
                        .weight(1f)
                        .testTag("selection_count"),
                )
                LiquidGlassIconButton(
                    icon = Icons.Outlined.SelectAll,
                    contentDescription = "Select all shown",
                    onClick = onSelectAll,
                    modifier = Modifier.testTag("selection_select_all"),
                    size = 40.dp,
                )
                LiquidGlassIconButton(
                    icon = Icons.Outlined.Close,
                    contentDescription = "Clear selection",
                    onClick = onClearSelection,
                    modifier = Modifier.testTag("selection_clear"),
                    size = 40.dp,
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
            ) {
                LiquidGlassIconButton(
                    icon = Icons.Filled.Favorite,
                    contentDescription = "Add to Favorites",
                    onClick = { onToggleFavoriteMulti(true) },
                    modifier = Modifier.testTag("selection_favorite"),
                    active = true,
                    activeColor = tokens.accentRose,
                )
                LiquidGlassIconButton(
                    icon = Icons.Outlined.HeartBroken,
                    contentDescription = "Remove from Favorites",
                    onClick = { onToggleFavoriteMulti(false) },
                    modifier = Modifier.testTag("selection_unfavorite"),
                )
                if (isLockedTab) {
                    LiquidGlassIconButton(
                        icon = Icons.Outlined.LockOpen,
                        contentDescription = "Restore to Library",
                        onClick = { onToggleLockMulti(false) },
                        modifier = Modifier.testTag("selection_unlock"),
                    )
                } else {
                    LiquidGlassIconButton(
                        icon = Icons.Outlined.Lock,
                        contentDescription = "Move to Locked",
                        onClick = { onToggleLockMulti(true) },
                        modifier = Modifier.testTag("selection_lock"),
                        active = true,
                        activeColor = tokens.accentAmber,
                    )
                }
                LiquidGlassIconButton(
                    icon = Icons.Outlined.Delete,
                    contentDescription = "Delete",
                    onClick = onRequestDeleteMulti,
                    modifier = Modifier.testTag("selection_delete"),
                    active = true,
                    activeColor = tokens.accentRose,
                )
            }
        }
    }
}

/**
 * Confirmation drawn over the whole screen in the sheets' style: a dimmed scrim that cancels on
 * tap or system back, and a glass card that absorbs its own taps.
 */
@Composable
private fun DeleteConfirmDialog(count: Int, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    val tokens = LocalGlassTokens.current
    BackHandler(onBack = onDismiss)
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = if (tokens.isDark) 0.58f else 0.28f))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onDismiss)
            .padding(24.dp),
        contentAlignment = Alignment.Center,
    ) {
        LiquidGlassSurface(
            shape = RoundedCornerShape(30.dp),
            elevated = true,
            modifier = Modifier
                .widthIn(max = 420.dp)
                .fillMaxWidth()
                .testTag("delete_dialog")
                // Swallows taps so they don't reach the dismissing scrim behind the card.
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = {}),
            contentPadding = PaddingValues(20.dp),
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(
                    text = if (count == 1) "Delete 1 video?" else "Delete $count videos?",
                    style = MaterialTheme.typography.titleLarge,
                    color = tokens.textPrimary,
                )
                Text(
                    text = "Imported files are removed from this device. This can't be undone.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = tokens.textSecondary,
                )
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    LiquidGlassCapsule(
                        onClick = onDismiss,
                        modifier = Modifier
                            .weight(1f)
                            .testTag("delete_dismiss"),
                        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 13.dp),
                    ) {
                        Text("Cancel", style = MaterialTheme.typography.labelLarge, color = tokens.textPrimary, modifier = Modifier.align(Alignment.Center))
                    }
                    ActionCapsule(
                        icon = Icons.Outlined.Delete,
                        label = "Delete",
                        accent = tokens.accentRose,
                        testTag = "delete_confirm",
                        onClick = onConfirm,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
    }
}
