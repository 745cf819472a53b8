/*
 * What the UI tests share: a clean start (the Room database and the DataStore outlive a test in
 * Robolectric's JVM), waits that let Room, DataStore and the main looper answer, and copies of the
 * bundled sample clip (src/test/resources/sample.mp4: 160x90, 2 s) imported the way a picker
 * result is.
 */
package com.example

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.example.data.db.AppDatabase
import com.example.data.model.VideoItem
import com.example.data.preferences.AppPreferences
import com.example.ui.viewmodel.GalleryUiState
import com.example.ui.viewmodel.GalleryViewModel
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowLooper

class AppHarness(private val rule: AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>) {
    val context: Context = ApplicationProvider.getApplicationContext()
    val viewModel: GalleryViewModel get() = ViewModelProvider(rule.activity)[GalleryViewModel::class.java]
    val state: GalleryUiState get() = viewModel.uiState.value

    /** Empties the library and removes the PIN (which also turns the player switch off). */
    fun reset() {
        runBlocking(Dispatchers.IO) {
            AppDatabase.getInstance(context).clearAllTables()
            AppPreferences(context).clearPin()
        }
        await { state.videos.isEmpty() && !state.hasPinConfigured }
    }

    /** rule.waitUntil alone doesn't run the main looper's queue, where the view model answers. */
    fun await(condition: () -> Boolean) = rule.waitUntil(10_000) { rule.waitForIdle(); condition() }

    /** Runs the main looper's clock on, so ExoPlayer plays and reports, until [condition] holds. */
    fun awaitPlayback(condition: () -> Boolean) =
        rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); condition() }

    fun awaitNode(matcher: SemanticsMatcher) =
        rule.waitUntil(10_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    fun awaitGone(matcher: SemanticsMatcher) =
        rule.waitUntil(10_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isEmpty() }

    fun sampleFile(name: String): File = File(context.cacheDir, name).also { file ->
        javaClass.classLoader!!.getResourceAsStream("sample.mp4")!!.use { input -> file.outputStream().use { input.copyTo(it) } }
    }

    /** Imports copies of the sample clip under [names] and waits until their tiles show. */
    fun import(vararg names: String): List<VideoItem> {
        viewModel.importLocalUris(names.map { Uri.fromFile(sampleFile(it)) })
        await { names.all { name -> state.videos.any { it.title == name } } }
        return names.map { name -> state.videos.first { it.title == name } }
            .onEach { awaitNode(hasTestTag("video_tile_${it.id}")) }
    }

    /** Taps the video's gallery tile and waits until the player shows its title. */
    fun openPlayer(video: VideoItem) {
        rule.onNodeWithTag("video_tile_${video.id}").performClick()
        awaitNode(hasTestTag("player_title") and hasText(video.title))
    }

    /** The first view in the window, depth first, that [matches]. */
    fun findView(view: View = rule.activity.window.decorView, matches: (View) -> Boolean): View? = when {
        matches(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findView(view.getChildAt(it), matches) }
        else -> null
    }
}
