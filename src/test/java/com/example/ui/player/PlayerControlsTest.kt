/*
 * The player's controls and gestures through MainActivity, checked on what they drive: the
 * ExoPlayer of the PlayerView, AudioManager's music stream, the window, the activity, and the
 * filmstrip frames VideoImporter writes from the shadowed MediaMetadataRetriever.
 */
package com.example.ui.player

import android.app.Application
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.media.AudioManager
import android.media.MediaMetadataRetriever
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.media3.common.Player
import androidx.media3.ui.AspectRatioFrameLayout.*
import androidx.media3.ui.PlayerView
import com.example.AppHarness
import com.example.MainActivity
import com.example.data.model.VideoItem
import java.io.File
import kotlin.math.abs
import kotlin.math.roundToInt
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaMetadataRetriever

/**
 * A fixed 360x640 dp screen gives the percentOffset swipes and taps known lengths.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PlayerControlsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val app = AppHarness(rule)
    /**
     * These getters read AudioManager's music stream afresh on each use, so assertions see the
     * level after each gesture.
     */
    private val audio get() = app.context.getSystemService(AudioManager::class.java)!!
    private val maxVol get() = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    private val volume get() = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
    /**
     * This is the window's brightness override from the layout params, which the left-hand drags
     * set in the range 0 to 1.
     */
    private val brightness get() = rule.activity.window.attributes.screenBrightness

    @Before
    fun cleanState() = app.reset()

    private fun tag(t: String) = rule.onNodeWithTag(t)

    /**
     * PlayerView is an Android view hosted inside Compose, so it is found in the view tree, not
     * the semantics tree.
     */
    private fun playerView() = app.findView { it is PlayerView } as PlayerView?

    private fun hudPercent(): Int = rule.onNode(hasText("%", substring = true)).fetchSemanticsNode()
        .config[SemanticsProperties.Text].single().text.removeSuffix("%").toInt()

    @Test
    fun speedVolumeAspectPipAndFullscreenControlsDriveThePlayerAudioAndActivity() {
        // Portrait is set first so the end of the test can check that closing the player brings it
        // back.
        rule.activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // A known level of 5 lets the slider's starting position be checked as 5 / max.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        app.openPlayer(app.import("clip.mp4").single())
        val view = playerView()!!

        tag("player_speed").performClick()
        // Picking a speed closes the menu and relabels the button.
        tag("player_speed_1.5x").performClick()
        rule.waitForIdle()
        assertEquals(1.5f, view.player!!.playbackParameters.speed)
        tag("player_speed_1.5x").assertDoesNotExist()
        tag("player_speed").assertTextEquals("1.5x")

        // The slider opens at the stream's level and sets it.
        tag("player_volume").performClick()
        // The slider's 0..1 range maps to the stream's 0..max. For example, with a max of 15, a
        // progress of 0.8 gives round(12.0) = 12.
        tag("player_volume_slider").assertRangeInfoEquals(ProgressBarRangeInfo(5f / maxVol, 0f..1f))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(0.8f) }
        assertEquals((0.8f * maxVol).roundToInt(), volume)

        assertEquals(RESIZE_MODE_FIT, view.resizeMode)
        // Each tap moves one step through the cycle Fit, Fill, 16:9 and back to Fit. Fill maps to
        // ZOOM and 16:9 to FILL, with the height set to width * 9 / 16 (720 px wide gives 405 px).
        for ((label, mode) in listOf("Fill" to RESIZE_MODE_ZOOM, "16:9" to RESIZE_MODE_FILL, "Fit" to RESIZE_MODE_FIT)) {
            tag("player_aspect").performClick()
            rule.waitForIdle()
            tag("player_aspect").assertTextEquals(label)
            assertEquals(mode, view.resizeMode)
            if (label == "16:9") assertEquals(view.width * 9 / 16, view.height)
        }

        // The activity reports PiP at once, and the test then delivers the mode change itself on
        // the UI thread so the screen reacts.
        tag("player_pip").performClick()
        assertTrue(rule.activity.isInPictureInPictureMode)
        val config = rule.activity.resources.configuration
        rule.runOnUiThread { rule.activity.onPictureInPictureModeChanged(true, config) }
        // In PiP only the surface remains; the close button and the title are hidden until PiP
        // ends.
        app.awaitGone(hasTestTag("player_close"))
        tag("player_surface").assertExists()
        tag("player_title").assertDoesNotExist()
        rule.runOnUiThread { rule.activity.onPictureInPictureModeChanged(false, config) }
        app.awaitNode(hasTestTag("player_close"))

        // The fullscreen button toggles between sensor landscape and unspecified, and the third
        // tap shows that the toggle repeats.
        tag("player_fullscreen").performClick()
        app.await { rule.activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE }
        tag("player_fullscreen").performClick()
        app.await { rule.activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED }
        tag("player_fullscreen").performClick()
        app.await { rule.activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE }
        // Back closes the player, which puts back the orientation it found.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        app.awaitGone(hasTestTag("player_title"))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, rule.activity.requestedOrientation)
    }

    @Test
    fun playAtTheEndOfTheClipStartsItAgainFromTheStart() {
        app.openPlayer(app.import("clip.mp4").single())
        val player = playerView()!!.player!!
        // awaitPlayback moves the looper clock on 100 ms per check, so the short clip plays
        // through to ENDED.
        app.awaitPlayback { player.playbackState == Player.STATE_ENDED }
        rule.waitForIdle()

        // At the end the button offers Play, and tapping it restarts from the beginning, so the
        // position is under 1 s soon after.
        tag("player_play_pause").assert(hasContentDescription("Play")).performClick()
        app.awaitPlayback { player.isPlaying }
        assertTrue("position ${player.currentPosition}", player.currentPosition < 1000L)
    }

    @Test
    fun verticalDragsSetBrightnessOnTheLeftAndVolumeOnTheRightWithAHud() {
        // Starting at half volume leaves room for the drag down to lower it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, maxVol / 2, 0)
        app.openPlayer(app.import("clip.mp4").single())
        val startVolume = volume

        // Dragging up on the left quarter over a fifth of the height raises brightness above 0.6
        // and leaves the volume alone.
        tag("player_surface").performTouchInput { swipe(percentOffset(0.25f, 0.55f), percentOffset(0.25f, 0.35f)) }
        rule.waitForIdle()
        assertTrue("brightness $brightness", brightness > 0.6f && brightness <= 1f)
        assertEquals(startVolume, volume)
        // The HUD shows brightness as a percentage; for example, 0.73 shows 73.
        assertEquals((brightness * 100).roundToInt(), hudPercent())

        val setBrightness = brightness
        // Dragging down on the right quarter lowers the volume and leaves the brightness where the
        // first drag set it.
        tag("player_surface").performTouchInput {
            swipe(percentOffset(0.75f, 0.35f), percentOffset(0.75f, 0.55f))
        }
        rule.waitForIdle()
        assertTrue("volume $volume of $maxVol", volume < startVolume)
        assertEquals(setBrightness, brightness)
        // The HUD percentage may differ from the stream's level by up to half a step plus one for
        // rounding; for example, with a max of 15 that is about 4.3 points.
        assertTrue(abs(hudPercent() - volume * 100f / maxVol) <= 50f / maxVol + 1)
    }

    @Test
    fun filmstripShowsTheImportersFramesAndTapsAndDragsSeekThePlayer() {
        val video = app.import("clip.mp4").single()
        val uri = video.sourceUri
        // The shadow retriever is keyed by sourceUri: a 2000 ms duration and ten frames at 100,
        // 300 … 1900 ms, the centres of ten 200 ms slices.
        ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000")
        for (i in 0 until 10) {
            ShadowMediaMetadataRetriever.addFrame(uri, 100_000L * (2 * i + 1), Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888))
        }
        app.openPlayer(video)
        val player = playerView()!!.player!!
        // Robolectric may give the view model an earlier test's Application.
        val framesDir = File(app.viewModel.getApplication<Application>().cacheDir, "filmstrip/${video.id}")
        // Ten non-empty .jpg files show that one frame was written per entry.
        app.await { framesDir.listFiles().orEmpty().count { it.name.endsWith(".jpg") && it.length() > 0 } == 10 }
        // The scrubber needs the duration, which the player reports once it has read the file.
        app.awaitPlayback { player.duration == 2000L }
        // Pausing keeps the position where each seek leaves it.
        rule.runOnUiThread { player.pause() }

        // A tap at 75% of the strip's width seeks to 0.75 × 2000 = 1500 ms, within 40 ms.
        tag("filmstrip_scrubber").performTouchInput { click(percentOffset(0.75f, 0.5f)) }
        rule.waitForIdle()
        assertEquals(1500.0, player.currentPosition.toDouble(), 40.0)

        // While dragging, the bubble shows a frame.
        tag("filmstrip_scrubber").performTouchInput {
            // The drag starts at 10% and stops at 25% without lifting, so the preview bubble is
            // still showing when it is checked.
            down(percentOffset(0.1f, 0.5f))
            moveTo(percentOffset(0.2f, 0.5f))
            moveTo(percentOffset(0.25f, 0.5f))
        }
        rule.onNode(hasContentDescription("Scrub preview"), useUnmergedTree = true).assertExists()
        // Lifting at 25% seeks to 0.25 × 2000 = 500 ms.
        tag("filmstrip_scrubber").performTouchInput { up() }
        rule.waitForIdle()
        assertEquals(500.0, player.currentPosition.toDouble(), 40.0)
    }
}
