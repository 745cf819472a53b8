/*
 * The sheets as a user drives them in MainActivity: the paste-URL sheet (save, add and play,
 * paste, blank and rejected input) and the lock settings sheet (create a PIN on the keypad, the
 * player switch, closing by its button, back and the scrim).
 */
package com.example.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.example.AppHarness
import com.example.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SheetsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val app = AppHarness(rule)
    /**
     * vm and state are getters, so each use reads the current activity's view model and its latest
     * UI state.
     */
    private val vm get() = app.viewModel
    private val state get() = app.state

    @Before
    fun setUp() = app.reset()

    @Test
    fun pasteUrlSheetSavesPlaysPastesAndRejects() {
        // Opens the sheet through the view model directly rather than through the gallery's add
        // button.
        vm.openUrlInputSheet(true)
        // With the field still blank, the add button does nothing: the sheet stays open and no row
        // is made.
        rule.onNodeWithTag("add_url_only_button").performClick()
        rule.waitForIdle()
        assertTrue(state.showUrlInputSheet)
        assertTrue(state.videos.isEmpty())

        // An ftp link is rejected with a toast, and nothing is saved.
        rule.onNodeWithTag("stream_url_input").performTextInput("ftp://host/clip.mp4")
        rule.onNodeWithTag("add_url_only_button").performClick()
        app.await { state.statusToast == "Enter a valid video or stream URL" }

        // The sheet is opened again so the next steps start from a visible sheet, whatever the
        // rejection did to it.
        vm.openUrlInputSheet(true)
        val clipboard = rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("url", "https://host/media/show.m3u8"))
        // The paste icon fills the field from the primary clip set just above.
        rule.onNodeWithContentDescription("Paste from clipboard").performClick()
        rule.onNodeWithTag("stream_url_input").assertTextContains("https://host/media/show.m3u8")
        // A plain add saves the link without opening the player, so no video becomes active.
        rule.onNodeWithTag("add_url_only_button").performClick()
        app.await { state.videos.size == 1 }
        val stream = state.videos.single()
        assertEquals("show.m3u8", stream.title)
        assertTrue(stream.isRemoteUrl)
        assertEquals(null, state.activePlayerVideoId)

        vm.openUrlInputSheet(true)
        rule.onNodeWithTag("stream_url_input").performTextInput("https://example.invalid/live/show.m3u8")
        // Both saved rows are titled show.m3u8, so the check finds the new row by its path: only
        // the second link ends in live/show.m3u8.
        rule.onNodeWithTag("add_and_play_url_button").performClick()
        app.awaitNode(hasTestTag("player_title") and hasText("show.m3u8"))
        assertEquals(state.videos.first { it.sourceUri.endsWith("live/show.m3u8") }.id, state.activePlayerVideoId)
    }

    @Test
    fun lockSettingsCreatesPinOnKeypadAndCloses() {
        vm.openLockSettingsSheet(true)
        rule.onNodeWithTag("create_pin_button").performClick()
        // The same four digits are tapped twice. waitForIdle after each round lets the keypad move
        // to its next step before more digits arrive.
        repeat(2) { "2468".forEach { digit -> rule.onNodeWithTag("pin_key_$digit").performClick() }; rule.waitForIdle() }
        app.await { state.hasPinConfigured && state.statusToast == "4-digit passcode saved" }

        vm.openLockSettingsSheet(true)
        // The switch starts off, as reset left it.
        rule.onNodeWithTag("require_pin_player_switch").assertIsOff().performClick()
        app.await { state.requirePinToUnlockPlayer }
        rule.onNodeWithTag("require_pin_player_switch").assertIsOn()
        // Locking the album now also closes the sheet.
        rule.onNodeWithTag("lock_album_now_button").performClick()
        app.await { !state.isLockedAlbumUnlocked && !state.showLockSettingsSheet }

        vm.openLockSettingsSheet(true)
        // Three ways of closing are checked in turn: the close button, system back and a tap on
        // the scrim.
        rule.onNodeWithTag("close_lock_settings_button").performClick()
        app.await { !state.showLockSettingsSheet }
        vm.openLockSettingsSheet(true)
        // waitForIdle lets the sheet finish composing before back is sent.
        rule.waitForIdle()
        rule.activity.onBackPressedDispatcher.onBackPressed()
        app.await { !state.showLockSettingsSheet }
        vm.openLockSettingsSheet(true)
        rule.onNodeWithText("Lock & Privacy").assertExists()
        // A tap 40 px below the top centre lands above the sheet, on the scrim.
        rule.onRoot().performTouchInput { click(topCenter.copy(y = 40f)) }
        app.await { !state.showLockSettingsSheet }
    }
}
