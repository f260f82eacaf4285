/*
 * Draws the audio overlay's waveform so the whole track fills the view's width, a band as long as
 * the video starting at the overlay's start time, and a red line at the play position. Time maps
 * to x through nanosecondsPerPixel. updateSource sets the source, its duration and its PCM data,
 * then passes this view to a WaveFormUpdateRunnable, which can reach the internal volatile fields.
 * Dragging changes the start time in the shared AudioOverlaySettings.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import java.util.concurrent.locks.ReentrantLock
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.ui.activity.ImgLyContext
import ly.img.android.pesdk.utils.PCMAudioData

/**
 * The audio overlay's waveform across the view's width, with the window of the video's length at
 * the overlay's start time and the play position in it. Dragging moves the window.
 */
class AudioPlayWindowSliderView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
  /**
   * Throws ClassCastException unless the context is an ImgLyContext.
   */
  private val stateHandler = (context as ImgLyContext).stateHandler
  private val audioOverlay = stateHandler[AudioOverlaySettings::class]
  internal val videoState = stateHandler[VideoState::class]
  internal val trimSettings = stateHandler[TrimSettings::class]

  internal val updateLook = ReentrantLock()
  @Volatile internal var pcmAudioData: PCMAudioData? = null
  @Volatile internal var audioSource: AudioSource? = null
  /**
   * Starts with one zero sample, drawn as a bar of zero height.
   */
  @Volatile internal var wavesCache = ShortArray(1)
  @Volatile internal var isAttached = false
  @Volatile internal var waveSampleRatePerNanosecond = 0.0
  /**
   * Divisor for bar heights; starting at 1 avoids dividing by zero.
   */
  @Volatile internal var maxSampleLoudness = 1
  internal val uiDensity = resources.displayMetrics.density
  private var audioDuration = 0L
  private var dragStart = 0f to 0L
  private val paint = Paint()

  /**
   * Width is clamped to 1 before layout. 10 s of audio over 1000 px gives 10,000,000 ns per pixel.
   */
  internal val nanosecondsPerPixel: Double
    get() = audioDuration.toDouble() / width.coerceAtLeast(1)

  /** Loads the overlay's audio and builds its waveform off the main thread. */
  fun updateSource() {
    audioSource = audioOverlay.audioOverlay?.audioSource
    audioDuration = audioSource?.fetchFormatInfo()?.durationInNanoseconds ?: 0
    pcmAudioData = audioSource?.createPCMAudioData()
    // Called only after the duration and PCM data are set, since the runnable receives this view.
    WaveFormUpdateRunnable("AudioPlayWindowSliderView.waveform", this).invoke()
  }

  fun updateView() = postInvalidate()

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    isAttached = true
    stateHandler.registerListener(this)
  }

  override fun onDetachedFromWindow() {
    stateHandler.unregisterListener(this)
    isAttached = false
    super.onDetachedFromWindow()
  }

  override fun onDraw(canvas: Canvas) {
    // Without audio nothing is drawn, which also avoids dividing by a zero nanosecondsPerPixel
    // next.
    if (audioDuration <= 0) return
    val pixelPerNano = 1 / nanosecondsPerPixel
    val barWidth = sampleWidthInDP * uiDensity
    paint.color = Color.GRAY
    // A sample's index divided by samples per nanosecond gives its time. For example, index 5 at
    // 1e-8 samples per ns is 0.5 s, which at 10,000,000 ns per pixel is x = 50.
    wavesCache.forEachIndexed { index, sample ->
      val x = (index / waveSampleRatePerNanosecond * pixelPerNano).toFloat()
      val barHeight = height * sample / maxSampleLoudness.toFloat()
      // Bars are centred vertically and are 80% of the bar step wide, which leaves gaps between
      // them.
      canvas.drawRect(x, (height - barHeight) / 2, x + barWidth * 0.8f, (height + barHeight) / 2, paint)
    }
    val windowStart = (audioOverlay.startTimeInNano * pixelPerNano).toFloat()
    paint.color = 0x553F51B5
    canvas.drawRect(windowStart, 0f, windowStart + (videoState.durationInNano * pixelPerNano).toFloat(), height.toFloat(), paint)
    // The video's play time counts from the window's start.
    val playPosition = windowStart + (videoState.presentationTimeInNano * pixelPerNano).toFloat()
    paint.color = Color.RED
    canvas.drawRect(playPosition - uiDensity, 0f, playPosition + uiDensity, height.toFloat(), paint)
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    if (event.action == MotionEvent.ACTION_DOWN) {
      // Moves are measured from this touch-down point and start time, so rounding does not build
      // up.
      dragStart = event.x to audioOverlay.startTimeInNano
    } else if (event.action == MotionEvent.ACTION_MOVE) {
      val startTime = dragStart.second + ((event.x - dragStart.first) * nanosecondsPerPixel).toLong()
      // Dragging 30 px right at 10,000,000 ns per pixel adds 300 ms. The start is kept between 0
      // and the audio length minus the video length, or at 0 if the audio is shorter.
      audioOverlay.startTimeInNano = startTime.coerceIn(0, (audioDuration - videoState.durationInNano).coerceAtLeast(0))
    }
    // Android delivers the following move events only if ACTION_DOWN is consumed.
    return true
  }

  companion object {
    /** The width of one waveform bar. */
    const val sampleWidthInDP = 2f
  }
}
