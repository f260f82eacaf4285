package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/** The audio track laid over the video, and where in the track the video starts. */
class AudioOverlaySettings : ImglyState() {
  var audioOverlay: AudioTrackAsset? = null
    private set

  var startTimeInNano = 0L
    set(value) {
      field = value
      dispatchEvent("AudioOverlaySettings.START_TIME")
    }

  /** Takes the first source as the overlay; an empty array removes it. */
  fun setAudioAssetSources(sources: Array<AudioTrackAsset>) {
    audioOverlay = sources.firstOrNull()
    // A new or removed overlay starts at the track's beginning; START_TIME is dispatched before
    // AUDIO_OVERLAY_SELECTED.
    startTimeInNano = 0
    dispatchEvent("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED")
  }
}
