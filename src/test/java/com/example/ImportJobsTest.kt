/*
 * The ways videos come in, as MainActivity wires them: the photo and files pickers' results, the
 * single-file picker inside the player (imported and played at once), and drops of files or links
 * on the gallery and on the player. The pickers' answers are handed back through Robolectric as
 * the system would; content URIs are served by Robolectric's content resolver.
 */
package com.example

import android.app.Activity
import android.content.ClipData
import android.content.ClipDescription
import android.content.Intent
import android.net.Uri
import android.view.DragEvent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import com.example.data.preferences.AppPreferences
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

/**
 * Robolectric runs these on a fixed 360x640 dp xhdpi screen, so the node bounds used by drop and
 * by the sort check come from one known layout.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ImportJobsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Building the harness before the activity exists works because its viewModel and state are
     * getters, looked up on each use.
     */
    private val app = AppHarness(rule)

    /**
     * reset empties Room, clears the PIN and waits until the view model reports an empty library,
     * so each test starts with no videos.
     */
    @Before
    fun setUp() = app.reset()

    /** A content URI whose bytes are the sample clip, as a picker hands it over. */
    private fun contentUri(name: String): Uri = Uri.parse("content://media.test/video/$name").also { uri ->
        shadowOf(app.context.contentResolver).registerInputStream(uri, app.sampleFile(name).inputStream())
    }

    /** Answers the activity's last launched picker with [result]. */
    private fun answerPicker(result: Intent) {
        // This takes the most recent activity started for a result, so the tap that opens a picker
        // must come before this call.
        val started = shadowOf(rule.activity).nextStartedActivityForResult
        // receiveResult matches the answer to the pending request by the intent that was started.
        shadowOf(rule.activity).receiveResult(started.intent, Activity.RESULT_OK, result)
    }

    /**
     * Wraps the URIs in ClipData, the form a multi-select picker returns. The first URI seeds the
     * clip and the rest become extra items, so at least one URI is needed.
     */
    private fun clipOf(vararg uris: Uri) = Intent().apply {
        clipData = ClipData.newRawUri("", uris.first()).also { clip -> uris.drop(1).forEach { clip.addItem(ClipData.Item(it)) } }
    }

    /** Sends a drag that starts, moves over the node tagged [tag], drops [clip] there and ends. */
    private fun drop(tag: String, clip: ClipData) {
        // The drop point is the centre of the tagged node's bounds in the root, so the event lands
        // inside that node's drop target.
        val at = rule.onNodeWithTag(tag).fetchSemanticsNode().boundsInRoot.center
        // Drag events are dispatched to the Compose host view, which is found by its class's
        // simple name; the !! fails the test at once if it is absent.
        val root = app.findView { it.javaClass.simpleName == "AndroidComposeView" }!!
        // The actions come in a real drag's order. DRAG_STARTED lets targets see the
        // ClipDescription, and DRAG_LOCATION puts the pointer over the node.
        listOf(DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED).forEach { action ->
            val event = ReflectionHelpers.callConstructor(DragEvent::class.java)
            // DragEvent has no setters, so the fields are set by reflection. Every event carries
            // the description, but only DROP carries the ClipData itself.
            ReflectionHelpers.setField(event, "mAction", action)
            ReflectionHelpers.setField(event, "mX", at.x)
            ReflectionHelpers.setField(event, "mY", at.y)
            ReflectionHelpers.setField(event, "mClipDescription", clip.description)
            if (action == DragEvent.ACTION_DROP) ReflectionHelpers.setField(event, "mClipData", clip)
            root.dispatchDragEvent(event)
        }
        // waitForIdle lets the composition and the main-looper work queued by the drop run before
        // the caller reads state.
        rule.waitForIdle()
    }


    @Test
    fun pickersImportTheirChoiceAndSkipWhatCantBeRead() {
        // The empty state's photo button launches the picker that answerPicker answers below with
        // two readable content URIs.
        rule.onNodeWithTag("empty_pick_photos").performClick()
        answerPicker(clipOf(contentUri("sea.mp4"), contentUri("sky.mp4")))
        // With two imports the toast gives a count; a single import names the file instead, as the
        // next block shows.
        app.await { app.state.statusToast == "Added 2 videos" }
        assertEquals(listOf("sea.mp4", "sky.mp4"), app.state.videos.map { it.title }.sorted())
        // 3443 is the byte length of the bundled clip, so the stored size comes from the bytes
        // copied through the content resolver.
        assertEquals(3443L, app.state.videos.first().fileSizeBytes)

        rule.onNodeWithTag("gallery_add_button").performClick()
        rule.onNodeWithTag("add_browse_files_button").performClick()
        // gone.mp4 was never registered with the shadow resolver, so it cannot be opened. It is
        // skipped, and only road.mp4 is reported.
        answerPicker(clipOf(Uri.parse("content://media.test/video/gone.mp4"), contentUri("road.mp4")))
        app.await { app.state.statusToast == "Added \"road.mp4\"" }
        app.awaitNode(hasText("road.mp4"))
        // The library holds the two earlier clips plus road.mp4; the unreadable URI added no row.
        assertEquals(3, app.state.totalLibraryCount)

        rule.onNodeWithTag("gallery_add_button").performClick()
        rule.onNodeWithTag("add_browse_files_button").performClick()
        answerPicker(clipOf(Uri.parse("content://media.test/video/gone.mp4")))
        // When no URI in the result can be read, the toast reports the failure instead of a count.
        app.await { app.state.statusToast == "Could not import selected video" }
    }

    @Test
    fun playerImportsAPickedFileAndPlaysIt() {
        val first = app.import("first.mp4").single()
        app.openPlayer(first)

        // The player's add button starts a single-file picker, whose answer carries the URI as
        // data rather than as ClipData.
        rule.onNodeWithTag("player_add").performClick()
        answerPicker(Intent().setData(contentUri("second.mp4")))
        app.awaitNode(hasTestTag("player_title") and hasText("second.mp4"))
        // The picked file becomes the active player video, not just a new row.
        assertEquals(app.state.videos.first { it.title == "second.mp4" }.id, app.state.activePlayerVideoId)
    }

    @Test
    fun dropsOnTheGalleryImportAndOnThePlayerImportAndPlay() {
        // A drop on the gallery imports without opening the player, so no video becomes active.
        drop("gallery_drop_target", ClipData.newRawUri("", contentUri("dropped.mp4")))
        app.await { app.state.statusToast == "Added \"dropped.mp4\"" }
        assertEquals(null, app.state.activePlayerVideoId)

        rule.onNodeWithTag("video_tile_${app.state.videos.single().id}").performClick()
        app.awaitNode(hasTestTag("player_title"))
        // This drop carries a plain-text link rather than a URI. The player saves it as a remote
        // item titled from the last path segment and typed as DASH because of the .mpd suffix.
        drop("player_surface", ClipData(ClipDescription("link", arrayOf("text/plain")), ClipData.Item("https://example.invalid/live/show.mpd")))
        app.awaitNode(hasTestTag("player_title") and hasText("show.mpd"))
        assertEquals("application/dash+xml", app.state.videos.first { it.isRemoteUrl }.mimeType)
    }

    @Test
    fun sortToggleFlipsTheGridAndTheThemeChoiceIsStored() {
        // Importing one clip at a time gives the two videos a known order. By default the newer
        // tile comes first.
        val (old, new) = app.import("old.mp4").single() to app.import("new.mp4").single()
        // Sorting node bounds top first, then left, gives the tiles' reading order on screen
        // rather than their order in the semantics tree.
        fun order() = rule.onAllNodes(hasTestTag("video_tile_${old.id}") or hasTestTag("video_tile_${new.id}"))
            .fetchSemanticsNodes().sortedWith(compareBy({ it.boundsInRoot.top }, { it.boundsInRoot.left }))
            .map { it.config[SemanticsProperties.TestTag] }
        assertEquals(listOf("video_tile_${new.id}", "video_tile_${old.id}"), order())
        rule.onNodeWithTag("gallery_sort_toggle").performClick()
        app.await { order() == listOf("video_tile_${old.id}", "video_tile_${new.id}") }

        // isDarkTheme may be null; `!= true` treats null like light, so one tap is expected to
        // store the dark choice.
        val dark = app.state.isDarkTheme != true
        rule.onNodeWithTag("gallery_theme_toggle").performClick()
        // This reads the DataStore itself rather than the UI state, so the check passes only once
        // the choice is persisted.
        app.await { runBlocking { AppPreferences(app.context).isDarkMode.first() } == dark }
    }
}
