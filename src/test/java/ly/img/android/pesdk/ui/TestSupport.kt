/*
 * Helpers for the Robolectric tests: they build WAV tracks and register them as assets, start the
 * editor, attach panels and drive the main looper.
 */
package ly.img.android.pesdk.ui

import android.net.Uri
import android.os.Looper
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayer
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.ui.activity.EditorActivity
import ly.img.android.pesdk.ui.panels.AbstractToolPanel
import ly.img.android.pesdk.ui.panels.AudioGalleryToolPanel
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Writes a 16-bit PCM WAV of the given interleaved samples. */
fun writeWav(file: File, sampleRate: Int, samples: ShortArray, channels: Int = 1): File {
  // A 44-byte header, then 2 bytes per sample, little-endian as WAV requires.
  val wav = ByteBuffer.allocate(44 + samples.size * 2).order(ByteOrder.LITTLE_ENDIAN)
  // The RIFF size is the file size minus 8 bytes; the fmt chunk is 16 bytes long.
  wav.put("RIFF".toByteArray()).putInt(36 + samples.size * 2).put("WAVEfmt ".toByteArray()).putInt(16)
  // Format 1 is PCM; the byte rate for 8000 Hz mono is 16,000.
  wav.putShort(1).putShort(channels.toShort()).putInt(sampleRate).putInt(sampleRate * 2 * channels)
  wav.putShort((2 * channels).toShort()).putShort(16).put("data".toByteArray()).putInt(samples.size * 2)
  // The short view starts at position 44 and keeps the little-endian order.
  wav.asShortBuffer().put(samples)
  file.writeBytes(wav.array())
  return file
}

fun startEditor(): EditorActivity = Robolectric.buildActivity(EditorActivity::class.java).setup().get()

/** A track asset of [seconds] of one loud tone, registered in the editor's AssetConfig. */
fun EditorActivity.addTrack(id: String, seconds: Int = 2): AudioTrackAsset {
  // 8000 Hz mono, so 2 seconds are 16,000 samples, each of value 12000.
  val file = writeWav(File(cacheDir, "$id.wav"), 8000, ShortArray(8000 * seconds) { 12000 })
  return AudioTrackAsset(id, AudioSource(this, Uri.fromFile(file))).also { stateHandler[AssetConfig::class].addAsset(it) }
}

fun <T : AbstractToolPanel> EditorActivity.attach(panel: T): T {
  panel.attach(this, toolContainer)
  idle()
  return panel
}

/**
 * Read by reflection, so this breaks if the field is renamed.
 */
val AudioGalleryToolPanel.player: AudioSourcePlayer
  get() = AudioGalleryToolPanel::class.java.getDeclaredField("previewPlayer").also { it.isAccessible = true }.get(this) as AudioSourcePlayer

/**
 * With 0 ms, only tasks due now run; a larger value advances the looper clock.
 */
fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Runs the main looper until the condition holds, while worker threads go on. */
fun waitFor(condition: () -> Boolean) {
  // 500 rounds with a 10 ms sleep give the 5 s named in the failure message.
  repeat(500) {
    idle()
    if (condition()) return
    Thread.sleep(10)
  }
  fail("condition not met in 5 s")
}
