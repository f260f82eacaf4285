package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * The video's length, play position and whether it plays. No video renderer is part of this
 * module: this is the state one would follow.
 */
class VideoState : ImglyState() {
  var durationInNano = 0L

  var presentationTimeInNano = 0L
    set(value) {
      field = value
      dispatchEvent("VideoState.PRESENTATION_TIME")
    }

  var isPlaying = false
    set(value) {
      field = value
      // Dispatched on every set, even when the value does not change.
      dispatchEvent(if (value) "VideoState.VIDEO_START" else "VideoState.VIDEO_STOP")
    }

  /** Moves the video back to its beginning and returns when that is done. */
  fun rewindToBlock() {
    // Setting the position dispatches PRESENTATION_TIME.
    presentationTimeInNano = 0
  }
}
