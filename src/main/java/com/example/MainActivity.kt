/*
 * Hosts the whole video vault UI in one Compose tree, driven by a single GalleryViewModel whose
 * uiState flow decides which layers are shown. User actions from the gallery, player, sheets and
 * PIN pad are passed straight to view model methods, and the new state comes back through the
 * collected flow. Three system picker launchers feed chosen URIs into importLocalUris.
 * Picture-in-picture changes are held in local Compose state. Layers are stacked in a Box so the
 * player, sheets, PIN pad and status toast draw over the gallery in that order.
 */
package com.example

import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.app.PictureInPictureModeChangedInfo
import androidx.core.util.Consumer
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.ui.components.LiquidGlassCapsule
import com.example.ui.gallery.AddVideoSheet
import com.example.ui.gallery.GalleryScreen
import com.example.ui.lock.LockSettingsSheet
import com.example.ui.lock.PinPadOverlay
import com.example.ui.player.VideoPlayerScreen
import com.example.ui.theme.GlassVaultTheme
import com.example.ui.theme.LocalGlassTokens
import com.example.ui.viewmodel.GalleryViewModel
import com.example.ui.viewmodel.PinPurpose
import com.example.ui.gallery.PasteUrlSheet
import kotlinx.coroutines.delay

/**
 * Single activity that owns the pickers and the picture-in-picture listener, and composes every
 * screen and overlay from view model state.
 */
