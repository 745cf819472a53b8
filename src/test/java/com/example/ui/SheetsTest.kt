/*
 * The sheets as a user drives them in MainActivity: the paste-URL sheet (save, paste, blank and
 * rejected input) and the lock settings sheet (create a PIN on the keypad, the player switch,
 * closing by its button, back and the scrim).
 */
package com.example.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.example.MainActivity
import com.example.data.db.AppDatabase
import com.example.data.preferences.AppPreferences
import com.example.ui.viewmodel.GalleryViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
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

    private lateinit var vm: GalleryViewModel
    private val state get() = vm.uiState.value

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        runBlocking(Dispatchers.IO) {
            AppDatabase.getInstance(context).clearAllTables()
            AppPreferences(context).clearPin()
        }
        vm = ViewModelProvider(rule.activity)[GalleryViewModel::class.java]
        await { state.videos.isEmpty() && !state.hasPinConfigured }
    }

    private fun await(condition: () -> Boolean) = rule.waitUntil(10_000) { rule.waitForIdle(); condition() }

    @Test
    fun pasteUrlSheetSavesPastesAndRejects() {
        vm.openUrlInputSheet(true)
        rule.onNodeWithTag("add_url_only_button").performClick()
        rule.waitForIdle()
        assertTrue(state.showUrlInputSheet)
        assertTrue(state.videos.isEmpty())

        rule.onNodeWithTag("stream_url_input").performTextInput("ftp://host/clip.mp4")
        rule.onNodeWithTag("add_url_only_button").performClick()
        await { state.statusToast == "Enter a valid video or stream URL" }

        vm.openUrlInputSheet(true)
        val clipboard = rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("url", "https://host/media/show.m3u8"))
        rule.onNodeWithContentDescription("Paste from clipboard").performClick()
        rule.onNodeWithTag("stream_url_input").assertTextContains("https://host/media/show.m3u8")
        rule.onNodeWithTag("add_url_only_button").performClick()
        await { state.videos.size == 1 }
        val stream = state.videos.single()
        assertEquals("show.m3u8", stream.title)
        assertTrue(stream.isRemoteUrl)
        assertEquals(null, state.activePlayerVideoId)
    }

    @Test
    fun lockSettingsCreatesPinOnKeypadAndCloses() {
        vm.openLockSettingsSheet(true)
        rule.onNodeWithTag("create_pin_button").performClick()
        repeat(2) { "2468".forEach { digit -> rule.onNodeWithTag("pin_key_$digit").performClick() }; rule.waitForIdle() }
        await { state.hasPinConfigured && state.statusToast == "4-digit passcode saved" }

        vm.openLockSettingsSheet(true)
        rule.onNodeWithTag("require_pin_player_switch").assertIsOff().performClick()
        await { state.requirePinToUnlockPlayer }
        rule.onNodeWithTag("require_pin_player_switch").assertIsOn()
        rule.onNodeWithTag("lock_album_now_button").performClick()
        await { !state.isLockedAlbumUnlocked && !state.showLockSettingsSheet }

        vm.openLockSettingsSheet(true)
        rule.onNodeWithTag("close_lock_settings_button").performClick()
        await { !state.showLockSettingsSheet }
        vm.openLockSettingsSheet(true)
        rule.waitForIdle()
        rule.activity.onBackPressedDispatcher.onBackPressed()
        await { !state.showLockSettingsSheet }
        vm.openLockSettingsSheet(true)
        rule.onNodeWithText("Lock & Privacy").assertExists()
        rule.onRoot().performTouchInput { click(topCenter.copy(y = 40f)) }
        await { !state.showLockSettingsSheet }
    }
}
