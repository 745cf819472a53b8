/*
 * The full-screen player for the active video. It owns one ExoPlayer for as long as it is shown,
 * drawn by a PlayerView whose own controller is off, and joins the player parts of this package
 * around it. startPlayback loads each video the screen is given, VideoPlayerListener copies the
 * player's events into state, and the position is saved when the video changes, when the activity
 * pauses and when the screen leaves, where PlayerExitEffect also puts back the window and releases
 * the player. Taps, vertical drags and drops on the video go to their detectors. The controls, the
 * speed and volume menus, the touch lock and the details sheet are drawn over the video; in
 * picture-in-picture mode the video is shown alone.
 */
package com.example.ui.player

import android.app.PictureInPictureParams
import android.content.Context
import android.media.AudioManager
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.draganddrop.dragAndDropTarget
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.VolumeUp
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Fullscreen
import androidx.compose.material.icons.outlined.FullscreenExit
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.LightMode
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.PictureInPictureAlt
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.example.data.model.VideoItem
import com.example.ui.components.LiquidGlassCapsule
import com.example.ui.components.LiquidGlassIconButton
import com.example.ui.components.LiquidGlassSurface
import com.example.ui.theme.LocalGlassTokens
import com.example.ui.theme.tabularTimestampStyle
import kotlin.math.roundToInt

/** The speeds the speed menu offers, slowest first. */
private val playbackSpeeds = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)

/**
 * Plays [video], which is item [queueIndex] of the [totalInQueue] videos the player steps through.
 * Every change of playback, queue or library is passed up through the callbacks; the screen keeps
 * only what it shows.
 */
