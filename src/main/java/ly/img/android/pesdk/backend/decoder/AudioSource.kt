package ly.img.android.pesdk.backend.decoder

import android.content.Context
import android.net.Uri
import androidx.annotation.RawRes
import java.nio.ByteBuffer
import java.nio.ByteOrder
import ly.img.android.pesdk.utils.PCMAudioData

/** Audio from a raw resource or a Uri. 16-bit PCM WAV is decoded; other formats are unreadable. */
class AudioSource(private val context: Context, private val uri: Uri) {

  /**
   * A raw resource is read through an android.resource Uri built from the package name and
   * resource id.
   */
  constructor(context: Context, @RawRes resourceId: Int) :
      this(context, Uri.parse("android.resource://${context.packageName}/$resourceId"))

  class FormatInfo(val sampleRate: Int, val channelCount: Int, val durationInNanoseconds: Long)

  /**
   * Decoded once, without samples; a failed read stays null for this source's lifetime.
   */
  private val formatInfo by lazy { decode(false)?.first }

  /** The format and length, or null when the audio can't be read. */
  fun fetchFormatInfo(): FormatInfo? = formatInfo

  fun createPCMAudioData() = PCMAudioData(this)

  /** Reads the WAV's format and, when asked, its interleaved samples. */
  internal fun decode(withSamples: Boolean): Pair<FormatInfo, ShortArray?>? = try {
    // A null stream throws here and ends in null; WAV fields are little-endian.
    val wav = ByteBuffer.wrap(context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }).order(ByteOrder.LITTLE_ENDIAN)
    // Checks the RIFF tag, then the WAVE tag at byte 8; any failed check throws and the catch
    // returns null.
    check(wav.int == RIFF && wav.getInt(8) == WAVE)
    wav.position(12)
    var channels = 0
    var sampleRate = 0
    var result: Pair<FormatInfo, ShortArray?>? = null
    // Stops at the first data chunk; running past the buffer's end throws, so the result is null.
    while (result == null) {
      val chunk = wav.int
      val size = wav.int
      // Chunks are padded to an even length: a 7-byte chunk is followed by one pad byte.
      val next = wav.position() + size + (size and 1)
      if (chunk == FMT) {
        check(wav.short.toInt() == 1) // uncompressed PCM
        channels = wav.short.toInt()
        sampleRate = wav.int
        // Bits per sample sits 6 bytes past the sample rate, after the byte rate and block align.
        check(wav.getShort(wav.position() + 6).toInt() == 16)
      } else if (chunk == DATA) {
        // A data chunk before fmt has no channel count to divide by.
        check(channels > 0)
        // Frames per channel: 88200 bytes of 16-bit stereo is 22050 frames.
        val frames = size / 2 / channels
        val samples = if (withSamples) ShortArray(frames * channels).also { wav.asShortBuffer().get(it) } else null
        // At 44100 Hz, 22050 frames last 500,000,000 ns; a sample rate of 0 throws and yields
        // null.
        result = FormatInfo(sampleRate, channels, frames * 1_000_000_000L / sampleRate) to samples
      }
      wav.position(next)
    }
    result
  } catch (e: Exception) {
    null
  }

  private companion object {
    const val RIFF = 0x46464952
    const val WAVE = 0x45564157
    const val FMT = 0x20746d66
    const val DATA = 0x61746164
  }
}
