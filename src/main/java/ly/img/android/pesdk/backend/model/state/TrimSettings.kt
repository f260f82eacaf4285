package ly.img.android.pesdk.backend.model.state

import java.util.concurrent.TimeUnit
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/** Whether the video's own sound is muted, and the shortest video the editor trims to. */
class TrimSettings : ImglyState() {
  var isMuted = false
    private set

  /**
   * 500 ms, as 500,000,000 nanoseconds.
   */
  var minimalVideoLengthInNanoseconds = TimeUnit.MILLISECONDS.toNanos(500)

  fun setMuted(muted: Boolean) {
    isMuted = muted
    // Dispatched after the value is set, so listeners read the new state.
    dispatchEvent("TrimSettings.MUTE_STATE")
  }
}
