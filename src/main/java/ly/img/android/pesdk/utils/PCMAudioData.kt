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
    val (format, samples) = decoded ?: audioSource.decode(true).also { decoded = it } ?: (null to null)
    val frames = buffer.size / channels
    for (frame in 0 until frames) {
      val source = (samplePos + frame) * (format?.sampleRate ?: 0) / sampleRate
      for (channel in 0 until channels) {
        buffer[frame * channels + channel] = when {
          format == null || samples == null || source * format.channelCount >= samples.size -> 0
          channels == 1 -> (0 until format.channelCount).sumOf { samples[(source * format.channelCount).toInt() + it].toInt() } / format.channelCount
          else -> samples[(source * format.channelCount).toInt() + channel % format.channelCount].toInt()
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
    fun nanoTimeToSampleIndex(nanoTime: Long, sampleRate: Int) = nanoTime * sampleRate / 1_000_000_000L
  }
}
