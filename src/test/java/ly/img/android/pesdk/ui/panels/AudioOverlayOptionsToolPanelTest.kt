/*
 * Drives the audio overlay options panel in a Robolectric-started editor and checks the shared
 * AudioOverlaySettings and VideoState it changes. Each test sets a video duration and a track,
 * then opens the panel through openPanel. Clicks and touch events go to the real views, and the
 * assertions read the state objects directly.
 */
package ly.img.android.pesdk.ui.panels

import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.attach
import ly.img.android.pesdk.ui.idle
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.startEditor
import ly.img.android.pesdk.ui.waitFor
import ly.img.android.pesdk.ui.widgets.AudioPlayWindowSliderView
import ly.img.android.pesdk.ui.writeWav
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AudioOverlayOptionsToolPanelTest {
  /**
   * JUnit creates a new instance for each test, so every test gets its own editor and state.
   */
  private val activity = startEditor()
  private val overlay = activity.stateHandler[AudioOverlaySettings::class]
  private val videoState = activity.stateHandler[VideoState::class]

  /** Four seconds: two loud, two silent. */
  private val loudThenSilent = AudioTrackAsset("half", AudioSource(activity, Uri.fromFile(
      writeWav(File(activity.cacheDir, "half.wav"), 8000, ShortArray(32000) { if (it < 16000) 20000 else 0 }))))

  /**
   * Attaches the panel, opens it by tool id through the menu state, and idles so the view exists
   * before the container's first child is returned.
   */
  private fun openPanel(): View {
    activity.attach(AudioOverlayOptionsToolPanel(activity.stateHandler))
    activity.stateHandler[UiStateMenu::class].openTool(AudioOverlayOptionsToolPanel.TOOL_ID)
    idle()
    return activity.toolContainer.getChildAt(0)
  }

  @Test
  fun deleteRemovesTheOverlayAndTheToggleStartsAndStopsTheVideo() {
    videoState.durationInNano = 1_000_000_000
    overlay.setAudioAssetSources(arrayOf(loudThenSilent))
    val panelView = openPanel()
    assertEquals(View.VISIBLE, panelView.visibility)
    val options = activity.findViewById<RecyclerView>(R.id.optionList)
    // The view holder is looked up again on each call, so every check reads whichever holder is
    // bound after idling.
    val toggle = { options.findViewHolderForAdapterPosition(2)!!.itemView }

    // The first click starts playback and activates the toggle; the second click reverses both.
    toggle().performClick()
    idle()
    assertTrue(videoState.isPlaying)
    assertTrue(toggle().isActivated)
    toggle().performClick()
    idle()
    assertFalse(videoState.isPlaying)
    assertFalse(toggle().isActivated)

    // Position 0 deletes the overlay and hides the panel as INVISIBLE, not GONE.
    options.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    idle()
    assertNull(overlay.audioOverlay)
    assertEquals(View.INVISIBLE, panelView.visibility)
  }

  @Test
  fun theWaveformFollowsTheAudioAndDraggingMovesTheStartTime() {
    videoState.durationInNano = 1_000_000_000
    // The panel opens before any track is set, so the slider must pick up the later source change
    // itself.
    val slider = (openPanel() as ViewGroup).getChildAt(1) as AudioPlayWindowSliderView
    overlay.setAudioAssetSources(arrayOf(loudThenSilent))
    // Waits until the waveform has real data and no look update still holds the lock.
    waitFor { slider.wavesCache.size > 1 && slider.wavesCache.last() > 0 && !slider.updateLook.isLocked }
    val waves = slider.wavesCache
    // One entry is skipped on each side of the middle, where buckets may mix loud and silent
    // audio.
    assertTrue(waves.take(waves.size / 2 - 1).all { it > 10000 })
    assertTrue(waves.drop(waves.size / 2 + 1).all { it < 10 })

    val start = SystemClock.uptimeMillis()
    slider.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 10f, 5f, 0))
    // An eighth of the width moves the start by 0.5 s ±10 ms, so the full width spans the 4 s
    // track.
    slider.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_MOVE, 10f + slider.width / 8f, 5f, 0))
    assertEquals(500_000_000.0, overlay.startTimeInNano.toDouble(), 1e7)
    // The start clamps at 3 s, which is the 4 s track minus the 1 s video.
    slider.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_MOVE, 10f + slider.width, 5f, 0))
    assertEquals(3_000_000_000L, overlay.startTimeInNano)

    videoState.durationInNano = 100
    slider.updateSource()
    waitFor { slider.wavesCache.size == 1 }
  }
}
