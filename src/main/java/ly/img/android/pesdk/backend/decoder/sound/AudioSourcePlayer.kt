/*
 * Streams a PCMAudioData source as 44.1 kHz 16-bit stereo to an AudioTrack on a daemon thread.
 * play starts that thread from the saved position. pause and stop clear isPlaying and join the
 * thread, and stop also rewinds to zero. The loop reads a tenth of a second at a time. When it
 * reaches the source's end, it marks itself stopped and rewinds. onAppPause remembers whether
 * sound was playing, so onAppResume restarts only then.
 */
package ly.img.android.pesdk.backend.decoder.sound

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.concurrent.thread
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.PCMAudioData

/** Plays PCMAudioData through an android.media.AudioTrack on a thread of its own. */
class AudioSourcePlayer(stateHandler: StateHandler) {
  private var playThread: Thread? = null
  /**
   * Play position as a frame index at SAMPLE_RATE. pause keeps it so the next play continues from
   * there.
   */
  private var position = 0L
  private var resumeOnAppResume = false

  @Volatile
  var isPlaying = false
    private set

  @Volatile
  var isStopped = true
    private set

  /** A new source stops the playback of the one before. */
  var audioSource: PCMAudioData? = null
    set(value) {
      stop()
      field = value
    }

  @Synchronized
  fun play() {
    val data = audioSource ?: return
    // A second play while the thread runs would start a second writer on the same position.
    if (isPlaying) return
    isPlaying = true
    isStopped = false
    playThread = thread(isDaemon = true) { playFrom(data) }
  }

  fun pause() = halt(false)

  fun stop() = halt(true)

  fun onAppPause() {
    resumeOnAppResume = isPlaying
    pause()
  }

  fun onAppResume() {
    if (resumeOnAppResume) play()
  }

  fun onAppStop() = stop()

  /**
   * Clearing isPlaying ends the loop after its current write; join waits for that, so no thread
   * still writes when this returns.
   */
  @Synchronized
  private fun halt(stop: Boolean) {
    isPlaying = false
    playThread?.join()
    playThread = null
    if (stop) {
      isStopped = true
      position = 0
    }
  }

  private fun playFrom(data: PCMAudioData) {
    // With no format info the end is 0, so the loop never runs and playback at once counts as
    // finished.
    val end = PCMAudioData.nanoTimeToSampleIndex(data.audioSource.fetchFormatInfo()?.durationInNanoseconds ?: 0, SAMPLE_RATE)
    // A tenth of a second of stereo frames: 44100 / 10 * 2 = 8820 shorts, 17640 bytes.
    val samples = ShortArray(SAMPLE_RATE / 10 * 2)
    val bytes = ByteBuffer.allocateDirect(samples.size * 2).order(ByteOrder.LITTLE_ENDIAN)
    @Suppress("DEPRECATION")
    val track = AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
        AudioFormat.ENCODING_PCM_16BIT, bytes.capacity() * 2, AudioTrack.MODE_STREAM)
    track.play()
    // Moves the start back by what was already played. For example, position 44100 makes the start
    // 1000 ms earlier, so the time check below measures from the track's beginning.
    val startTime = System.nanoTime() / 1_000_000 - position * 1000 / SAMPLE_RATE
    while (isPlaying && position < end) {
      position = data.readData(samples, position, SAMPLE_RATE, 2)
      bytes.clear()
      bytes.asShortBuffer().put(samples)
      track.write(bytes, bytes.capacity(), AudioTrack.WRITE_BLOCKING)
      // Keeps to real time where the track does not block, at most one buffer ahead.
      val ahead = position * 1000 / SAMPLE_RATE - (System.nanoTime() / 1_000_000 - startTime) - 100
      if (ahead > 0) Thread.sleep(ahead)
    }
    track.stop()
    track.release()
    // Only reaching the end rewinds; a pause leaves the loop with position < end and keeps the
    // position.
    if (position >= end) {
      isPlaying = false
      isStopped = true
      position = 0
    }
  }

  private companion object {
    const val SAMPLE_RATE = 44100
  }
}