class MainActivity : ComponentActivity() {
    /**
     * Builds the whole UI once through setContent; later changes come from recomposition as
     * uiState or isInPipMode change, not from calls back into this method.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets content draw behind the status and navigation bars, so the inner screens must apply
        // their own insets.
        enableEdgeToEdge()
        
        setContent {
            // viewModel() scopes the instance to this activity, so gallery state, open sheets and
            // the active player survive recreation of the composition.
            val viewModel: GalleryViewModel = viewModel()
            // Collection pauses while the activity lifecycle is below STARTED, so hidden or
            // stopped states do not drive recomposition.
            val uiState by viewModel.uiState.collectAsStateWithLifecycle()

            // Track picture-in-picture mode changes to adapt the UI
            var isInPipMode by remember { mutableStateOf(false) }
            // Keyed on the activity, so the listener is added once and removed when the
            // composition leaves; without the onDispose a destroyed composition would keep being
            // written to.
            DisposableEffect(this) {
                // Writing the mutable state from the callback triggers recomposition, which hides
                // the status toast and switches the player to its PiP layout.
                val listener = Consumer<PictureInPictureModeChangedInfo> { info ->
                    isInPipMode = info.isInPictureInPictureMode
                }
                addOnPictureInPictureModeChangedListener(listener)
                onDispose { removeOnPictureInPictureModeChangedListener(listener) }
            }

            // Local picker results mapping
            val picker = rememberLauncherForActivityResult(
                contract = ActivityResultContracts.PickMultipleVisualMedia(),
                onResult = { uris ->
                    if (uris.isNotEmpty()) {
                        // The photo picker returns an empty list when the user backs out, so the
                        // check skips an import with nothing in it; several clips never start
                        // playing on their own.
                        viewModel.importLocalUris(uris, openFirstInPlayer = false)
                    }
                }
            )

            // Document-based multi picker; the MIME array passed at launch limits the choice to
            // video types, and cancelling also yields an empty list.
            val systemFilesPicker = rememberLauncherForActivityResult(
                contract = ActivityResultContracts.OpenMultipleDocuments(),
                onResult = { uris: List<Uri> ->
                    if (uris.isNotEmpty()) {
                        viewModel.importLocalUris(uris, openFirstInPlayer = false)
                    }
                }
            )

            // Single-document picker used from inside the player; cancelling gives null, and a
            // chosen file is imported with autoPlaySingle true so it plays at once.
            val singleSystemFilePicker = rememberLauncherForActivityResult(
                contract = ActivityResultContracts.OpenDocument(),
                onResult = { uri: Uri? ->
                    if (uri != null) {
                        viewModel.importLocalUris(listOf(uri), openFirstInPlayer = true)
                    }
                }
            )

            // Compute active theme status from setting override or system configuration
            val resolvedDarkTheme = uiState.isDarkTheme ?: isSystemInDarkTheme()

            // A null isDarkTheme in uiState means following the system, e.g. null with a dark
            // system setting gives true; toggleTheme gets this resolved value so it flips from
            // what is on screen rather than from the stored null.
            GlassVaultTheme(isDarkTheme = resolvedDarkTheme) {
                // Read inside GlassVaultTheme so the tokens match the resolved light or dark mode;
                // they colour the toast text below.
                val tokens = LocalGlassTokens.current
                
                // Children are drawn in declaration order, so each later block covers the ones
                // before it: the PIN pad sits above every sheet and the toast above everything.
                Box(modifier = Modifier.fillMaxSize()) {
                    // Load Gallery Grid Interface
                    GalleryScreen(
                        uiState = uiState,
                        isDarkTheme = resolvedDarkTheme,
                        onPlayThumbnail = viewModel::openVideoInPlayer,
                        onToggleTheme = { viewModel.toggleTheme(resolvedDarkTheme) },
                        onToggleSearch = { viewModel.setSearchExpanded(!uiState.isSearchExpanded) },
                        onUpdateQuery = viewModel::updateSearchQuery,
                        onToggleSort = viewModel::toggleSortOrder,
                        onClearSelection = viewModel::clearSelection,
                        onToggleMainTab = viewModel::selectTab,
                        onToggleSelection = viewModel::toggleVideoSelection,
                        onToggleFavoriteMulti = viewModel::batchSetFavorite,
                        onToggleLockMulti = viewModel::batchMoveToLocked,
                        onToggleSelectionOverlay = viewModel::toggleSelectionMode,
                        onSelectAll = viewModel::selectAllDisplayed,
                        onRequestDeleteMulti = { viewModel.requestDeleteSelectedConfirmation(true) },
                        onConfirmDeleteMulti = viewModel::deleteSelectedVideos,
                        onDismissDeleteMulti = { viewModel.requestDeleteSelectedConfirmation(false) },
                        onOpenAddMenu = { viewModel.openAddMenuSheet(true) },
                        onLaunchPhotosPicker = {
                            picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly))
                        },
                        onLaunchDocumentsPicker = {
                            systemFilesPicker.launch(arrayOf("video/*", "video/mp4", "video/quicktime", "video/webm"))
                        },
                        onOpenRemoteLinkDialog = { viewModel.openUrlInputSheet(true) },
                        onOpenLockSettings = { viewModel.openLockSettingsSheet(true) },
                        onClearPinTriggerFlow = viewModel::startDisablePinFlow,
                        onRelockAlbum = viewModel::lockAlbumNow,
                        onImportLocalVideos = { uris -> viewModel.importLocalUris(uris, openFirstInPlayer = false) },
                        onImportRemoteUrl = { url -> viewModel.importRemoteUrl(url, false) }
                    )

                    // Select the active playing video clip (if any)
                    val activePlayerVideo = uiState.videos.find { it.id == uiState.activePlayerVideoId }

                    // Cinematic Overlay Transitions for opening/closing videos
                    AnimatedVisibility(
                        visible = activePlayerVideo != null,
                        enter = fadeIn() + scaleIn(initialScale = 0.96f),
                        exit = fadeOut() + scaleOut(targetScale = 0.96f)
                    ) {
                        // Content is built only while the active id matches a video in the list;
                        // if that video is removed or the id cleared, the player is no longer
                        // composed.
                        activePlayerVideo?.let { activeClip ->
                            val queueIdx = uiState.playerQueueIds.indexOf(activeClip.id).coerceAtLeast(0)
                            // indexOf gives -1 when the clip is missing from the queue, and
                            // coerceAtLeast turns it into 0; e.g. queue [a, b, c] with active d
                            // shows position 0 of 3. The player's onLaunchPhotosPicker opens the
                            // single-document picker, not the photo picker.
                            VideoPlayerScreen(
                                video = activeClip,
                                queueIndex = queueIdx,
                                totalInQueue = uiState.playerQueueIds.size,
                                isInPipMode = isInPipMode,
                                requirePinToOpen = uiState.requirePinToUnlockPlayer,
                                isPinConfigured = uiState.hasPinConfigured,
                                onSavePlaybackPosition = viewModel::savePlaybackPosition,
                                onUpdateVideoMetadata = viewModel::updateVideoDimensionsIfNeeded,
                                loadFilmstripFrames = LoadFilmstripFramesHandler(viewModel),
                                onPlayPrevious = { viewModel.playAdjacentVideo(-1) },
                                onPlayNext = { viewModel.playAdjacentVideo(1) },
                                onToggleFavorite = { viewModel.toggleFavoriteSingle(activeClip) },
                                onToggleLock = { viewModel.toggleLockSingle(activeClip) },
                                onDeleteActive = { viewModel.deleteSingleVideo(activeClip) },
                                onLaunchPhotosPicker = {
                                    singleSystemFilePicker.launch(arrayOf("video/*", "video/mp4", "video/quicktime", "video/webm"))
                                },
                                onImportLocalVideos = { uris -> viewModel.importLocalUris(uris, openFirstInPlayer = true) },
                                onImportRemoteUrl = { url -> viewModel.importRemoteUrl(url, true) },
                                onAuthorizePinAndRun = { action -> viewModel.requestPlayerPinUnlock(action) },
                                onClose = viewModel::closePlayer
                            )
                        }
                    }

                    // Add Video Source Modal Sheet
                    AnimatedVisibility(visible = uiState.showAddMenuSheet, enter = fadeIn(), exit = fadeOut()) {
                        // Both picker actions close the add menu before launching, so it is not
                        // left open behind the system picker; opening the URL sheet leaves the
                        // menu up, and the later-declared URL sheet draws over it.
                        AddVideoSheet(
                            onPickPhotos = {
                                viewModel.openAddMenuSheet(false)
                                picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly))
                            },
                            onBrowseFiles = {
                                viewModel.openAddMenuSheet(false)
                                systemFilesPicker.launch(arrayOf("video/*", "video/mp4", "video/quicktime", "video/webm"))
                            },
                            onPasteUrl = { viewModel.openUrlInputSheet(true) },
                            onDismiss = { viewModel.openAddMenuSheet(false) }
                        )
                    }

                    // Paste URL input sheet
                    AnimatedVisibility(visible = uiState.showUrlInputSheet, enter = fadeIn(), exit = fadeOut()) {
                        // The playNow choice from the sheet is passed to importRemoteUrl
                        // unchanged; closing the sheet after a confirm is left to the view model.
                        PasteUrlSheet(
                            onAddUrl = { url, playNow -> viewModel.importRemoteUrl(url, playNow) },
                            onDismiss = { viewModel.openUrlInputSheet(false) }
                        )
                    }

                    // Locked Vault PIN Settings
                    AnimatedVisibility(visible = uiState.showLockSettingsSheet, enter = fadeIn(), exit = fadeOut()) {
                        // Each PIN action only starts a flow in the view model; the resulting
                        // pinFlow state then shows the PIN pad overlay above this sheet.
                        LockSettingsSheet(
                            hasPinConfigured = uiState.hasPinConfigured,
                            isLockedAlbumUnlocked = uiState.isLockedAlbumUnlocked,
                            requirePinToUnlockPlayer = uiState.requirePinToUnlockPlayer,
                            lockedVideoCount = uiState.lockedCount,
                            onCreatePin = viewModel::startCreatePinFlow,
                            onChangePin = viewModel::startChangePinFlow,
                            onDisablePin = viewModel::startDisablePinFlow,
                            onLockAlbumNow = viewModel::lockAlbumNow,
                            onToggleRequirePinOnPlayer = viewModel::setRequirePinToUnlockPlayer,
                            onDismiss = { viewModel.openLockSettingsSheet(false) }
                        )
                    }

                    // PIN pad overlay flow
                    AnimatedVisibility(visible = uiState.pinFlow.purpose != PinPurpose.NONE, enter = fadeIn(), exit = fadeOut()) {
                        // Shown whenever any PIN purpose is active, whether set, change, clear or
                        // player unlock; dismissing clears the prompt and drops its pending action.
                        PinPadOverlay(
                            state = uiState.pinFlow,
                            onPinComplete = viewModel::submitPinEntry,
                            onCancel = viewModel::dismissPinFlow
                        )
                    }

                    // Status Toast Alert Banner
                    LaunchedEffect(uiState.statusToast) {
                        // The effect is keyed on the toast text, so a new message cancels the
                        // running wait and starts a fresh 2.5 second timer, while setting the same
                        // text again does not restart it.
                        if (uiState.statusToast != null) {
                            // Suspends for 2500 ms; if the key changes during the wait, this
                            // coroutine is cancelled before clearToast runs.
                            delay(2500)
                            viewModel.clearToast()
                        }
                    }

                    // Hidden in picture-in-picture mode because the small window has no room for
                    // it; the clearing timer above keeps running, so a toast can expire unseen.
                    AnimatedVisibility(
                        visible = uiState.statusToast != null && !isInPipMode,
                        modifier = Modifier.align(Alignment.TopCenter).padding(top = 86.dp),
                        enter = fadeIn(),
                        exit = fadeOut()
                    ) {
                        // Placed 86 dp from the top by the modifier on the AnimatedVisibility
                        // around it, and raised with elevated so it stands out from the layers
                        // below.
                        LiquidGlassCapsule(
                            elevated = true,
                            contentPadding = PaddingValues(horizontal = 18.dp, vertical = 10.dp)
                        ) {
                            // During the fade-out, statusToast is already null, so the fallback
                            // keeps Text supplied with a non-null string until the exit animation
                            // ends.
                            Text(
                                text = uiState.statusToast ?: "",
                                color = tokens.textPrimary,
                                style = MaterialTheme.typography.labelLarge
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Only delegates to the superclass; picture-in-picture changes are tracked by the listener
     * registered in onCreate, not here.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }
}
