/*
 * Holds everything a gallery screen shows as one immutable snapshot: the selected tab, video lists
 * and per-tab counts, lock and PIN settings, search and selection state, open sheets and dialogs,
 * the active player and a status message. Because it is a data class, an update copies the
 * snapshot with the changed fields.
 */
package com.example.ui.viewmodel

import com.example.data.model.VideoItem

/**
 * With every default left in place, the state starts on the library tab with empty lists and no
 * sheet or dialog open.
 */
data class GalleryUiState(
    val selectedTab: GalleryTab = GalleryTab.LIBRARY,
    val videos: List<VideoItem> = emptyList(),
    val displayedVideos: List<VideoItem> = emptyList(),
    val totalLibraryCount: Int = 0,
    val favoritesCount: Int = 0,
    val lockedCount: Int = 0,
    val isDarkTheme: Boolean? = null,
    val hasPinConfigured: Boolean = false,
    val isLockedAlbumUnlocked: Boolean = false,
    val requirePinToUnlockPlayer: Boolean = false,
    val isSearchExpanded: Boolean = false,
    val searchQuery: String = "",
    val isSelectionMode: Boolean = false,
    val selectedIds: Set<String> = emptySet(),
    val isImporting: Boolean = false,
    val showAddMenuSheet: Boolean = false,
    val showUrlInputSheet: Boolean = false,
    val showLockSettingsSheet: Boolean = false,
    val showDeleteConfirmDialog: Boolean = false,
    val pinFlow: PinFlowState = PinFlowState(),
    val activePlayerVideoId: String? = null,
    val playerQueueIds: List<String> = emptyList(),
    val statusToast: String? = null,
    val sortNewestFirst: Boolean = true
)
