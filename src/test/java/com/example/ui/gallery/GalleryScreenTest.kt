/*
 * Drives the gallery screen through MainActivity with the real GalleryViewModel, Room database
 * and preferences. Videos enter the way a picker result does, through the view model's own
 * importLocalUris with a copy of the bundled sample clip; the tests then tap the screen's
 * controls and check what it shows next.
 */
package com.example.ui.gallery

import android.content.Intent
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.example.AppHarness
import com.example.MainActivity
import com.example.data.preferences.AppPreferences
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A fixed 360x640 dp screen gives the grid and the tabs one known layout.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class GalleryScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val app = AppHarness(rule)

    /** Each test starts empty and, for the theme check, light. */
    @Before
    fun cleanState() {
        app.reset()
        // reset clears only the library and the PIN, so the theme is set to light here; the theme
        // check then expects the toggle to offer dark first.
        runBlocking { AppPreferences(app.context).setDarkMode(false) }
    }

    private fun tag(t: String) = rule.onNodeWithTag(t)

    /** Imports a copy of sample.mp4 named [name] and returns the new video's id. */
    private fun import(name: String): String = app.import(name).single().id

    /** Enters selection mode and taps the given tiles. */
    private fun select(vararg ids: String) {
        // The toggle enters selection mode, so select() with no ids only enters the mode.
        tag("gallery_select_toggle").performClick()
        ids.forEach { tag("video_tile_$it").performClick() }
    }

    @Test
    fun startShowsEmptyLibraryWhoseButtonsAddVideos_andAnImportShowsItsTileAndCounts() {
        tag("tab_library").assertIsSelected()
        rule.onNodeWithText("Your library is empty").assertIsDisplayed()

        // Each empty-state button launches a picker. nextStartedActivity pops the launch, so the
        // next check sees only the one that follows.
        tag("empty_pick_photos").performClick()
        assertEquals("video/*", shadowOf(rule.activity).nextStartedActivity.type)
        tag("empty_pick_files").performClick()
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(rule.activity).nextStartedActivity.action)

        val id = import("beach.mp4")
        tag("video_tile_$id").assertIsDisplayed().assert(hasText("beach.mp4"))
        // Each tab's label carries its count: one in Library and none in Favorites or Locked.
        tag("tab_library").assert(hasText("1"))
        tag("tab_favorites").assert(hasText("0"))
        tag("tab_locked").assert(hasText("0"))
        tag("gallery_empty_state").assertDoesNotExist()

        // The Locked tab has its own empty state, whose URL button opens the URL sheet.
        tag("tab_locked").performClick()
        rule.onNodeWithText("No locked videos").assertIsDisplayed()
        // The Locked tab's empty state offers the URL button, which opens the sheet with the URL
        // field.
        tag("empty_paste_url").performClick()
        app.awaitNode(hasTestTag("stream_url_input"))
    }

    @Test
    fun selectAllAndEachBatchActionMoveVideosBetweenTabs() {
        val a = import("a.mp4")
        val b = import("b.mp4")

        select()
        // Select all takes every tile in the current tab, here both.
        tag("selection_select_all").performClick()
        tag("selection_count").assertTextEquals("2 selected")
        tag("video_tile_$a").assertIsSelected()
        // Favoriting ends selection mode, so the bar goes away once the view model answers.
        tag("selection_favorite").performClick()
        app.awaitNode(hasTestTag("tab_favorites") and hasText("2"))
        app.awaitGone(hasTestTag("selection_bar"))

        tag("tab_favorites").performClick()
        tag("tab_favorites").assertIsSelected()
        tag("video_tile_$a").assert(hasContentDescription("Favorite"))
        // Selection mode is entered afresh here, and a stays unselected, showing that the earlier
        // selection was cleared.
        select(b)
        tag("video_tile_$a").assertIsNotSelected()
        tag("selection_unfavorite").performClick()
        // Unfavoriting removes b from the Favorites tab, whose count drops to 1.
        app.awaitGone(hasTestTag("video_tile_$b"))
        tag("tab_favorites").assert(hasText("1"))

        tag("tab_library").performClick()
        select(a)
        // Locking moves a out of Library into Locked, leaving only b in Library.
        tag("selection_lock").performClick()
        app.awaitNode(hasTestTag("tab_locked") and hasText("1"))
        tag("video_tile_$a").assertDoesNotExist()
        tag("tab_library").assert(hasText("1"))

        // Without a PIN the Locked tab opens at once and offers no album actions.
        tag("tab_locked").performClick()
        tag("video_tile_$a").assert(hasContentDescription("Locked"))
        tag("locked_relock").assertDoesNotExist()
        select(a)
        // Inside Locked, the batch action offered is unlock, not lock.
        tag("selection_lock").assertDoesNotExist()
        tag("selection_unlock").performClick()
        // Unlocking returns a to Library, so Library counts 2 again and Locked 0.
        app.awaitNode(hasTestTag("tab_library") and hasText("2"))
        tag("tab_locked").assert(hasText("0"))

        tag("tab_library").performClick()
        select(a)
        // Clear leaves selection mode and deselects the tile.
        tag("selection_clear").performClick()
        tag("selection_bar").assertDoesNotExist()
        tag("video_tile_$a").assertIsNotSelected()
    }

    @Test
    fun deleteAsksFirst_dismissKeepsTheVideo_confirmRemovesIt() {
        val id = import("clip.mp4")
        select(id)
        tag("selection_delete").performClick()
        // The dialog's title counts the selected videos.
        rule.onNodeWithText("Delete 1 video?").assertIsDisplayed()

        // Dismissing closes the dialog but keeps the selection, as the tile's selected state
        // shows.
        tag("delete_dismiss").performClick()
        tag("delete_dialog").assertDoesNotExist()
        tag("video_tile_$id").assertIsSelected()

        tag("selection_delete").performClick()
        tag("delete_confirm").performClick()
        // Confirming deletes the only video, so the library's empty state returns.
        app.awaitGone(hasTestTag("video_tile_$id"))
        tag("tab_library").assert(hasText("0"))
        rule.onNodeWithText("Your library is empty").assertIsDisplayed()
    }

    @Test
    fun searchFiltersTheGridAndClosingItRestores_themeToggleFlipsTheTheme() {
        val beach = import("beach.mp4")
        val forest = import("forest.mp4")

        tag("gallery_search_toggle").performClick()
        // The search matches titles, so "forest" hides the beach tile.
        tag("gallery_search_field").performTextInput("forest")
        app.awaitGone(hasTestTag("video_tile_$beach"))
        tag("video_tile_$forest").assertIsDisplayed()
        // performTextReplacement swaps the whole query; a query with no match shows the No matches
        // text.
        tag("gallery_search_field").performTextReplacement("zzz")
        app.awaitNode(hasText("No matches"))

        // Closing search drops both the field and the filter, so both tiles show again.
        tag("gallery_search_toggle").performClick()
        tag("gallery_search_field").assertDoesNotExist()
        app.awaitNode(hasTestTag("video_tile_$beach"))
        tag("video_tile_$forest").assertIsDisplayed()

        // The toggle's description names the theme it switches to. Since cleanState stored light,
        // it offers dark first.
        tag("gallery_theme_toggle").assert(hasContentDescription("Switch to dark theme")).performClick()
        app.awaitNode(hasTestTag("gallery_theme_toggle") and hasContentDescription("Switch to light theme"))
    }
}