// dragAndDropTarget is still an experimental foundation API.
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun VideoPlayerScreen(
    video: VideoItem,
    queueIndex: Int,
    totalInQueue: Int,
    isInPipMode: Boolean,
    requirePinToOpen: Boolean,
    isPinConfigured: Boolean,
    onSavePlaybackPosition: (String, Long) -> Unit,
    onUpdateVideoMetadata: (String, Long, Int, Int) -> Unit,
    loadFilmstripFrames: suspend (VideoItem) -> List<String>,
    onPlayPrevious: () -> Unit,
    onPlayNext: () -> Unit,
    onToggleFavorite: () -> Unit,
    onToggleLock: () -> Unit,
    onDeleteActive: () -> Unit,
    onLaunchPhotosPicker: () -> Unit,
    onImportLocalVideos: (List<Uri>) -> Unit,
    onImportRemoteUrl: (String) -> Unit,
    onAuthorizePinAndRun: (() -> Unit) -> Unit,
    onClose: () -> Unit,
) {
    // Read once per composition and handed to the platform calls below, such as the volume stream,
    // the window, orientation and picture-in-picture.
    val context = LocalContext.current
    // The screen has to be hosted directly by a ComponentActivity: a context of any other type
    // makes this cast throw a ClassCastException before anything is drawn.
    val activity = context as ComponentActivity
    val lifecycleOwner = LocalLifecycleOwner.current
    val tokens = LocalGlassTokens.current
    val scope = rememberCoroutineScope()
    // Remembered once, so the taps on the volume button, the slider and the drag detector all
    // share one AudioManager for the music stream.
    val audioManager = remember { context.getSystemService(Context.AUDIO_SERVICE) as AudioManager }
    // One player for the whole life of the screen; moving through the queue loads the next video
    // into the same player.
    val exoPlayer = remember { ExoPlayer.Builder(context).build() }

    // The parts of this package take MutableState holders, so the state is kept as holders.
    val isPlaying = remember { mutableStateOf(false) }
    // Written by VideoPlayerListener; while true a spinner is drawn over the centre of the video,
    // in picture-in-picture as well.
    val isBuffering = remember { mutableStateOf(false) }
    // Advanced by pollPlaybackPosition and also set straight from the scrubber's seek callback, so
    // the thumb moves to the target before the next poll.
    val currentPositionMs = remember { mutableLongStateOf(0L) }
    // Zero until it is seeded from the stored item or reported by the listener; the scrubber gets
    // it alongside the position.
    val durationMs = remember { mutableLongStateOf(0L) }
    val videoWidth = remember { mutableIntStateOf(0) }
    val videoHeight = remember { mutableIntStateOf(0) }
    // Starts empty and is filled by startPlayback for each video, so the scrubber draws no frames
    // until loadFilmstripFrames returns.
    val filmstripFrames = remember { mutableStateOf(emptyList<String>()) }
    // True only between the scrubber's onSeekStart and onSeekEnd; the poller and the controls
    // timer both read it.
    val isScrubbing = remember { mutableStateOf(false) }
    val controlsVisible = remember { mutableStateOf(true) }
    // While true the controls, the menus and Back are all ignored, and only the hold-to-unlock
    // capsule takes input.
    val isTouchLocked = remember { mutableStateOf(false) }
    val showHoldToUnlockHint = remember { mutableStateOf(false) }
    // Used by the circular indicator as a fraction of a full hold; 0 means no hold is running,
    // which also picks the capsule's plain tint.
    val holdProgress = remember { mutableFloatStateOf(0f) }
    val seekFeedbackText = remember { mutableStateOf<String?>(null) }
    // Null when no HUD is shown; otherwise it names which of brightness or volume the vertical
    // drag is changing.
    val activeHud = remember { mutableStateOf<GestureHudType?>(null) }
    // A 0 to 1 fraction; the HUD prints it as a rounded percent.
    val hudPercent = remember { mutableFloatStateOf(0f) }
    val showSpeedMenu = remember { mutableStateOf(false) }
    val showVolumeMenu = remember { mutableStateOf(false) }
    val showDetailsSheet = remember { mutableStateOf(false) }
    // Holds one of the values in playbackSpeeds, which lets the menu find the current one by exact
    // equality.
    val playbackSpeed = remember { mutableFloatStateOf(1f) }
    // Fraction of the music stream's maximum volume, matching the Slider's default 0 to 1 range.
    val volumeFraction = remember { mutableFloatStateOf(0f) }
    val aspectMode = remember { mutableStateOf(VideoAspectMode.FIT) }
    val isFullscreenLandscape = remember { mutableStateOf(false) }
    // Set by the drop target while something is dragged over the video, which draws the tinted
    // hint overlay.
    val isDragOver = remember { mutableStateOf(false) }
    // Read when the screen leaves, by which time the queue may have moved past the first video.
    val currentVideo by rememberUpdatedState(video)

    // Declared first so it is disposed last, after the effects below have used the player.
    DisposableEffect(exoPlayer) {
        // Read when the effect first runs, before the orientation lock or the system-bar changes
        // below take effect, so the exit puts back the state the screen was opened with.
        val originalOrientation = activity.requestedOrientation
        // The window's brightness override as it was on entry; the platform uses -1 for "follow
        // the system", and that value is kept as it is.
        val originalBrightness = activity.window.attributes.screenBrightness
        // Runs once, when the screen leaves the composition, because exoPlayer is remembered and
        // never changes.
        onDispose {
            // Built at dispose time so the position saved is that of the video shown last.
            PlayerExitEffect(
                activity = activity,
                originalOrientation = originalOrientation,
                window = activity.window,
                originalBrightness = originalBrightness,
                onSavePosition = onSavePlaybackPosition,
                video = currentVideo,
                exoPlayer = exoPlayer
            ).dispose()
        }
    }

    // A new listener for each video, so metadata is reported under the id of the video playing,
    // and the position of the video left behind is saved when the queue moves on.
    DisposableEffect(exoPlayer, video.id) {
        // Seeded from the stored item so the listener never pairs one video's size with another's
        // duration.
        durationMs.longValue = video.durationMs
        // Width and height are reset with the duration so the HUD and layout never show the
        // previous video's size while the new one loads.
        videoWidth.intValue = video.width
        videoHeight.intValue = video.height
        // Bound to this video, so metadata it reports goes to onUpdateVideoMetadata under this
        // video's id even after the player has moved on.
        val listener = VideoPlayerListener(
            isPlayingState = isPlaying,
            exoPlayer = exoPlayer,
            onDiscoveredMetadata = onUpdateVideoMetadata,
            video = video,
            isBufferingState = isBuffering,
            durationMsState = durationMs,
            videoWidthState = videoWidth,
            videoHeightState = videoHeight
        )
        // Attached before the effect result is returned, so it sees the events of the load started
        // by the LaunchedEffect below.
        exoPlayer.addListener(listener)
        // Returned as this effect's result, so its dispose runs when the video id changes or the
        // screen leaves, with this video as the one whose position is saved.
        PlayerListenerEffect(exoPlayer, listener, onSavePlaybackPosition, video)
    }

    // Runs after the disposals above, so the video left behind has saved its position before the
    // next one is loaded. The frame load is a child of this effect and stops when the video changes.
    LaunchedEffect(exoPlayer, video.id) {
        // The effect's own scope is passed in, so any work startPlayback launches on it is
        // cancelled together with this effect.
        startPlayback(video, exoPlayer, this, filmstripFrames, loadFilmstripFrames)
    }

    // Saves the position when the activity pauses.
    DisposableEffect(lifecycleOwner, video.id) {
        // Captures this video, which is why the effect is keyed on video.id: a new observer
        // reports under the new id after each change of video.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE) onSavePlaybackPosition(video.id, exoPlayer.currentPosition)
        }
        // Registered here; LifecycleObserverEffect is returned as the result, whose dispose runs
        // when the owner or the video id changes.
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverEffect(lifecycleOwner, observer)
    }

    // Keyed only on the player, so a single polling loop runs for the whole screen and keeps going
    // across changes of video.
    LaunchedEffect(exoPlayer) {
        // The scrubbing flag is passed in along with the position and duration holders it updates.
        pollPlaybackPosition(exoPlayer, isScrubbing, currentPositionMs, durationMs)
    }

    // Each key change cancels the running wait and starts a new one, so any change of these
    // states, a seek included, restarts the 3.5 second countdown.
    LaunchedEffect(
        controlsVisible.value,
        isPlaying.value,
        isTouchLocked.value,
        isScrubbing.value,
        showSpeedMenu.value,
        showVolumeMenu.value,
        showDetailsSheet.value
    ) {
        // Gets the holders themselves rather than their values, so the wait reads the current
        // state when it ends.
        hideControlsAfterDelay(
            controlsVisible,
            isPlaying,
            isTouchLocked,
            showSpeedMenu,
            showVolumeMenu,
            showDetailsSheet
        )
    }

    // Keyed on whether a hold is running, so releasing a hold early starts the hint's wait again.
    LaunchedEffect(showHoldToUnlockHint.value, holdProgress.floatValue == 0f) {
        // Gets both holders, so the wait sees the progress as it is when the wait ends.
        hideHoldToUnlockHint(showHoldToUnlockHint, holdProgress)
    }

    // A new text starts a new wait, so a second seek shown quickly after the first keeps the
    // feedback up for the full time.
    LaunchedEffect(seekFeedbackText.value) {
        // Setting the text to null ends the effect's work until the next seek gives it a new
        // value.
        clearSeekFeedbackAfterDelay(seekFeedbackText)
    }

    // Every drag step changes the percent, so the HUD stays up while the finger moves.
    LaunchedEffect(activeHud.value, hudPercent.floatValue) {
        // The holder itself is passed, so the HUD can be cleared once the key stops changing.
        clearActiveHudAfterDelay(activeHud)
    }

    // Runs on each toggle of fullscreen, including the first composition with false.
    LaunchedEffect(isFullscreenLandscape.value) {
        // The original orientation is put back by the exit effect, not here.
        applyOrientationLock(activity, isFullscreenLandscape)
    }

    // The bar state depends on all four keys, so a change to any one of them reapplies it.
    LaunchedEffect(isInPipMode, isFullscreenLandscape.value, isTouchLocked.value, controlsVisible.value) {
        // Given plain values, read at launch; a later change of any key launches a fresh call.
        applySystemBars(
            activity = activity,
            isInPictureInPictureMode = isInPipMode,
            isFullscreenLandscape = isFullscreenLandscape.value,
            isTouchLocked = isTouchLocked.value,
            controlsVisible = controlsVisible.value
        )
    }

    // Back closes the player; while touch is locked it is taken and ignored like every other touch.
    BackHandler {
        // The handler is always enabled, so Back is consumed even while locked rather than passed
        // to the activity.
        if (!isTouchLocked.value) onClose()
    }

    // Remembered without keys, so it keeps the holders and the two import callbacks from the first
    // composition for the life of the screen.
    val dropTarget = remember {
        // Gets the lock holder, so drops can read it while touch is locked.
        VideoDropTarget(activity, isTouchLocked, isDragOver, onImportLocalVideos, onImportRemoteUrl)
    }

    // Unlocks at the end of a full hold, or after the PIN when the player asks for one.
    val unlockTouch = {
        val unlock = {
            isTouchLocked.value = false
            showHoldToUnlockHint.value = false
            controlsVisible.value = true
        }
        if (requirePinToOpen && isPinConfigured) onAuthorizePinAndRun(unlock) else unlock()
    }

    // Black fills the space around a letterboxed or 16:9 frame, so it is drawn behind everything.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        // The surface takes the taps, drags and drops; in picture-in-picture it only shows video.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .testTag("player_surface")
                .then(
                    if (isInPipMode) Modifier else Modifier
                        .dragAndDropTarget(shouldStartDragAndDrop = { true }, target = dropTarget)
                        .pointerInput(exoPlayer) {
                            // Keyed on the player alone: the detector gets the holders, not their
                            // values, so it keeps running as they change.
                            detectPlayerTaps(
                                exoPlayer,
                                isTouchLocked,
                                showHoldToUnlockHint,
                                seekFeedbackText,
                                showSpeedMenu,
                                showVolumeMenu,
                                controlsVisible
                            )
                        }
                        // The drag detector reads the lock once, so it restarts when the lock
                        // changes.
                        .pointerInput(isTouchLocked.value) {
                            // Brightness goes through the activity's window and volume through the
                            // shared AudioManager; both report progress through the HUD holders.
                            detectBrightnessVolumeDrag(isTouchLocked, activity, audioManager, activeHud, hudPercent)
                        }
                ),
            contentAlignment = Alignment.Center
        ) {
            // 16:9 stretches the picture into a 16:9 frame; Fit letterboxes it and Fill crops it.
            AndroidView(
                factory = { viewContext ->
                    PlayerView(viewContext).apply {
                        // Turning off the view's controller leaves the Compose controls drawn over
                        // it as the only controls.
                        useController = false
                        // Set once when the view is created, since the player never changes for
                        // this screen.
                        player = exoPlayer
                    }
                },
                update = { view ->
                    view.resizeMode = when (aspectMode.value) {
                        // update runs again whenever aspectMode changes, because it reads that
                        // state.
                        VideoAspectMode.FIT -> AspectRatioFrameLayout.RESIZE_MODE_FIT
                        VideoAspectMode.FILL -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                        // RESIZE_MODE_FILL stretches the picture to the 16:9 frame given by the
                        // modifier below.
                        VideoAspectMode.RATIO_16_9 -> AspectRatioFrameLayout.RESIZE_MODE_FILL
                    }
                },
                modifier = if (aspectMode.value == VideoAspectMode.RATIO_16_9) {
                    // The frame takes the full width and a height of width times 9/16, for example
                    // 1080 px wide gives about 608 px high, centred by the Box.
                    Modifier
                        .fillMaxWidth()
                        .aspectRatio(16f / 9f)
                } else {
                    // Fit and Fill use the whole screen and leave the scaling to the view's resize
                    // mode.
                    Modifier.fillMaxSize()
                }
            )

            // Sits in the centre of the surface Box, over the video.
            if (isBuffering.value) {
                CircularProgressIndicator(color = Color.White)
            }

            if (!isInPipMode) {
                // Drawn centred over the video until the clear effect sets the text back to null.
                seekFeedbackText.value?.let { text ->
                    LiquidGlassCapsule(elevated = true) {
                        Text(text = text, color = tokens.textPrimary, style = MaterialTheme.typography.titleMedium)
                    }
                }

                // Placed below the top bar, with a 72 dp gap under the safe drawing area.
                activeHud.value?.let { hud ->
                    LiquidGlassCapsule(
                        elevated = true,
                        modifier = Modifier
                            .align(Alignment.TopCenter)
                            .safeDrawingPadding()
                            .padding(top = 72.dp)
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(
                                imageVector = if (hud == GestureHudType.BRIGHTNESS) Icons.Outlined.LightMode else Icons.AutoMirrored.Outlined.VolumeUp,
                                contentDescription = null,
                                tint = tokens.textPrimary,
                                modifier = Modifier.size(18.dp)
                            )
                            Spacer(Modifier.width(8.dp))
                            // The fraction is scaled and rounded, for example 0.437 gives 43.7 and
                            // is shown as "44%".
                            Text(
                                text = "${(hudPercent.floatValue * 100).roundToInt()}%",
                                color = tokens.textPrimary,
                                style = tabularTimestampStyle
                            )
                        }
                    }
                }

                // Only drawn while a drag hovers, and never in picture-in-picture, where the drop
                // target is not attached.
                if (isDragOver.value) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(tokens.accentBlue.copy(alpha = 0.28f)),
                        contentAlignment = Alignment.Center,
                        content = dropVideoHintContent
                    )
                }
            }
        }

        if (!isInPipMode) {
            // Locking hides the controls without changing controlsVisible, so they come back as
            // they were after an unlock that sets it to true.
            AnimatedVisibility(
                visible = controlsVisible.value && !isTouchLocked.value,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // safeDrawingPadding keeps the bars clear of cutouts and system bars when those
                // are shown.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .safeDrawingPadding()
                        .padding(16.dp)
                ) {
                    // Top bar: close, title and place in the queue, picture-in-picture, details
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .align(Alignment.TopCenter),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Close goes straight to onClose; it is not reachable while locked,
                        // because the controls are hidden.
                        LiquidGlassIconButton(
                            icon = Icons.Outlined.Close,
                            contentDescription = "Close Player",
                            onClick = onClose,
                            modifier = Modifier.testTag("player_close")
                        )
                        // The weight lets the title take the space left between the buttons and
                        // cut off with an ellipsis.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = video.title,
                                color = Color.White,
                                style = MaterialTheme.typography.titleMedium,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.testTag("player_title")
                            )
                            // queueIndex counts from 0, so the first of 5 videos shows "1 of 5".
                            Text(
                                text = "${queueIndex + 1} of $totalInQueue",
                                color = Color.White.copy(alpha = 0.72f),
                                style = tabularTimestampStyle,
                                modifier = Modifier.testTag("player_queue_position")
                            )
                        }
                        // Built with default params, so the platform picks the window's aspect
                        // ratio.
                        LiquidGlassIconButton(
                            icon = Icons.Outlined.PictureInPictureAlt,
                            contentDescription = "Picture in Picture",
                            onClick = { activity.enterPictureInPictureMode(PictureInPictureParams.Builder().build()) },
                            modifier = Modifier.testTag("player_pip")
                        )
                        // Opens the sheet drawn at the end of this Box; while it is open the
                        // controls timer is keyed on it.
                        LiquidGlassIconButton(
                            icon = Icons.Outlined.Info,
                            contentDescription = "Video Details",
                            onClick = { showDetailsSheet.value = true },
                            modifier = Modifier.testTag("player_details")
                        )
                    }

                    // Bottom panel: the open menu, the scrubber, playback and screen controls
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .align(Alignment.BottomCenter),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Only one of the two menus is open at a time, since each toggle closes
                        // the other.
                        if (showSpeedMenu.value) {
                            LiquidGlassSurface(
                                modifier = Modifier.align(Alignment.End),
                                shape = RoundedCornerShape(20.dp),
                                elevated = true,
                                contentPadding = PaddingValues(vertical = 6.dp)
                            ) {
                                Column {
                                    // The highlighted row is the one equal to playbackSpeed, and
                                    // that value always comes from this same list.
                                    playbackSpeeds.forEach { speed ->
                                        Text(
                                            text = speedLabel(speed),
                                            color = if (speed == playbackSpeed.floatValue) tokens.accentBlue else tokens.textPrimary,
                                            style = MaterialTheme.typography.labelLarge,
                                            modifier = Modifier
                                                .testTag("player_speed_${speedLabel(speed)}")
                                                .pointerInput(speed) {
                                                    // The detector sets the player's speed and the
                                                    // holder and closes the menu.
                                                    setPlaybackSpeedOnTap(speed, exoPlayer, playbackSpeed, showSpeedMenu)
                                                }
                                                .padding(horizontal = 20.dp, vertical = 8.dp)
                                        )
                                    }
                                }
                            }
                        }

                        // The slider writes the stream directly: with a maximum of 15, a fraction
                        // of 0.5 gives 7.5, rounded to 8; coerceAtLeast(1) keeps the scale above
                        // zero.
                        if (showVolumeMenu.value) {
                            LiquidGlassSurface(
                                modifier = Modifier.align(Alignment.End),
                                shape = RoundedCornerShape(20.dp),
                                elevated = true,
                                contentPadding = PaddingValues(horizontal = 14.dp, vertical = 4.dp)
                            ) {
                                // The slider sets the same music stream volume that right-half drags
                                // change.
                                Slider(
                                    value = volumeFraction.floatValue,
                                    onValueChange = { fraction ->
                                        volumeFraction.floatValue = fraction
                                        val maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).coerceAtLeast(1)
                                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (fraction * maxVol).roundToInt(), 0)
                                    },
                                    modifier = Modifier
                                        .width(200.dp)
                                        .testTag("player_volume_slider")
                                )
                            }
                        }

                        // Keeps isScrubbing true from seek start to seek end, so the poller and
                        // the controls timer can hold back while the finger is down.
                        FilmstripScrubber(
                            currentPositionMs = currentPositionMs.longValue,
                            durationMs = durationMs.longValue,
                            filmstripFrames = filmstripFrames.value,
                            onSeekStart = { isScrubbing.value = true },
                            onSeekTo = { positionMs ->
                                currentPositionMs.longValue = positionMs
                                exoPlayer.seekTo(positionMs)
                            },
                            onSeekEnd = { isScrubbing.value = false }
                        )

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(18.dp, Alignment.CenterHorizontally),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Moving through the queue only calls back; the parent supplies a new
                            // video, and the effects keyed on video.id reload the player.
                            LiquidGlassIconButton(
                                icon = Icons.Filled.SkipPrevious,
                                contentDescription = "Previous Video",
                                onClick = onPlayPrevious,
                                modifier = Modifier.testTag("player_prev")
                            )
                            // The click checks exoPlayer.isPlaying directly, not the state holder,
                            // so it acts on the player's own state at that moment.
                            LiquidGlassIconButton(
                                icon = if (isPlaying.value) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                                contentDescription = if (isPlaying.value) "Pause" else "Play",
                                onClick = {
                                    if (exoPlayer.isPlaying) exoPlayer.pause()
                                    else {
                                        // At the end, playWhenReady is still true: Play starts over.
                                        if (exoPlayer.playbackState == Player.STATE_ENDED) exoPlayer.seekTo(0)
                                        // Also resumes after a pause at the point reached, since
                                        // the seek runs only in STATE_ENDED.
                                        exoPlayer.play()
                                    }
                                },
                                size = 58.dp,
                                iconSize = 28.dp,
                                elevated = true,
                                modifier = Modifier.testTag("player_play_pause")
                            )
                            LiquidGlassIconButton(
                                icon = Icons.Filled.SkipNext,
                                contentDescription = "Next Video",
                                onClick = onPlayNext,
                                modifier = Modifier.testTag("player_next")
                            )
                        }

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Opening one menu closes the other, so at most one is open.
                            LiquidGlassCapsule(
                                modifier = Modifier.testTag("player_speed"),
                                tintColor = if (showSpeedMenu.value) tokens.accentBlue else null,
                                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 10.dp),
                                onClick = {
                                    showSpeedMenu.value = !showSpeedMenu.value
                                    showVolumeMenu.value = false
                                }
                            ) {
                                // Shows the current speed, for example "1x" or "1.25x".
                                Text(
                                    text = speedLabel(playbackSpeed.floatValue),
                                    color = tokens.textPrimary,
                                    style = MaterialTheme.typography.labelMedium,
                                    modifier = Modifier.align(Alignment.Center)
                                )
                            }
                            // Opening seeds the slider from the stream: a volume of 10 out of 15
                            // gives 0.667, and a reported maximum of 0 is lifted to 1.
                            LiquidGlassIconButton(
                                icon = Icons.AutoMirrored.Outlined.VolumeUp,
                                contentDescription = "Volume",
                                onClick = {
                                    // Seeded from the stream each time it opens, since drags and
                                    // the system keys change it too.
                                    val maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).coerceAtLeast(1)
                                    volumeFraction.floatValue = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() / maxVol
                                    showVolumeMenu.value = !showVolumeMenu.value
                                    showSpeedMenu.value = false
                                },
                                size = 40.dp,
                                active = showVolumeMenu.value,
                                modifier = Modifier.testTag("player_volume")
                            )
                            // Steps through Fit, Fill and 16:9 in turn.
                            LiquidGlassCapsule(
                                modifier = Modifier.testTag("player_aspect"),
                                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 10.dp),
                                onClick = {
                                    val modes = VideoAspectMode.entries
                                    aspectMode.value = modes[(aspectMode.value.ordinal + 1) % modes.size]
                                }
                            ) {
                                // Wraps past the end, since the mapping above has three modes:
                                // from the last one, (2 + 1) % 3 gives 0, the first.
                                Text(
                                    text = aspectMode.value.label,
                                    color = tokens.textPrimary,
                                    style = MaterialTheme.typography.labelMedium,
                                    modifier = Modifier.align(Alignment.Center)
                                )
                            }
                            // Only flips the flag; the orientation and system-bar effects keyed on
                            // it do the work.
                            LiquidGlassIconButton(
                                icon = if (isFullscreenLandscape.value) Icons.Outlined.FullscreenExit else Icons.Outlined.Fullscreen,
                                contentDescription = if (isFullscreenLandscape.value) "Exit Fullscreen" else "Fullscreen",
                                onClick = { isFullscreenLandscape.value = !isFullscreenLandscape.value },
                                size = 40.dp,
                                active = isFullscreenLandscape.value,
                                modifier = Modifier.testTag("player_fullscreen")
                            )
                            // Closes both menus and shows the hold hint, so the user sees how to
                            // unlock; the hint effect then hides it after its wait.
                            LiquidGlassIconButton(
                                icon = Icons.Outlined.Lock,
                                contentDescription = "Lock Touch",
                                onClick = {
                                    isTouchLocked.value = true
                                    showSpeedMenu.value = false
                                    showVolumeMenu.value = false
                                    showHoldToUnlockHint.value = true
                                },
                                size = 40.dp,
                                modifier = Modifier.testTag("player_lock")
                            )
                            // The picker result comes back through the parent, not through this
                            // screen.
                            LiquidGlassIconButton(
                                icon = Icons.Outlined.Add,
                                contentDescription = "Add Video",
                                onClick = onLaunchPhotosPicker,
                                size = 40.dp,
                                modifier = Modifier.testTag("player_add")
                            )
                        }
                    }
                }
            }

            // While locked, a tap on the video brings up this target; holding it for the full
            // time unlocks.
            AnimatedVisibility(
                visible = isTouchLocked.value && showHoldToUnlockHint.value,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .safeDrawingPadding()
                    .padding(bottom = 40.dp),
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // The accent tint shows while a hold is in progress, that is, while the progress
                // is above 0.
                LiquidGlassCapsule(
                    elevated = true,
                    tintColor = if (holdProgress.floatValue > 0f) tokens.accentBlue else null,
                    modifier = Modifier
                        .testTag("player_hold_to_unlock")
                        // Restarted when the PIN settings change, so the unlock sees the current ones.
                        .pointerInput(requirePinToOpen, isPinConfigured) {
                            // Each new press starts a fresh gesture, so a hold released early can
                            // be tried again at once.
                            awaitEachGesture {
                                // The screen's coroutine scope is passed in, and progress flows
                                // back through holdProgress, which also drives the indicator and
                                // the hint's timer.
                                holdToUnlockGesture(
                                    scope = scope,
                                    onProgressChange = { holdProgress.floatValue = it },
                                    onUnlockTriggered = unlockTouch
                                )
                            }
                        }
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Draws holdProgress as a fraction of a full circle, from empty at 0 to
                        // full at 1.
                        CircularProgressIndicator(
                            progress = { holdProgress.floatValue },
                            color = tokens.textPrimary,
                            trackColor = tokens.textPrimary.copy(alpha = 0.2f),
                            strokeWidth = 2.5.dp,
                            modifier = Modifier.size(20.dp)
                        )
                        Spacer(Modifier.width(10.dp))
                        Text(
                            text = "Hold to unlock",
                            color = tokens.textPrimary,
                            style = MaterialTheme.typography.labelLarge
                        )
                    }
                }
            }

            // Drawn over everything else in this Box, and only outside picture-in-picture, like
            // the rest of the controls.
            if (showDetailsSheet.value) {
                VideoDetailsSheet(
                    video = video,
                    onToggleFavorite = onToggleFavorite,
                    onToggleLocked = onToggleLock,
                    onDelete = onDeleteActive,
                    onDismiss = { showDetailsSheet.value = false }
                )
            }
        }
    }
}

/** Whole speeds drop the decimal, for example 1f gives "1x" and 1.25f gives "1.25x". */
private fun speedLabel(speed: Float): String =
    if (speed % 1f == 0f) "${speed.toInt()}x" else "${speed}x"
