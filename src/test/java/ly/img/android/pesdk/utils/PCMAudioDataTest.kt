/*
 * Checks format info and frame reads of AudioSource and PCMAudioData on small WAV files written to
 * the cache. readData converts sample rate and channels, and pads with zeros past the end or for
 * unreadable input.
 */
package ly.img.android.pesdk.utils

import android.net.Uri
import java.io.File
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.ui.writeWav
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PCMAudioDataTest {
  private val context = RuntimeEnvironment.getApplication()

  private fun source(name: String, sampleRate: Int, channels: Int, samples: ShortArray) =
      AudioSource(context, Uri.fromFile(writeWav(File(context.cacheDir, name), sampleRate, samples, channels)))

  @Test
  fun readsResampledAndMixedFramesWithSilencePastTheEnd() {
    // 4 stereo frames at 4 Hz: one second.
    val stereo = source("stereo.wav", 4, 2, shortArrayOf(10, 20, 30, 40, 50, 60, 70, 80))
    assertEquals(1_000_000_000L, stereo.fetchFormatInfo()!!.durationInNanoseconds)
    val data = stereo.createPCMAudioData()

    val mono = ShortArray(3)
    // Frame 1 at 2 Hz is 0.5 s, which is source frame (50, 60), averaged to 55; the later frames
    // fall past the 1 s end. The returned 4 is start 1 plus 3 frames.
    assertEquals(4L, data.readData(mono, 1, 2, 1))
    assertArrayEquals(shortArrayOf(55, 0, 0), mono)

    val upsampled = ShortArray(6)
    // At 8 Hz the frames fall at 0, 0.125 and 0.25 s and take source frames 0, 0 and 1 without
    // interpolation.
    assertEquals(3L, data.readData(upsampled, 0, 8, 2))
    assertArrayEquals(shortArrayOf(10, 20, 10, 20, 30, 40), upsampled)
  }

  @Test
  fun unreadableAudioHasNoFormatAndReadsSilence() {
    val file = File(context.cacheDir, "noise.wav").apply { writeText("not a wav file") }
    val source = AudioSource(context, Uri.fromFile(file))
    assertNull(source.fetchFormatInfo())
    val buffer = ShortArray(4) { 1 }
    // The ones are overwritten with zeros; 2 is start 0 plus two stereo frames.
    assertEquals(2L, PCMAudioData(source).readData(buffer, 0, 44100, 2))
    assertArrayEquals(ShortArray(4), buffer)
  }
}
