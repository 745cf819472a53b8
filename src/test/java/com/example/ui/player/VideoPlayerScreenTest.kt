/*
 * The player as MainActivity shows it, under Robolectric: videos come in through the app's own
 * import of copies of the bundled sample clip (160x90, 2 s), a tap on a gallery tile opens the
 * player, and every check reads what the user sees, the ExoPlayer found in the PlayerView, or the
 * row the view model wrote. The player's clock only moves when the test advances the main looper.
 */
package com.example.ui.player

import android.net.Uri
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import com.example.AppHarness
import com.example.MainActivity
import com.example.data.db.AppDatabase
import com.example.data.model.VideoItem
import com.example.data.preferences.AppPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class VideoPlayerScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val app = AppHarness(rule)

    @Before
    fun cleanState() = app.reset()

    private fun stored(id: String): VideoItem? =
        runBlocking(Dispatchers.IO) { AppDatabase.getInstance(app.context).videoDao().getById(id) }

    private fun tag(t: String) = rule.onNodeWithTag(t)

    /** The screen's ExoPlayer, as handed to its PlayerView. */
    private fun player(): Player = (app.findView { it is PlayerView } as PlayerView).player!!

    /** Presses the hold-to-unlock target for [holdMs] of the clock that drives its progress. */
    private fun hold(holdMs: Long) {
        tag("player_hold_to_unlock").performTouchInput { down(center) }
        rule.mainClock.advanceTimeBy(holdMs)
        // Lifted through the root: a full hold has already removed the target.
        rule.onRoot().performTouchInput { up() }
        rule.waitForIdle()
    }

    @Test
    fun tileOpensPlayerThatLoadsTheFileResumesFromTheSavedPosition_andClosingSavesThePosition() {
        val video = app.import("clip.mp4").single()
        app.viewModel.savePlaybackPosition(video.id, 1700L)
        app.await { app.state.videos.single().lastPositionMs == 1700L }

        app.openPlayer(video)
        tag("player_queue_position").assertTextEquals("1 of 1")
        val player = player()
        assertEquals(Uri.parse(video.sourceUri), player.currentMediaItem!!.localConfiguration!!.uri)
        // Resumed at the saved 1700 ms; the 2 s clip may already have played on a little.
        assertTrue(player.currentPosition in 1700L until 2000L)

        // Import left the duration unknown; the player reports it once it has read the file.
        app.awaitPlayback { stored(video.id)!!.durationMs == 2000L }

        // A double tap on the left half seeks back, clamped at the start.
        tag("player_surface").performTouchInput { doubleClick(percentOffset(0.25f, 0.5f)) }
        rule.waitForIdle()
        assertTrue(player.currentPosition < 200L)

        tag("player_close").performClick()
        app.awaitGone(hasTestTag("player_title"))
        app.await { stored(video.id)!!.lastPositionMs < 200L }
        assertEquals(Player.STATE_IDLE, player.playbackState)
    }

    @Test
    fun previousAndNextStepThroughTheQueueAndWrapAroundItsEnds() {
        listOf("one.mp4", "two.mp4", "three.mp4").forEach { app.import(it) }
        app.openPlayer(app.state.displayedVideos.first())
        val queue = app.state.playerQueueIds
        val titles = app.state.videos.associate { it.id to it.title }
        val player = player()

        fun shows(index: Int) {
            app.awaitNode(hasTestTag("player_title") and hasText(titles.getValue(queue[index])))
            tag("player_queue_position").assertTextEquals("${index + 1} of 3")
            assertEquals(Uri.parse(stored(queue[index])!!.sourceUri), player.currentMediaItem!!.localConfiguration!!.uri)
        }

        shows(0)
        tag("player_prev").performClick()
        shows(2)
        tag("player_next").performClick()
        shows(0)
        tag("player_next").performClick()
        shows(1)
        // Moving through the queue keeps the one player of the screen.
        assertSame(player, player())
    }

    @Test
    fun detailsSheetTogglesFavoriteAndLock_andDeleteRemovesTheVideoAndClosesThePlayer() {
        val video = app.import("clip.mp4").single()
        app.openPlayer(video)
        tag("player_details").performClick()

        rule.onNode(hasText("Favorite")).performClick()
        app.await { stored(video.id)!!.isFavorite }
        app.awaitNode(hasText("Favorited"))

        rule.onNode(hasText("Move Lock")).performClick()
        app.await { stored(video.id)!!.isLocked }
        app.awaitNode(hasText("Unlock"))

        rule.onNode(hasContentDescription("Delete Video")).performClick()
        app.await { stored(video.id) == null }
        app.awaitGone(hasTestTag("player_title"))
    }

    @Test
    fun touchLockHidesTheControlsUntilAFullHold() {
        app.openPlayer(app.import("clip.mp4").single())
        tag("player_lock").performClick()
        app.awaitGone(hasTestTag("player_close"))
        tag("player_hold_to_unlock").assertExists()

        // The hint leaves on its own, and a tap on the locked video brings it back.
        rule.mainClock.advanceTimeBy(3_000)
        app.awaitGone(hasTestTag("player_hold_to_unlock"))
        tag("player_surface").performClick()
        app.awaitNode(hasTestTag("player_hold_to_unlock"))

        // Letting go early does not unlock.
        hold(400)
        tag("player_close").assertDoesNotExist()

        hold(1_300)
        app.awaitNode(hasTestTag("player_close"))
    }

    @Test
    fun withThePinSwitchOnAFullHoldUnlocksOnlyAfterTheRightPin() {
        runBlocking(Dispatchers.IO) {
            AppPreferences(app.context).setPin("1234")
            AppPreferences(app.context).setRequirePinToUnlockPlayer(true)
        }
        app.await { app.state.let { it.hasPinConfigured && it.requirePinToUnlockPlayer } }
        app.openPlayer(app.import("clip.mp4").single())
        tag("player_lock").performClick()
        app.awaitGone(hasTestTag("player_close"))

        hold(1_300)
        app.awaitNode(hasTestTag("pin_key_1"))
        tag("player_close").assertDoesNotExist()

        "1234".forEach { tag("pin_key_$it").performClick() }
        app.awaitGone(hasTestTag("pin_key_1"))
        app.awaitNode(hasTestTag("player_close"))
    }
}
