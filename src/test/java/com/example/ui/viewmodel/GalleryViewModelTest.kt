/*
 * The view model's rules through the instance that MainActivity gets: the Locked tab behind the
 * PIN, the PIN flows, search, sort order, selection with its batch actions, the album an import
 * goes into, and the status toast's timer.
 */
package com.example.ui.viewmodel

import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.example.AppHarness
import com.example.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Each test drives the view model of the real MainActivity the rule starts, and updates land
 * asynchronously, so every check on a changed value waits through app.await.
 */
@RunWith(RobolectricTestRunner::class)
class GalleryViewModelTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val app = AppHarness(rule)
    /**
     * These are getters, not stored values, so each read goes back to the harness and the lambdas
     * given to app.await see fresh state on every poll.
     */
    private val vm get() = app.viewModel
    private val state get() = app.state

    @Before
    fun setUp() = app.reset()

    /**
     * Submits one entry, then blocks until [expect] holds, so the next entry of a multi-step flow
     * cannot race ahead of this one.
     */
    private fun enterPin(pin: String, expect: () -> Boolean) {
        vm.submitPinEntry(pin)
        app.await(expect)
    }

    private fun createPin(pin: String) {
        vm.startCreatePinFlow()
        enterPin(pin) { state.pinFlow.firstEnteredPin == pin }
        enterPin(pin) { state.hasPinConfigured && state.pinFlow.purpose == PinPurpose.NONE }
    }

    @Test
    fun lockedTabAsksForThePinOnlyWhenOneIsSet() {
        vm.selectTab(GalleryTab.LOCKED)
        app.await { state.selectedTab == GalleryTab.LOCKED }

        createPin("1234")
        // Locking the album also sends the gallery back to the Library tab.
        vm.lockAlbumNow()
        app.await { state.selectedTab == GalleryTab.LIBRARY && !state.isLockedAlbumUnlocked }

        vm.selectTab(GalleryTab.LOCKED)
        // With a PIN set, the tab switch is held back: a PIN flow starts and the tab stays Library
        // until the right PIN is entered.
        app.await { state.pinFlow.purpose == PinPurpose.UNLOCK_LOCKED_TAB }
        assertEquals(GalleryTab.LIBRARY, state.selectedTab)
        // A wrong entry shows up as one shake and an error message, and the tab stays where it
        // was.
        enterPin("9999") { state.pinFlow.shakeTrigger == 1 }
        assertEquals("Incorrect passcode. Try again.", state.pinFlow.errorMessage)
        assertEquals(GalleryTab.LIBRARY, state.selectedTab)
        enterPin("1234") { state.selectedTab == GalleryTab.LOCKED }
        assertEquals(PinPurpose.NONE, state.pinFlow.purpose)
    }

    @Test
    fun pinIsCreatedChangedAndRemovedOnlyWithMatchingEntries() {
        vm.startCreatePinFlow()
        enterPin("1111") { state.pinFlow.firstEnteredPin == "1111" }
        // A mismatched confirmation drops the first entry, so the flow starts again from a fresh
        // first entry and no PIN is stored.
        enterPin("2222") { state.pinFlow.errorMessage == "Passcodes did not match" }
        assertNull(state.pinFlow.firstEnteredPin)
        assertFalse(state.hasPinConfigured)
        enterPin("1234") { state.pinFlow.firstEnteredPin == "1234" }
        enterPin("1234") { state.hasPinConfigured && state.pinFlow.purpose == PinPurpose.NONE }

        // Changing needs the current PIN first; only then does the flow move on to entering and
        // confirming the new one.
        vm.startChangePinFlow()
        enterPin("0000") { state.pinFlow.errorMessage == "Incorrect current passcode" }
        enterPin("1234") { state.pinFlow.purpose == PinPurpose.CHANGE_PIN_NEW }
        enterPin("5678") { state.pinFlow.firstEnteredPin == "5678" }
        enterPin("5678") { state.pinFlow.purpose == PinPurpose.NONE }

        vm.startDisablePinFlow()
        enterPin("1234") { state.pinFlow.errorMessage == "Incorrect passcode" }
        assertTrue(state.hasPinConfigured)
        enterPin("5678") { !state.hasPinConfigured && state.pinFlow.purpose == PinPurpose.NONE }
    }

    @Test
    fun searchFiltersAndSortOrderFlipsTheDisplayedList() {
        app.import("beach.mp4")
        app.import("city.mp4")
        assertEquals(listOf("city.mp4", "beach.mp4"), state.displayedVideos.map { it.title })

        vm.toggleSortOrder()
        app.await { state.displayedVideos.first().title == "beach.mp4" }

        vm.setSearchExpanded(true)
        // The query is trimmed and compared without regard to case, and "video/mp4" matching both
        // clips shows that the MIME type is searched too.
        vm.updateSearchQuery("  CITY ")
        app.await { state.displayedVideos.map { it.title } == listOf("city.mp4") }
        vm.updateSearchQuery("video/mp4")
        app.await { state.displayedVideos.size == 2 }
        vm.updateSearchQuery("nothing")
        app.await { state.displayedVideos.isEmpty() }
        vm.setSearchExpanded(false)
        app.await { state.displayedVideos.size == 2 }
        assertEquals("", state.searchQuery)
    }

    @Test
    fun batchActionsApplyToTheSelectionAndClearIt() {
        app.import("a.mp4", "b.mp4")
        vm.toggleSelectionMode()
        vm.selectAllDisplayed()
        app.await { state.selectedIds.size == 2 }
        vm.batchSetFavorite(true)
        // A batch action ends selection mode and empties the selection, which is why the next step
        // turns the mode on again.
        app.await { state.favoritesCount == 2 && state.selectedIds.isEmpty() && !state.isSelectionMode }

        vm.toggleSelectionMode()
        vm.toggleVideoSelection(state.displayedVideos.first().id)
        vm.batchMoveToLocked(true)
        app.await { state.lockedCount == 1 && state.totalLibraryCount == 1 }
        // Favorites drop from 2 to 1 because the favorited video that moved to Locked is no longer
        // counted there.
        assertEquals(1, state.favoritesCount)

        vm.selectTab(GalleryTab.LOCKED)
        app.await { state.displayedVideos.size == 1 }
        vm.toggleVideoSelection(state.displayedVideos.first().id)
        vm.batchMoveToLocked(false)
        app.await { state.lockedCount == 0 && state.totalLibraryCount == 2 }

        vm.selectTab(GalleryTab.LIBRARY)
        app.await { state.displayedVideos.size == 2 }
        vm.selectAllDisplayed()
        // Deletion takes two steps: the request only raises the dialog, and deleteSelectedVideos
        // deletes and hides it.
        vm.requestDeleteSelectedConfirmation(true)
        app.await { state.showDeleteConfirmDialog }
        vm.deleteSelectedVideos()
        app.await { state.videos.isEmpty() }
        assertFalse(state.showDeleteConfirmDialog)
        assertEquals("Deleted 2 videos", state.statusToast)
    }

    @Test
    fun importGoesIntoTheAlbumOfTheOpenTab() {
        app.import("kept.mp4")
        assertEquals(1, state.totalLibraryCount)
        assertEquals("Added \"kept.mp4\"", state.statusToast)

        vm.selectTab(GalleryTab.LOCKED)
        app.await { state.selectedTab == GalleryTab.LOCKED }
        // An import made while the Locked tab is open lands in the locked album, not the library.
        app.import("private.mp4")
        assertEquals(listOf("private.mp4"), state.displayedVideos.map { it.title })
        assertEquals(1, state.lockedCount)

        // A file URI that points at no file reports failure through the toast instead of throwing.
        vm.importLocalUris(listOf(Uri.fromFile(File(rule.activity.cacheDir, "missing.mp4"))))
        app.await { state.statusToast == "Could not import selected video" }
    }

    @Test
    fun statusToastClearsItselfAfterTwoAndAHalfSeconds() {
        // Without auto-advance the toast's timer moves only by these steps: 2,400 ms is short of
        // 2,500, so the toast stays, and 200 more makes 2,600.
        rule.mainClock.autoAdvance = false
        vm.showToast("Hello")
        rule.mainClock.advanceTimeBy(2_400)
        assertNotNull(state.statusToast)
        rule.mainClock.advanceTimeBy(200)
        app.await { state.statusToast == null }
    }
}
