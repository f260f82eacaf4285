package ly.img.android.pesdk.utils

import ly.img.android.pesdk.backend.decoder.AudioSource

/** The decoded samples of an AudioSource, read at any sample rate and channel count. */
class PCMAudioData(val audioSource: AudioSource) {
  private var decoded: Pair<AudioSource.FormatInfo, ShortArray?>? = null

  /**
   * Fills [buffer] with interleaved frames from frame [samplePos] on, resampled to [sampleRate] and
   * mixed to [channels]; frames past the end are silent. Returns the position after them.
   */
  @Synchronized
  fun readData(buffer: ShortArray, samplePos: Long, sampleRate: Int, channels: Int): Long {
    // The source is decoded once, on the first read; release() drops the result, so the next read
    // decodes again.
    val data = decoded ?: audioSource.decode(true).also { decoded = it }
    val samples = data?.second ?: ShortArray(0)
    val sourceRate = data?.first?.sampleRate ?: 0
    // A failed decode leaves no samples, so every frame reads as silence.
    val sourceChannels = data?.first?.channelCount ?: 1
    val frames = buffer.size / channels
    for (frame in 0 until frames) {
      // The index of the first interleaved sample of the matching source frame. Example: 44100 Hz
      // stereo read at 22050 maps frame 10 to source frame 20, index 40.
      val first = (samplePos + frame) * sourceRate / sampleRate * sourceChannels
      for (channel in 0 until channels) {
        buffer[frame * channels + channel] = when {
          first >= samples.size -> 0
          // Mono output averages all source channels of the frame.
          channels == 1 -> (0 until sourceChannels).sumOf { samples[first.toInt() + it].toInt() } / sourceChannels
          else -> samples[first.toInt() + channel % sourceChannels].toInt()
        }.toShort()
      }
    }
    return samplePos + frames
  }

  @Synchronized
  fun release() {
    decoded = null
  }

  companion object {
    /**
     * The multiplication happens before the division to keep precision; for example, 1.5e9 ns at
     * 8000 Hz gives 12000.
     */
    fun nanoTimeToSampleIndex(nanoTime: Long, sampleRate: Int) = nanoTime * sampleRate / 1_000_000_000L
  }
}
