package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.annotations.ImglyEvents
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

class UiStateAudio : ImglyState() {
  var selectedCategory = 0
    set(value) {
      field = value
      // Fires on every assignment, including when the value is unchanged.
      this.dispatchEvent(Event.SELECTED_CATEGORY_CHANGED)
    }
  var selectedAudioTrackAsset: AudioTrackAsset? = null

  @ImglyEvents
  object Event {
    /**
     * The trailing dot plus the one in the template gives a double dot, e.g.
     * "UiStateAudio..SELECTED_CATEGORY_CHANGED".
     */
    private const val CLASS = "UiStateAudio."

    /**
     * This event getting called when the selected category of this state was changed
     */
    const val SELECTED_CATEGORY_CHANGED: String = "$CLASS.SELECTED_CATEGORY_CHANGED"
  }
}
