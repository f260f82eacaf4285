/*
 * Builds the waveform amplitudes that AudioPlayWindowSliderView draws, on a worker thread. The run
 * holds the view's updateLook lock throughout. It clears the cache when there is no audio, the
 * video is too short, or the view has no width. Otherwise it sizes a sample buffer from the view's
 * pixel scale and publishes it as wavesCache. It then fills that buffer chunk by chunk with
 * absolute PCM values, posting redraws as it goes. Loading stops early if the view's pcmAudioData
 * changes or the view detaches.
 */
package ly.img.android.pesdk.ui.widgets

import android.os.SystemClock
import androidx.annotation.WorkerThread
import java.util.concurrent.TimeUnit
import kotlin.concurrent.withLock
import kotlin.math.abs
import kotlin.math.max
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.utils.PCMAudioData
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.convert
import kotlin.math.roundToInt

class WaveFormUpdateRunnable(
        name: String,
        private val view: AudioPlayWindowSliderView
) : ThreadUtils.ReplaceThreadRunnable(name) {

    @WorkerThread
    override fun run() {
        view.updateLook.withLock { // Lock all update methods

            val pcmAudioData = view.pcmAudioData

            if (pcmAudioData == null || view.audioSource == null || view.videoState.durationInNano < view.trimSettings.minimalVideoLengthInNanoseconds) {

                // A one-element cache stands for "no waveform" to the drawing code.
                view.wavesCache = ShortArray(1)
                view.postInvalidate() // Update WaveForms
                return

            } else {

                var width: Int = 0
                var tries: Int = 10
                // Load the width of the view.
                do {
                    // The width is read on the main thread and retried up to ten more times while
                    // the view is attached but not yet laid out.
                    width = ThreadUtils.syncWithMainThread { view.width }
                } while (view.isAttached
                        && width <= 0
                        && tries-- > 0)

                if (width <= 0) {
                    // Clear old samples.
                    view.wavesCache = ShortArray(1)
                    // The view is not attached or something is wrong.
                    return
                }
            }

            val audioSource = view.audioSource ?: return
            val formatInfo = audioSource.fetchFormatInfo() ?: return

            if (formatInfo.durationInNanoseconds <= 1) {
                // -- Player is empty or not prepared ------------------------------------------------------------------------ //
                return
            }

            val maxDuration: Long = formatInfo.durationInNanoseconds

            // max time in second that we will render
            val durationInSeconds = maxDuration.convert(TimeUnit.NANOSECONDS, TimeUnit.SECONDS).toInt()

            // samples per second needed so that one sample covers one sample width on the screen
            val realSampleRate = 1_000_000_000 / view.nanosecondsPerPixel / (AudioPlayWindowSliderView.sampleWidthInDP * view.uiDensity)

            // With the example above, this becomes 33. The rate is never below 10.
            val sampleRate = realSampleRate.roundToInt().butMin(10)

            // Whole seconds only, so a fractional tail of the duration gets no buffer slots.
            val samples = durationInSeconds * sampleRate
            val wavesBuffer = ShortArray(samples.butMin(0))
            // One read covers about a tenth of a second, at least 2 samples; 33 per second gives
            // 3.
            val sampleBuffer: ShortArray = ShortArray((sampleRate / 10).butMin(2))

            view.waveSampleRatePerNanosecond = sampleRate.toDouble() / 1_000_000_000L
            // The cache is published before it is filled, so redraws show partial progress.
            view.wavesCache = wavesBuffer

            val maxRefreshTimeInMillis = 100
            var nextInterrupt = SystemClock.uptimeMillis() + maxRefreshTimeInMillis
            var wavePos = 0

            // Loudness starts at 500 and is only raised by louder samples.
            view.maxSampleLoudness = 500

            var samplePos = 0L
            val endPos = PCMAudioData.nanoTimeToSampleIndex(maxDuration, sampleRate)

            while (samplePos < endPos) {
                // readData returns the sample position to continue from.
                samplePos = pcmAudioData.readData(sampleBuffer, samplePos, sampleRate, 1)

                if (wavePos < wavesBuffer.lastIndex) {
                    for (sample in sampleBuffer) {
                        val value = abs(sample.toInt())
                        if (wavePos <= wavesBuffer.lastIndex) {
                            // Stored values are at least 1.
                            wavesBuffer[wavePos++] = value.butMin(1).toShort()
                            view.maxSampleLoudness = max(value, view.maxSampleLoudness)
                        }
                    }
                }

                if (nextInterrupt >= SystemClock.uptimeMillis()) {

                    // Returns without the final redraw or release when the data was replaced or
                    // the view detached.
                    if (pcmAudioData != view.pcmAudioData || !view.isAttached)
                        return // Interrupt execution

                    view.postInvalidate()
                    nextInterrupt = SystemClock.uptimeMillis() + maxRefreshTimeInMillis
                }
            }

            view.postInvalidate()
            // The PCM data is released only after a complete read.
            pcmAudioData.release()
        }
    }
}
