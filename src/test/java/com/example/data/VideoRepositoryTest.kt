/*
 * Drives VideoRepository wired the way GalleryViewModel wires it (the shared AppDatabase's DAO and
 * a VideoImporter on the application context) and checks the rows and private files that result.
 * MediaMetadataRetriever is Robolectric's shadow here, so imported metadata stays at 0.
 */
package com.example.data

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.example.data.db.AppDatabase
import com.example.data.media.VideoImporter
import com.example.data.repository.VideoRepository
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoRepositoryTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The repository is rebuilt in setUp for every test over the shared database.
     */
    private lateinit var repository: VideoRepository

    @Before
    fun setUp() {
        // The database singleton outlives a test, so its rows are cleared off the main thread.
        val database = AppDatabase.getInstance(context)
        runBlocking(Dispatchers.IO) { database.clearAllTables() }
        // Private copies live under filesDir/videos. Deleting that folder keeps the file checks
        // from seeing copies left by other tests.
        File(context.filesDir, "videos").deleteRecursively()
        repository = VideoRepository(database.videoDao(), VideoImporter(context))
    }

    /**
     * Each call copies the resource into the cache again, overwriting the last copy, so a test
     * that deletes the file can still call this afterwards.
     */
    private fun sampleFile(): File {
        val file = File(context.cacheDir, "sample.mp4")
        javaClass.classLoader!!.getResourceAsStream("sample.mp4").use { input ->
            file.outputStream().use { input!!.copyTo(it) }
        }
        return file
    }

    /**
     * Takes the first emission of the rows Flow, which is the table's contents at that moment.
     */
    private fun rows() = runBlocking { repository.allVideos.first() }

    @Test
    fun importingFileUri_storesRowWithSizeAndPrivateCopy() {
        val sample = sampleFile()

        // Passing true here yields a locked row, as the isLocked check below shows.
        val imported = runBlocking { repository.importLocalUris(listOf(Uri.fromFile(sample)), true) }

        val row = rows().single()
        assertEquals(imported.single(), row)
        assertEquals("sample.mp4", row.title)
        assertEquals("video/mp4", row.mimeType)
        // The stored size equals the source file's length, so it comes from the bytes copied, not
        // from the retriever.
        assertEquals(sample.length(), row.fileSizeBytes)
        assertTrue(row.isLocked)
        assertFalse(row.isRemoteUrl)
        // The row plays from a copy inside filesDir, which outlives the original file.
        val copy = File(Uri.parse(row.sourceUri).path!!)
        assertTrue(copy.canonicalPath.startsWith(context.filesDir.canonicalPath))
        // The source is deleted before the comparison, so the copy must hold the resource's exact
        // bytes on its own.
        sample.delete()
        assertArrayEquals(
            javaClass.classLoader!!.getResourceAsStream("sample.mp4")!!.use { it.readBytes() },
            copy.readBytes()
        )
    }

    @Test
    fun unreadableUris_areSkippedWithoutRowsOrFiles() {
        // This file is never written, so opening it fails.
        val missing = Uri.fromFile(File(context.cacheDir, "missing.mp4"))
        // No provider is registered for this authority, so the resolver cannot open it.
        val noProvider = Uri.parse("content://com.example.nothing/video/1")

        // The false argument leaves any rows unlocked.
        val imported = runBlocking { repository.importLocalUris(listOf(missing, noProvider), false) }

        assertTrue(imported.isEmpty())
        assertTrue(rows().isEmpty())
        // listFiles gives null when the folder is missing, and orEmpty treats that as empty, so
        // the check holds whether or not the folder was created.
        assertTrue(File(context.filesDir, "videos").listFiles().orEmpty().isEmpty())
    }

    @Test
    fun remoteUrls_httpAcceptedOtherSchemesRejected() {
        // The surrounding spaces are trimmed, as the stored sourceUri shows. The .m3u8 suffix
        // gives the HLS MIME type, and the last path segment gives the title.
        val hls = runBlocking { repository.importRemoteUrl(" https://cdn.example.com/live/master.m3u8 ", false) }!!
        assertTrue(hls.isRemoteUrl)
        assertEquals("master.m3u8", hls.title)
        assertEquals("application/x-mpegURL", hls.mimeType)
        assertEquals("https://cdn.example.com/live/master.m3u8", hls.sourceUri)

        // Only http and https are accepted. An ftp link or text with no scheme returns null and
        // adds no row, which the single-row check below confirms.
        assertNull(runBlocking { repository.importRemoteUrl("ftp://files.example.com/clip.mp4", false) })
        assertNull(runBlocking { repository.importRemoteUrl("not a url", false) })
        assertEquals(listOf(hls), rows())
    }

    @Test
    fun deleteVideos_removesRowsAndPrivateCopy() {
        val local = runBlocking { repository.importLocalUris(listOf(Uri.fromFile(sampleFile())), false) }.single()
        // A remote row has no private file, so deleting a mixed list removes both rows and only
        // the local copy on disk.
        val remote = runBlocking { repository.importRemoteUrl("http://example.com/a.mp4", false) }!!
        val copy = File(Uri.parse(local.sourceUri).path!!)
        assertTrue(copy.exists())

        runBlocking { repository.deleteVideos(listOf(local.id, remote.id)) }

        assertTrue(rows().isEmpty())
        assertFalse(copy.exists())
    }

    @Test
    fun updateMetadataIfMissing_fillsOnlyUnknownFields() {
        // A remote import starts with its metadata unknown, held as 0.
        val item = runBlocking { repository.importRemoteUrl("https://example.com/v.webm", false) }!!

        // A width and height of 0 count as still unknown, so only the duration is filled.
        runBlocking { repository.updateMetadataIfMissing(item.id, 5000L, 0, 0) }
        rows().single().let {
            assertEquals(5000L, it.durationMs)
            assertEquals(0, it.width)
        }

        // Duration is known now and keeps its value; the still-unknown size is filled.
        runBlocking { repository.updateMetadataIfMissing(item.id, 9000L, 1280, 720) }
        rows().single().let {
            assertEquals(5000L, it.durationMs)
            assertEquals(1280, it.width)
            assertEquals(720, it.height)
        }
    }
}
