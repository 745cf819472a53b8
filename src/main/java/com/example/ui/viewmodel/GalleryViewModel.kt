/*
 * Keeps the whole gallery screen's state as separate private MutableStateFlows and merges them
 * with the repository's video list and the preference flows into one GalleryUiState through
 * combine. Public methods either set those flows directly or launch repository and preference
 * writes in viewModelScope; the changed database rows then come back through combine as a new
 * list. PIN prompts form a small state machine: startPinChallenge sets _pinFlow and stores a
 * pending callback, and submitPinEntry advances or finishes it. Several methods read
 * uiState.value, a derived snapshot that updates only after combine has run, not at the moment a
 * private flow is set.
 */
package com.example.ui.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.db.AppDatabase
import com.example.data.media.VideoImporter
import com.example.data.model.VideoItem
import com.example.data.preferences.AppPreferences
import com.example.data.repository.VideoRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class GalleryViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Dependencies are built straight from the application context, and the repository wraps both
     * the DAO and the importer, so imports and row updates go through one object.
     */
    private val database = AppDatabase.getInstance(application)
    private val importer = VideoImporter(application)
    private val repository = VideoRepository(database.videoDao(), importer)
    private val preferences = AppPreferences(application)

    private val _selectedTab = MutableStateFlow(GalleryTab.LIBRARY)
    private val _isLockedAlbumUnlocked = MutableStateFlow(false)
    private val _isSearchExpanded = MutableStateFlow(false)
    private val _searchQuery = MutableStateFlow("")
    private val _isSelectionMode = MutableStateFlow(false)
    private val _selectedIds = MutableStateFlow<Set<String>>(emptySet())
    private val _isImporting = MutableStateFlow(false)
    private val _showAddMenuSheet = MutableStateFlow(false)
    private val _showUrlInputSheet = MutableStateFlow(false)
    private val _showLockSettingsSheet = MutableStateFlow(false)
    private val _showDeleteConfirmDialog = MutableStateFlow(false)
    private val _pinFlow = MutableStateFlow(PinFlowState())
    private val _activePlayerVideoId = MutableStateFlow<String?>(null)
    private val _playerQueueIds = MutableStateFlow<List<String>>(emptyList())
    private val _statusToast = MutableStateFlow<String?>(null)
    private val _sortNewestFirst = MutableStateFlow(true)

    /**
     * Kept outside _pinFlow so it never becomes part of the UI state. startPinChallenge replaces
     * it, dismissPinFlow and a successful unlock clear it, and only the two unlock purposes ever
     * invoke it.
     */
    private var onPinSuccessCallback: (() -> Unit)? = null

    /**
     * With more than five sources, combine hands over an Array<Any?> in argument order, so each
     * index read below must match its position in this list. Any emission recomputes the whole
     * state. WhileSubscribed(5000) keeps the upstream running for five seconds after the last
     * collector leaves, and GalleryUiState() is the value until the first result arrives.
     */
    val uiState: StateFlow<GalleryUiState> = combine(
        repository.allVideos,
        preferences.isDarkMode,
        preferences.hasPinConfigured,
        preferences.requirePinToUnlockPlayer,
        _selectedTab,
        _isLockedAlbumUnlocked,
        _isSearchExpanded,
        _searchQuery,
        _isSelectionMode,
        _selectedIds,
        _isImporting,
        _showAddMenuSheet,
        _showUrlInputSheet,
        _showLockSettingsSheet,
        _showDeleteConfirmDialog,
        _pinFlow,
        _activePlayerVideoId,
        _playerQueueIds,
        _statusToast,
        _sortNewestFirst
    ) { values ->
        @Suppress("UNCHECKED_CAST")
        val allVideos = values[0] as List<VideoItem>
        // Cast to a nullable type, so a null preference value passes through unchanged into
        // isDarkTheme.
        val isDark = values[1] as Boolean?
        val hasPin = values[2] as Boolean
        val requirePinToPlayer = values[3] as Boolean
        val currentTab = values[4] as GalleryTab
        val albumUnlocked = values[5] as Boolean
        val searchExpanded = values[6] as Boolean
        val query = values[7] as String
        val selectionMode = values[8] as Boolean
        @Suppress("UNCHECKED_CAST")
        val selectedIds = values[9] as Set<String>
        val isImporting = values[10] as Boolean
        val showAdd = values[11] as Boolean
        val showUrl = values[12] as Boolean
        val showLockSettings = values[13] as Boolean
        val showDeleteConfirm = values[14] as Boolean
        val pinFlow = values[15] as PinFlowState
        val activeVideoId = values[16] as String?
        @Suppress("UNCHECKED_CAST")
        val playerQueue = values[17] as List<String>
        val statusToast = values[18] as String?
        val sortNewestFirst = values[19] as Boolean

        val libraryVideos = allVideos.filter { !it.isLocked }
        val favoritesVideos = allVideos.filter { !it.isLocked && it.isFavorite }
        val lockedVideos = allVideos.filter { it.isLocked }

        val baseForTab = when (currentTab) {
            GalleryTab.LIBRARY -> libraryVideos
            GalleryTab.FAVORITES -> favoritesVideos
            GalleryTab.LOCKED -> {
                // While a PIN exists and the album hasn't been unlocked, the tab shows nothing,
                // but lockedCount still reports the full number. With no PIN set, locked videos
                // are shown freely.
                if (hasPin && !albumUnlocked) emptyList() else lockedVideos
            }
        }

        // Matching ignores case and the surrounding spaces, and checks title, mime type and source
        // URI as substrings; for example, "  MP4 " becomes "mp4" and matches a mime type of
        // "video/mp4". The raw text, untrimmed, stays in searchQuery so the input field keeps what
        // was typed.
        val normalizedQuery = query.trim().lowercase()
        // The sort toggle orders the tab by when each video was added, newest first by default.
        val sortedForTab = if (sortNewestFirst) {
            baseForTab.sortedByDescending { it.addedAtMs }
        } else {
            baseForTab.sortedBy { it.addedAtMs }
        }
        val displayed = if (normalizedQuery.isEmpty()) {
            sortedForTab
        } else {
            sortedForTab.filter { video ->
                video.title.lowercase().contains(normalizedQuery) ||
                    video.mimeType.lowercase().contains(normalizedQuery) ||
                    video.sourceUri.lowercase().contains(normalizedQuery)
            }
        }

        GalleryUiState(
            selectedTab = currentTab,
            videos = allVideos,
            displayedVideos = displayed,
            totalLibraryCount = libraryVideos.size,
            favoritesCount = favoritesVideos.size,
            lockedCount = lockedVideos.size,
            isDarkTheme = isDark,
            hasPinConfigured = hasPin,
            isLockedAlbumUnlocked = albumUnlocked,
            requirePinToUnlockPlayer = requirePinToPlayer,
            isSearchExpanded = searchExpanded,
            searchQuery = query,
            isSelectionMode = selectionMode,
            selectedIds = selectedIds,
            isImporting = isImporting,
            showAddMenuSheet = showAdd,
            showUrlInputSheet = showUrl,
            showLockSettingsSheet = showLockSettings,
            showDeleteConfirmDialog = showDeleteConfirm,
            pinFlow = pinFlow,
            activePlayerVideoId = activeVideoId,
            playerQueueIds = playerQueue,
            statusToast = statusToast,
            sortNewestFirst = sortNewestFirst
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = GalleryUiState()
    )

    /** Navigation & tabs */
    fun selectTab(tab: GalleryTab) {
        // Tapping the current tab is a no-op, so an active selection survives it.
        if (_selectedTab.value == tab) return

        // The selection is cleared before any PIN prompt, so it stays cleared even if the user
        // dismisses the prompt and stays on the old tab.
        clearSelection()

        // Reads the derived snapshot for the PIN and unlock flags. The tab switch only happens
        // inside the success callback, so a dismissed prompt leaves the previous tab selected.
        if (tab == GalleryTab.LOCKED && uiState.value.hasPinConfigured && !uiState.value.isLockedAlbumUnlocked) {
            startPinChallenge(
                purpose = PinPurpose.UNLOCK_LOCKED_TAB,
                title = "Locked Album",
                subtitle = "Enter your 4-digit passcode to view private videos"
            ) {
                _isLockedAlbumUnlocked.value = true
                _selectedTab.value = GalleryTab.LOCKED
            }
        } else {
            _selectedTab.value = tab
        }
    }

    /**
     * Drops the unlock flag and leaves the Locked tab, so the screen never stays on a locked view
     * that would now render empty.
     */
    fun lockAlbumNow() {
        _isLockedAlbumUnlocked.value = false
        if (_selectedTab.value == GalleryTab.LOCKED) {
            _selectedTab.value = GalleryTab.LIBRARY
        }
        clearSelection()
        showToast("Locked album secured")
    }

    /**
     * The caller passes the current value because the stored preference may be null; the inverse
     * of what the caller shows is what gets written.
     */
    fun toggleTheme(currentlyDark: Boolean) {
        viewModelScope.launch {
            preferences.setDarkMode(!currentlyDark)
        }
    }

    /**
     * Collapsing the search also clears the query, so the list stops being filtered as soon as the
     * field closes.
     */
    fun setSearchExpanded(expanded: Boolean) {
        _isSearchExpanded.value = expanded
        if (!expanded) {
            _searchQuery.value = ""
        }
    }

    fun updateSearchQuery(query: String) {
        _searchQuery.value = query
    }

    /** Flips the displayed order between newest added first and oldest added first. */
    fun toggleSortOrder() {
        _sortNewestFirst.update { !it }
    }

    /** Selection & batch operations */
    fun toggleSelectionMode() {
        // Leaving selection mode discards all picked ids, while entering it keeps the current set.
        val next = !_isSelectionMode.value
        _isSelectionMode.value = next
        if (!next) {
            _selectedIds.value = emptySet()
        }
    }

    fun clearSelection() {
        _isSelectionMode.value = false
        _selectedIds.value = emptySet()
    }

    /**
     * Adds the id if absent and removes it if present. This doesn't change selection mode on its
     * own.
     */
    fun toggleVideoSelection(id: String) {
        _selectedIds.update { current ->
            if (current.contains(id)) current - id else current + id
        }
    }

    /**
     * Selects only what is currently visible, meaning the tab list after the search filter, not
     * every video.
     */
    fun selectAllDisplayed() {
        _selectedIds.value = uiState.value.displayedVideos.map { it.id }.toSet()
    }

    /** Dialogs & sheets */
    fun openAddMenuSheet(show: Boolean) {
        _showAddMenuSheet.value = show
    }

    /**
     * The add menu is closed on every call, including show = false, so the two sheets never stack.
     */
    fun openUrlInputSheet(show: Boolean) {
        _showAddMenuSheet.value = false
        _showUrlInputSheet.value = show
    }

    fun openLockSettingsSheet(show: Boolean) {
        _showLockSettingsSheet.value = show
    }

    fun requestDeleteSelectedConfirmation(show: Boolean) {
        _showDeleteConfirmDialog.value = show
    }

    /** Imports */
    fun importLocalUris(uris: List<Uri>, openFirstInPlayer: Boolean = false) {
        // Imports go into the Locked album only when the Locked tab is selected and either no PIN
        // exists or the album is unlocked; otherwise they land in Library.
        if (uris.isEmpty()) return
        val isLockedTarget = _selectedTab.value == GalleryTab.LOCKED &&
            (!uiState.value.hasPinConfigured || uiState.value.isLockedAlbumUnlocked)

        // The flag is raised and the menu closed before the suspending import, so the UI shows
        // progress while it runs.
        viewModelScope.launch {
            _isImporting.value = true
            _showAddMenuSheet.value = false
            val imported = repository.importLocalUris(uris, isLockedTarget)
            _isImporting.value = false

            // An empty result is reported as a failure. One item is named by its title, and
            // several are counted, for example "Added 3 videos".
            if (imported.isNotEmpty()) {
                val message = if (imported.size == 1) {
                    "Added \"${imported.first().title}\""
                } else {
                    "Added ${imported.size} videos"
                }
                showToast(message)
                if (openFirstInPlayer) {
                    val firstId = imported.first().id
                    // The new id is moved to the head of the existing queue, and distinct drops
                    // any later copy. For example, queue [b, a] with first id a gives [a, b, a]
                    // and then [a, b].
                    _playerQueueIds.value = (listOf(firstId) + _playerQueueIds.value).distinct()
                    _activePlayerVideoId.value = firstId
                }
            } else {
                showToast("Could not import selected video")
            }
        }
    }

    /**
     * No local check is made on the URL; the repository returns null for input it rejects, and
     * that case produces the error toast.
     */
    fun importRemoteUrl(url: String, openInPlayer: Boolean = false) {
        val isLockedTarget = _selectedTab.value == GalleryTab.LOCKED &&
            (!uiState.value.hasPinConfigured || uiState.value.isLockedAlbumUnlocked)

        viewModelScope.launch {
            _isImporting.value = true
            _showUrlInputSheet.value = false
            val imported = repository.importRemoteUrl(url, isLockedTarget)
            _isImporting.value = false

            if (imported != null) {
                showToast("Added stream \"${imported.title}\"")
                if (openInPlayer) {
                    _playerQueueIds.value = (listOf(imported.id) + _playerQueueIds.value).distinct()
                    _activePlayerVideoId.value = imported.id
                }
            } else {
                showToast("Enter a valid video or stream URL")
            }
        }
    }

    /** Item actions */
    fun toggleFavoriteSingle(video: VideoItem) {
        viewModelScope.launch {
            // Flips the flag of the snapshot passed in, so a stale VideoItem writes the inverse of
            // its stale value.
            repository.setFavorite(listOf(video.id), !video.isFavorite)
        }
    }

    fun batchSetFavorite(favorite: Boolean) {
        // The ids are copied before launch, so the write and the count in the toast use the
        // selection as it was at the tap, even though the selection is cleared afterwards.
        val ids = _selectedIds.value.toList()
        if (ids.isEmpty()) return
        viewModelScope.launch {
            repository.setFavorite(ids, favorite)
            clearSelection()
            showToast(if (favorite) "Marked ${ids.size} as Favorites" else "Removed from Favorites")
        }
    }

    /**
     * Moves the current selection into or out of the Locked album, then clears the selection and
     * reports the count.
     */
    fun batchMoveToLocked(locked: Boolean) {
        val ids = _selectedIds.value.toList()
        if (ids.isEmpty()) return

        if (locked && !uiState.value.hasPinConfigured) {
            viewModelScope.launch {
                repository.setLocked(ids, true)
                clearSelection()
                showToast("Moved ${ids.size} to Locked album")
            }
        } else {
            viewModelScope.launch {
                repository.setLocked(ids, locked)
                clearSelection()
                showToast(if (locked) "Moved ${ids.size} to Locked album" else "Restored ${ids.size} to Library")
            }
        }
    }

    fun toggleLockSingle(video: VideoItem) {
        // The destination is the opposite of the snapshot's current lock state, and the toast
        // wording follows that direction.
        val destinationLocked = !video.isLocked
        viewModelScope.launch {
            repository.setLocked(listOf(video.id), destinationLocked)
            showToast(if (destinationLocked) "Moved to Locked album" else "Moved to Library")
        }
    }

    fun deleteSelectedVideos() {
        val ids = _selectedIds.value.toList()
        // The confirmation dialog closes even when nothing is selected, so it never stays open
        // after this call.
        _showDeleteConfirmDialog.value = false
        if (ids.isEmpty()) return
        viewModelScope.launch {
            repository.deleteVideos(ids)
            clearSelection()
            // The plural suffix depends on the count: 1 gives "Deleted 1 video" and 3 gives
            // "Deleted 3 videos".
            showToast("Deleted ${ids.size} video${if (ids.size == 1) "" else "s"}")
        }
    }

    fun deleteSingleVideo(video: VideoItem) {
        viewModelScope.launch {
            // The player is closed before the row is removed, so it never keeps pointing at a
            // deleted id. The queue list itself is left unchanged.
            if (_activePlayerVideoId.value == video.id) {
                _activePlayerVideoId.value = null
            }
            repository.deleteVideos(listOf(video.id))
            showToast("Deleted \"${video.title}\"")
        }
    }

    /** Player queue & navigation */
    fun openVideoInPlayer(video: VideoItem) {
        // The queue is the visible list in its displayed order, falling back to just this video
        // when nothing is visible. If the tapped video isn't in the visible list,
        // playAdjacentVideo finds no index and does nothing.
        val currentVisibleIds = uiState.value.displayedVideos.map { it.id }
        val queue = if (currentVisibleIds.isEmpty()) listOf(video.id) else currentVisibleIds
        _playerQueueIds.value = queue
        _activePlayerVideoId.value = video.id
    }

    fun closePlayer() {
        _activePlayerVideoId.value = null
    }

    fun playAdjacentVideo(delta: Int) {
        // Needs an active video and a queue of at least two entries; otherwise there is nowhere to
        // move.
        val currentId = _activePlayerVideoId.value ?: return
        val queue = _playerQueueIds.value
        if (queue.size <= 1) return

        val index = queue.indexOf(currentId)
        if (index == -1) return

        // Adding queue.size before the modulo wraps negative steps. With size 4, index 0 and delta
        // -1 gives (0 - 1 + 4) % 4 = 3, and index 3 with delta +1 gives 8 % 4 = 0. The sum stays
        // non-negative only while delta is at least -queue.size.
        val nextIndex = (index + delta + queue.size) % queue.size
        _activePlayerVideoId.value = queue[nextIndex]
    }

    /**
     * Fire-and-forget write; nothing in the UI state waits for it or reports its result.
     */
    fun savePlaybackPosition(videoId: String, positionMs: Long) {
        viewModelScope.launch {
            repository.updateLastPosition(videoId, positionMs)
        }
    }

    /**
     * All measured values are passed on, and the repository call decides which stored fields are
     * written.
     */
    fun updateVideoDimensionsIfNeeded(videoId: String, durationMs: Long, width: Int, height: Int) {
        viewModelScope.launch {
            repository.updateMetadataIfMissing(videoId, durationMs, width, height)
        }
    }

    /**
     * A suspend function that runs in the caller's coroutine rather than viewModelScope, so
     * cancelling the caller cancels the frame load.
     */
    suspend fun loadFilmstripFrames(video: VideoItem): List<String> {
        return repository.getFilmstripFrames(video)
    }

    /** PIN management */
    fun startCreatePinFlow() {
        // The settings sheet is closed first so the PIN prompt isn't shown beneath it. No callback
        // is passed, because the result is handled inside submitPinEntry.
        _showLockSettingsSheet.value = false
        startPinChallenge(
            purpose = PinPurpose.CREATE_PIN,
            title = "Create Passcode",
            subtitle = "Choose a 4-digit passcode for your Locked album"
        )
    }

    fun startChangePinFlow() {
        _showLockSettingsSheet.value = false
        startPinChallenge(
            purpose = PinPurpose.CHANGE_PIN_VERIFY_CURRENT,
            title = "Current Passcode",
            subtitle = "Enter your current 4-digit passcode"
        )
    }

    fun startDisablePinFlow() {
        _showLockSettingsSheet.value = false
        startPinChallenge(
            purpose = PinPurpose.DISABLE_PIN_VERIFY,
            title = "Remove Passcode",
            subtitle = "Enter your current passcode to turn off PIN lock"
        )
    }

    /**
     * The given callback runs only after a correct PIN; dismissing the prompt discards it without
     * calling it.
     */
    fun requestPlayerPinUnlock(onUnlocked: () -> Unit) {
        startPinChallenge(
            purpose = PinPurpose.UNLOCK_PLAYER_SCREEN,
            title = "Screen Locked",
            subtitle = "Enter your 4-digit passcode to unlock player controls",
            onSuccess = onUnlocked
        )
    }

    fun setRequirePinToUnlockPlayer(required: Boolean) {
        viewModelScope.launch {
            preferences.setRequirePinToUnlockPlayer(required)
        }
    }

    private fun startPinChallenge(
        purpose: PinPurpose,
        title: String,
        subtitle: String,
        onSuccess: (() -> Unit)? = null
    ) {
        // Any earlier pending callback is replaced. The fresh PinFlowState carries only purpose,
        // title and subtitle, and every other field takes its constructor default, which drops any
        // earlier first entry, error or shake count.
        onPinSuccessCallback = onSuccess
        _pinFlow.value = PinFlowState(purpose = purpose, title = title, subtitle = subtitle)
    }

    fun dismissPinFlow() {
        // The callback is dropped along with the state, so a later challenge can never run a stale
        // success action.
        onPinSuccessCallback = null
        _pinFlow.value = PinFlowState()
    }

    fun submitPinEntry(enteredPin: String) {
        // The state is read before launching, so the branch taken matches the prompt as it was
        // when the entry was submitted. Entries of any length other than four are ignored without
        // an error.
        val flow = _pinFlow.value
        if (enteredPin.length != 4) return

        viewModelScope.launch {
            when (flow.purpose) {
                PinPurpose.UNLOCK_LOCKED_TAB, PinPurpose.UNLOCK_PLAYER_SCREEN -> {
                    if (preferences.verifyPin(enteredPin)) {
                        // The callback is copied before the field is cleared, and the prompt is
                        // reset before the callback runs, so the dialog is gone when the callback
                        // changes the tab or player state.
                        val callback = onPinSuccessCallback
                        _pinFlow.value = PinFlowState()
                        onPinSuccessCallback = null
                        callback?.invoke()
                    } else {
                        // Bumping shakeTrigger makes each failed attempt a distinct state even
                        // when the message repeats, because StateFlow skips values equal to the
                        // current one.
                        _pinFlow.update {
                            it.copy(
                                errorMessage = "Incorrect passcode. Try again.",
                                shakeTrigger = it.shakeTrigger + 1
                            )
                        }
                    }
                }

                // Entry takes two steps. The first PIN is stored in firstEnteredPin, and the
                // second must equal it. For example, 1234 then 1243 returns to the first step,
                // while 1234 then 1234 saves the PIN.
                PinPurpose.CREATE_PIN, PinPurpose.CHANGE_PIN_NEW -> {
                    if (flow.firstEnteredPin == null) {
                        _pinFlow.update {
                            it.copy(
                                title = "Confirm Passcode",
                                subtitle = "Re-enter your 4-digit passcode",
                                firstEnteredPin = enteredPin,
                                errorMessage = null
                            )
                        }
                    } else {
                        if (flow.firstEnteredPin == enteredPin) {
                            preferences.setPin(enteredPin)
                            // The album is marked unlocked right after saving, so the user isn't
                            // challenged again straight away.
                            _isLockedAlbumUnlocked.value = true
                            _pinFlow.value = PinFlowState()
                            showToast("4-digit passcode saved")
                        } else {
                            // On a mismatch the first entry is discarded. The purpose is kept, so
                            // a change flow stays in CHANGE_PIN_NEW even though the title reads
                            // "Create Passcode".
                            _pinFlow.update {
                                it.copy(
                                    title = "Create Passcode",
                                    subtitle = "Passcodes didn't match. Try again.",
                                    firstEnteredPin = null,
                                    errorMessage = "Passcodes did not match",
                                    shakeTrigger = it.shakeTrigger + 1
                                )
                            }
                        }
                    }
                }

                // A correct current PIN switches the purpose to CHANGE_PIN_NEW, so the next two
                // submissions go through the create-and-confirm branch.
                PinPurpose.CHANGE_PIN_VERIFY_CURRENT -> {
                    if (preferences.verifyPin(enteredPin)) {
                        _pinFlow.update {
                            it.copy(
                                purpose = PinPurpose.CHANGE_PIN_NEW,
                                title = "New Passcode",
                                subtitle = "Enter a new 4-digit passcode",
                                firstEnteredPin = null,
                                errorMessage = null
                            )
                        }
                    } else {
                        _pinFlow.update {
                            it.copy(
                                errorMessage = "Incorrect current passcode",
                                shakeTrigger = it.shakeTrigger + 1
                            )
                        }
                    }
                }

                PinPurpose.DISABLE_PIN_VERIFY -> {
                    if (preferences.verifyPin(enteredPin)) {
                        preferences.clearPin()
                        // The unlock flag is reset after removing the PIN; with no PIN the Locked
                        // tab shows its content anyway.
                        _isLockedAlbumUnlocked.value = false
                        _pinFlow.value = PinFlowState()
                        showToast("Passcode protection removed")
                    } else {
                        _pinFlow.update {
                            it.copy(
                                errorMessage = "Incorrect passcode",
                                shakeTrigger = it.shakeTrigger + 1
                            )
                        }
                    }
                }

                // An entry made with no active challenge is ignored.
                PinPurpose.NONE -> Unit
            }
        }
    }

    /** Transient toast helper */
    fun showToast(message: String) {
        // A new message replaces any pending one, and it stays until clearToast. Setting the same
        // text twice in a row doesn't emit again, because StateFlow ignores equal values.
        _statusToast.value = message
    }

    fun clearToast() {
        _statusToast.value = null
    }
}
